/*
 * Hands a string to the native engine through a method implemented in the engine library.
 */
package com.dorvito.armedwarriors;

public class AInputConnection {
    public static native void nativeSetInputString(String text);
}
