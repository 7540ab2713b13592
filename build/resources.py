#!/usr/bin/env python3
"""Build step run by Maven in generate-sources: unpacks the AARs that maven-dependency-plugin
copied, puts their classes on the class path, packages the resources with aapt, writes the
top-level R$<type> classes of com.velrotor.reader and Robolectric's test_config.properties."""
import glob, os, re, shutil, subprocess, sys, zipfile

FRAMEWORK = sys.argv[1]
TARGET = os.path.abspath("target")
PACKAGE = "com.velrotor.reader"


def unpack(aar, dest):
    with zipfile.ZipFile(aar) as z:
        z.extractall(dest)
    for xml in glob.glob(os.path.join(dest, "res", "values*", "*.xml")):
        with open(xml, encoding="utf-8") as f:
            text = f.read()
        fixed = re.sub(r"<id(\s)", r'<item type="id"\1', text).replace("</id>", "</item>")
        if fixed != text:
            with open(xml, "w", encoding="utf-8") as f:
                f.write(fixed)


def extract_jars(dest, classes_dir):
    jars = [os.path.join(dest, "classes.jar")] + glob.glob(os.path.join(dest, "libs", "*.jar"))
    for jar in jars:
        if os.path.exists(jar):
            with zipfile.ZipFile(jar) as z:
                z.extractall(classes_dir, [n for n in z.namelist() if not n.startswith("META-INF/")])


main_aars = sorted(glob.glob(os.path.join(TARGET, "aars", "main", "*.aar")))
main_names = {os.path.basename(a) for a in main_aars}
test_aars = [a for a in sorted(glob.glob(os.path.join(TARGET, "aars", "test", "*.aar")))
             if os.path.basename(a) not in main_names]
res_dirs, packages = [], []
for aar, classes in [(a, "classes") for a in main_aars] + [(a, "test-classes") for a in test_aars]:
    dest = os.path.join(TARGET, "aars", "unpacked", os.path.basename(aar)[:-4])
    shutil.rmtree(dest, ignore_errors=True)
    unpack(aar, dest)
    extract_jars(dest, os.path.join(TARGET, classes))
    if classes == "test-classes":
        continue
    res = os.path.join(dest, "res")
    if os.path.isdir(res) and any(os.scandir(res)):
        res_dirs.append(res)
    with open(os.path.join(dest, "AndroidManifest.xml"), encoding="utf-8") as f:
        packages.append(re.search(r'package="([^"]+)"', f.read()).group(1))

raw = os.path.join(TARGET, "aapt-java")
shutil.rmtree(raw, ignore_errors=True)
os.makedirs(raw)
command = ["aapt", "package", "-f", "-m", "--auto-add-overlay", "-M", "src/main/AndroidManifest.xml",
           "-S", "src/main/res"]
for res in res_dirs:
    command += ["-S", res]
command += ["-I", FRAMEWORK, "--extra-packages", ":".join(sorted(set(packages))), "-J", raw,
            "-F", os.path.join(TARGET, "app.ap_"), "--output-text-symbols", TARGET]
subprocess.run(command, check=True)

generated = os.path.join(TARGET, "generated-sources", "r")
shutil.rmtree(generated, ignore_errors=True)
shutil.copytree(raw, generated)
app_dir = os.path.join(generated, *PACKAGE.split("."))
os.remove(os.path.join(app_dir, "R.java"))

types = {}
with open(os.path.join(TARGET, "R.txt"), encoding="utf-8") as f:
    for line in f:
        kind, rtype, name, value = line.rstrip("\n").split(" ", 3)
        if kind == "int[]":
            value = "new int[] " + value
        types.setdefault(rtype, []).append("    public static final %s %s = %s;" % (kind, name, value))
for rtype, fields in types.items():
    with open(os.path.join(app_dir, "R$%s.java" % rtype), "w", encoding="utf-8") as f:
        f.write("package %s;\n\npublic final class R$%s {\n%s\n}\n" % (PACKAGE, rtype, "\n".join(fields)))

config = os.path.join(TARGET, "test-classes", "com", "android", "tools")
os.makedirs(config, exist_ok=True)
with open(os.path.join(config, "test_config.properties"), "w", encoding="utf-8") as f:
    f.write("android_merged_manifest=%s\nandroid_resource_apk=%s\nandroid_custom_package=%s\n" % (
        os.path.abspath("src/main/AndroidManifest.xml"), os.path.join(TARGET, "app.ap_"), PACKAGE))
