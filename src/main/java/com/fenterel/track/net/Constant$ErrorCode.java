package com.fenterel.track.net;

public class Constant$ErrorCode {

	public static final int EMAIL_EXIST = 105;
	public static final int EMAIL_NOT_EXIST = 103;
	public static final int SERVER_ERROR = 104;
	public static final int PASSWD_ERROR = 102;
	public static final int PARAMS_MISS = 101;
	public static final int HASH_ERROR = 100;
	public static final int USER_NOT_LOGIN = 106;
	public static final int TOKEN_FAIL = 107;
	public static final int ACCOUNT_USED = 108;
}
