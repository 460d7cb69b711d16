package com.ixtatec.assistant;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * A process-wide singleton that holds listeners through weak references, so registering does not
 * keep a listener alive. Cleared references stay in the list, and addListener is not synchronized.
 */
public class ListenerRegistry {
    private static volatile ListenerRegistry instance;

    private List<WeakReference<CallbackListener>> listeners;

    private ListenerRegistry() {
        this.listeners = new ArrayList<WeakReference<CallbackListener>>();
    }

    public static ListenerRegistry getInstance() {
        if (instance == null) {
            synchronized(ListenerRegistry.class) {
                if (instance == null) {
                    instance = new ListenerRegistry();
                }
            }
        }

        return instance;
    }

    public void addListener(CallbackListener listener) {
        WeakReference<CallbackListener> wr = new WeakReference<CallbackListener>(listener);
        listeners.add(wr);
    }
}
