/*
 * Checked Throwable that carries a numeric error code and a text error type beside the message.
 * The connection code fills these from the server reply or from its own negative codes, such as
 * -9999 and -100005. The named constants give the values of the authorization error codes.
 */
package com.android.zing;

public class ZME_Error extends Throwable 
{
	public static final int ZOAUTH_ERR_ACCESSTOKEN_EXPIRED = -13;
	public static final int ZOAUTH_ERR_AUTHORIZED_CODE_EXPIRED = -2;
	public static final int ZOAUTH_ERR_AUTHORIZED_CODE_INVALID = -1;
	public static final int ZOAUTH_ERR_AUTHORIZED_CODE_MISSING = -3;
	public static final int ZOAUTH_ERR_UNKNOWN_APPLICATION = -4;
	public static final int ZOAUTH_ERR_USER_HAD_LOGGED_OUT = -6;
	public static final int ZOAUTH_ERR_WRONG_VALIDATE_APLLICATION = -5;
	private static final long serialVersionUID = 1L;
	
	/**
	 * Stays 0, with a null type, when the message-only constructor is used.
	 */
	private int mErrorCode = 0;
	
	private String mErrorType;

	public ZME_Error(String strMsg) {
		super(strMsg);
	}
	
	public ZME_Error(String strMsg, int code) {
		super(strMsg);
		// Callers that give no type get "-1".
		mErrorType = "-1";
		mErrorCode = code;
	}
	
	public ZME_Error(String strMsg, String errorType, int code) {
		super(strMsg);
		mErrorType = errorType;
		mErrorCode = code;
	}

	public int getErrorCode() {
		return mErrorCode;
	}

	public String getErrorType() {
		return mErrorType;
	}
}
