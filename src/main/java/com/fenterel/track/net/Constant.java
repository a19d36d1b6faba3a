/*
 * Names the fields read from server JSON replies and the success and fail status values, and maps
 * numeric error codes to display messages through a lookup table.
 */
package com.fenterel.track.net;

import java.util.HashMap;

public class Constant {

	/**
	 * InstallTask reads CODE and DATA from the install reply, and RetentTask reads CODE and stores
	 * DATA's contents for later requests.
	 */
	public static final String DATA = "data";
	public static final String STATUS = "status";
	public static final String CODE = "code";
	public static final String ORDER_ID = "orderId";
	public static final String PAY_TYPE = "payType";
	public static final String PAY_DATA = "payData";
	public static final String ERROR_CODE = "errorCode";
	// 返回类型
	/** 成功 */
	public static final int SUCCESS = 1;
	/** 失败 */
	public static final int FAIL = 0;

	/**
	 * The codes are plain ints, which are boxed to Integer when used as ERROR_STRING_MAP keys, so
	 * lookups must pass an int or Integer and not a long.
	 */
	public static class ErrorCode {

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

	/**
	 * A raw HashMap filled once by the static block below, with nine entries, one for each
	 * ErrorCode constant.
	 */
	public static final HashMap ERROR_STRING_MAP = new HashMap(9);
	static {
		ERROR_STRING_MAP.put(ErrorCode.HASH_ERROR, "加密錯誤");
		ERROR_STRING_MAP.put(ErrorCode.PARAMS_MISS, "參數缺少");
		ERROR_STRING_MAP.put(ErrorCode.PASSWD_ERROR, "密碼錯誤");
		ERROR_STRING_MAP.put(ErrorCode.EMAIL_NOT_EXIST, "沒有此帳號");
		ERROR_STRING_MAP.put(ErrorCode.SERVER_ERROR, "服務器錯誤");
		ERROR_STRING_MAP.put(ErrorCode.EMAIL_EXIST, "帳號不能重複");
		ERROR_STRING_MAP.put(ErrorCode.USER_NOT_LOGIN, "用戶沒有登錄，跳轉登錄頁面");
		ERROR_STRING_MAP.put(ErrorCode.TOKEN_FAIL, "第三方登錄，服務器驗證token是否有效");
		ERROR_STRING_MAP.put(ErrorCode.ACCOUNT_USED, "帳號已被使用");
	}

}
