/*
 * Singleton relay that forwards play, pause and stop events to one weakly held listener.
 * Registering replaces any earlier listener, and events are dropped while none is set or after it
 * has been garbage collected.
 */
package com.youdao.community.context.observer;

import java.lang.ref.WeakReference;

public class PlayerObserver implements IPlayerStatusListener {

    private static PlayerObserver sInstance;
    private WeakReference<IPlayerStatusListener> mListenerRef;

    public static PlayerObserver getInstance() {
        if (sInstance == null) {
            sInstance = new PlayerObserver();
        }
        return sInstance;
    }

    public void registerListener(IPlayerStatusListener l) {
        mListenerRef = new WeakReference<>(l);
    }

    /**
     * Clears only when l is the current listener, so a stale unregister cannot remove a newer
     * registration.
     */
    public void unregisterListener(IPlayerStatusListener l) {
        if (getListener() == l) {
            mListenerRef = null;
        }
    }

    private IPlayerStatusListener getListener() {
        // Null when nothing was registered, after unregistering, or once the referent has been
        // collected.
        return mListenerRef != null ? mListenerRef.get() : null;
    }

    @Override
    public void onPlay() {
        IPlayerStatusListener l = getListener();
        if (l != null) {
            l.onPlay();
        }
    }

    @Override
    public void onPause() {
        IPlayerStatusListener l = getListener();
        if (l != null) {
            l.onPause();
        }
    }

    @Override
    public void onStop() {
        IPlayerStatusListener l = getListener();
        if (l != null) {
            l.onStop();
        }
    }
}
