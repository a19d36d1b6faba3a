/*
 * Holds a web view load failure, meaning the description, WebView error code and failing URL, as
 * the dialogs pass them from onReceivedError.
 */
package com.android.zing.dialog;

/**
 * The web view's load error.
 */
public class ZME_DialogError {
	private String mDescription;
	private int mErrorCode;
	private String mFailingUrl;

	public ZME_DialogError(String description, int errorCode, String failingUrl) {
		mDescription = description;
		mErrorCode = errorCode;
		mFailingUrl = failingUrl;
	}

	public String getDescription() {
		return mDescription;
	}

	public int getErrorCode() {
		return mErrorCode;
	}

	public String getFailingUrl() {
		return mFailingUrl;
	}
}
