/*
 * Message strings that MultiLanguage returns for VI and for any language it does not match.
 */
package com.android.zing.lang;

class ViLang {
	public String connectingZingMe 	= "Đang kết nối ZingMe";
	public String requireInternet	= "Không có kết nối internet, bạn vui lòng thử lại sau";
	public String loading			= "Đang tải ...";
}
