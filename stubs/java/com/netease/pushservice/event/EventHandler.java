/*
 * Stand-in for the NetEase push SDK's com.netease.pushservice.event.EventHandler (not served by
 * any registry): receives the push service's answers and messages.
 */
package com.netease.pushservice.event;

public interface EventHandler {
    void processEvent(Event event);
}
