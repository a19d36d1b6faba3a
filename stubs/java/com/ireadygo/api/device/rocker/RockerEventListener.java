/*
 * Stand-in for the gamepad device's SDK: the listener of its rocker events.
 */
package com.ireadygo.api.device.rocker;

public interface RockerEventListener {
    void onRockerChanged(int type, int value, int choice);
}
