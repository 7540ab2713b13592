#!/usr/bin/env bash
# Starts the stand-ins in the background: the publisher's backend on localhost:8095 and the spring
# tracking server on 127.0.0.1:443 (root), with a key pair made here. Their pids go to stubs/.pids.
set -e
cd "$(dirname "$0")/.."
if [ ! -f stubs/spring.p12 ]; then
    keytool -genkeypair -alias spring -keyalg RSA -keysize 2048 -validity 3650 -storetype PKCS12 \
        -keystore stubs/spring.p12 -storepass changeit -keypass changeit \
        -dname CN=ssl-velrotor.tns-cs.net -ext SAN=dns:ssl-velrotor.tns-cs.net >/dev/null 2>&1
fi
java stubs/ReaderBackend.java > stubs/backend.log 2>&1 &
echo $! > stubs/.pids
java stubs/SpringServer.java stubs/spring.p12 changeit > stubs/spring.log 2>&1 &
echo $! >> stubs/.pids
for i in $(seq 1 60); do
    if grep -q listening stubs/backend.log 2>/dev/null && grep -q listening stubs/spring.log 2>/dev/null; then
        exit 0
    fi
    sleep 0.5
done
echo "stand-ins did not start" >&2
cat stubs/backend.log stubs/spring.log >&2
exit 1
