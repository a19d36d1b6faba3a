/*
 * Holds the URL, the listener and 15,000 ms connect and read timeouts for requests; run here does
 * nothing.
 */
package com.net.http;

import java.io.Serializable;

import org.apache.http.client.methods.HttpUriRequest;

public class RequestBase implements Serializable, Runnable {

	protected int connectTimeout = 15 * 1000;

	protected int readTimeout = 15 * 1000;

	protected String url = null;

	protected ResponseListener listener;
	
	HttpUriRequest request = null;

	public void run() {
	}

}
