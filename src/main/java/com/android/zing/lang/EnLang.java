/*
 * Message strings that MultiLanguage returns for LanguageEnum.EN.
 */
package com.android.zing.lang;

class EnLang {
	public String connectingZingMe 	= "Connecting ZingMe ...";
	public String requireInternet	= "Require internet connection, try again later";
	public String loading			= "loading ...";
}
