/*
 * Stand-in for the gamepad device's SDK, which can't be had: it keeps the
 * listener that the device's rocker events are handed to.
 */
package com.ireadygo.api.device.rocker;

public class Rocker {
    private RockerEventListener mListener;

    public void registerCallback(RockerEventListener listener) {
        mListener = listener;
    }
}
