/*
 * Single-method listener that receives one string result; MessageSender calls it with a response
 * body.
 */
package com.brilator.callback;

public interface Callback {
    void onMessage(String message);
}
