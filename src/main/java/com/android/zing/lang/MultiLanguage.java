/*
 * Looks up a UI message by LanguageEnum from one shared instance that holds the EN, VI and CN
 * string tables. Each lang_ method switches on the language and returns the EN or CN field,
 * otherwise the VI one.
 */
package com.android.zing.lang;

public class MultiLanguage {
	private static MultiLanguage _instance = null;
	
	EnLang en = new EnLang();
	ViLang vi = new ViLang();
	CnLang cn = new CnLang();
	
	public static MultiLanguage getInstance() {
		// Creates the single shared instance on the first call and reuses it after that.
		if (_instance == null) {
			_instance = new MultiLanguage();
		}
		return _instance;
	}
	
	public String lang_loading(LanguageEnum mCurrentLang) {
		switch (mCurrentLang) {
		case EN:
			return en.loading;
		case CN:
			return cn.loading;
		// VI and any other value land here; a null language throws NullPointerException at the
		// switch.
		default:
			return vi.loading;
		}
	}
	
	public String lang_connectingZingMe(LanguageEnum mCurrentLang) {
		switch (mCurrentLang) {
		case EN:
			return en.connectingZingMe;
		case CN:
			return cn.connectingZingMe;
		default:
			return vi.connectingZingMe;
		}
	}
	
	public String lang_requireInternet(LanguageEnum mCurrentLang) {
		switch (mCurrentLang) {
		case EN:
			return en.requireInternet;
		case CN:
			return cn.requireInternet;
		default:
			return vi.requireInternet;
		}
	}
}
