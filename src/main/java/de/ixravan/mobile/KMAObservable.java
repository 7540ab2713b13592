package de.ixravan.mobile;

import java.util.Observable;

/**
 * Tells the debugger observers of each request.
 */
public class KMAObservable extends Observable {

    public void triggernotify(Object info) {
        setChanged();
        notifyObservers(info);
    }
}
