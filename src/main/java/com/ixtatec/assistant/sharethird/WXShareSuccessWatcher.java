/*
 * A process-wide Observable through which a WeChat share success reaches every registered
 * observer.
 */
package com.ixtatec.assistant.sharethird;

import java.util.Observable;

public class WXShareSuccessWatcher extends Observable{

    private static WXShareSuccessWatcher instance = null;

    /**
     * Creates the single instance lazily, checking again inside the class lock.
     */
    public static WXShareSuccessWatcher getInstance(){
        if(instance == null){
            synchronized (WXShareSuccessWatcher.class){
                if(instance == null)
                    instance = new WXShareSuccessWatcher();
            }
        }
        return instance;
    }

    public final void notifyShareSuccess(){
        // Observable's notifyObservers does nothing unless the changed flag is set first.
        setChanged();
        notifyObservers();
    }

}
