/*
 * Returns the shared AES256 instance: a null type defaults to "1", and any other type value yields
 * that same instance.
 */
package com.android.zing;

class EncryptFactory {
	protected static String AES_256 = "1";
	
	protected static EncryptIF factory() {
		return factory(AES_256);
	}
	
	protected static EncryptIF factory(String type) {
		EncryptIF encryptor = null;
	
		if(type == null)
			type = AES_256;
			
		if(AES_256.equals(type))
			encryptor = AES256.getInstance();
		else
			encryptor = AES256.getInstance();
		
		return encryptor;
	}
}
