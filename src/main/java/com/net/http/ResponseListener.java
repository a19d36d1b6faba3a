/*
 * Receives the response body bytes, or null when the request failed.
 */
package com.net.http;

public interface ResponseListener {
	public void onData(byte[] data);
}
