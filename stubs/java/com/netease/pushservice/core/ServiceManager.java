/*
 * Stand-in for the NetEase push SDK's service manager (com.netease.pushservice, not served by any
 * registry). As a push service reachable on the phone would, it answers registering, binding and
 * unbinding an account with success, and hands a message that arrives for a registered domain to
 * that domain's handler; every answer comes on the main thread, after the call returns.
 */
package com.netease.pushservice.core;

import android.os.Handler;
import android.os.Looper;

import com.netease.pushservice.event.Event;
import com.netease.pushservice.event.EventHandler;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class ServiceManager {

    private static ServiceManager instance;

    private final Set<String> registered = new HashSet<>();
    private final Map<String, String> accounts = new HashMap<>();
    private final Map<String, EventHandler> messageHandlers = new HashMap<>();

    public static synchronized ServiceManager getInstance() {
        if (instance == null) {
            instance = new ServiceManager();
        }
        return instance;
    }

    public synchronized void register(String domain, EventHandler handler) {
        registered.add(domain);
        answer(handler, new Event(true, null));
    }

    public synchronized void bindAccount(String domain, String account, EventHandler handler) {
        accounts.put(domain, account);
        answer(handler, new Event(true, null));
    }

    public synchronized void unbindAccount(String domain, EventHandler handler) {
        accounts.remove(domain);
        answer(handler, new Event(true, null));
    }

    /**
     * The one handler of a domain's messages; a later one replaces it.
     */
    public synchronized void addEventHandler(String domain, EventHandler handler) {
        messageHandlers.put(domain, handler);
    }

    /**
     * The account bound for domain, or null.
     */
    public synchronized String getAccount(String domain) {
        return accounts.get(domain);
    }

    /**
     * Hands message to domain's handler as the push service does when one arrives; false when the
     * domain is not registered or has no handler.
     */
    public synchronized boolean deliver(String domain, String message) {
        EventHandler handler = registered.contains(domain) ? messageHandlers.get(domain) : null;
        if (handler == null) {
            return false;
        }
        answer(handler, new Event(true, message));
        return true;
    }

    private void answer(final EventHandler handler, final Event event) {
        if (handler == null) {
            return;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                handler.processEvent(event);
            }
        });
    }
}
