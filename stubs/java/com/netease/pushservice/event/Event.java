/*
 * Stand-in for the NetEase push SDK's com.netease.pushservice.event.Event (not served by any
 * registry): the answer to a request (success) or a message the push service hands on (msg).
 */
package com.netease.pushservice.event;

public class Event {

    private final boolean success;
    private final String msg;

    public Event(boolean success, String msg) {
        this.success = success;
        this.msg = msg;
    }

    public boolean isSuccess() {
        return success;
    }

    public String getMsg() {
        return msg;
    }
}
