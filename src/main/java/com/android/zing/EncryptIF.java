package com.android.zing;

interface EncryptIF {
	/**
	 * 
	 * @param salt value the cipher key is derived from
	 * @param data plain text
	 * @return encode string
	 */
	public String encode(String salt, String data);

	/**
	 * 
	 * @param salt value the cipher key is derived from
	 * @param data encoded text
	 * @return decode string
	 */
	public String decode(String salt, String data);
}
