/*
 * Encrypts and decrypts strings with AES in CBC mode with PKCS5 padding, cutting both the key and
 * the IV from the MD5.md5 string of the caller's key. encode yields Base64 text with '/' and '+'
 * swapped for '_' and '-'. decode undoes that swap, then Base64-decodes and decrypts. Both methods
 * log and return an empty string on any exception. getInstance lazily creates one shared instance
 * and hands it out.
 */
package com.android.zing;

import android.util.Base64;
import android.util.Log;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

class AES256 implements EncryptIF{
	private static EncryptIF instance = null;
	protected static EncryptIF getInstance(){
		if(instance == null) 
			instance = new AES256();
		return instance;
	}
	public AES256() {}

	public String encode(String key, String data) {
		// Key and IV are both cut from this one digest string, so decode must be given the same
		// key that encode was given.
		String keyMd5 = md5(key);
		String temp_key = getKey(keyMd5);
		String temp_iv = getVector(keyMd5);
		
		byte[] keyBytes = temp_key.getBytes();
		byte[] ivBytes = temp_iv.getBytes();
		
		try {
			Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
			SecretKeySpec skeySpec = new SecretKeySpec(keyBytes, "AES");
			IvParameterSpec iv = new IvParameterSpec(ivBytes);
			cipher.init(Cipher.ENCRYPT_MODE, skeySpec, iv);
		
			byte[] encrypted = cipher.doFinal(data.getBytes("UTF-8"));
			
			// base64encode only swaps characters; it does not Base64-encode a second time.
			return base64encode(Base64.encodeToString(encrypted,Base64.DEFAULT));
		}catch(Exception e) {
			Log.e("ZME_AES256",e.getMessage());
			return "";
		}
	}
	public String decode(String key, String data) {
		String keyMd5 = md5(key);
		String temp_key = getKey(keyMd5);
		String temp_iv = getVector(keyMd5);

		byte[] keyBytes = temp_key.getBytes();
		byte[] ivBytes = temp_iv.getBytes();
		
		try{
			Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
			SecretKeySpec skeySpec = new SecretKeySpec(keyBytes, "AES");
			IvParameterSpec iv = new IvParameterSpec(ivBytes);
			cipher.init(Cipher.DECRYPT_MODE, skeySpec, iv);
			
			byte[] original = cipher.doFinal(Base64.decode(base64decode(data),Base64.DEFAULT));
			return new String(original, "UTF-8");
		}catch(Exception e){
			Log.e("ZME_AES256",e.getMessage());
			return "";
		}
	}
	/**
	 * Takes the first 16 characters, or the whole string if it is shorter; for a 32-character
	 * input the key is characters 0–15 and getVector's IV is characters 16–31.
	 */
	private String getKey(String key){
		String temp_key = "";
		
		if (key == null) {
			temp_key = "";
		} else {
			temp_key = key;
			if (temp_key.length() >= 16) {
				temp_key = temp_key.substring(0, 16);
			}
		}
		
		return temp_key;
	}
	private String getVector(String key){
		String temp_iv = "";
		
		if (key == null) {
			temp_iv = "";
		} else {
			temp_iv = key;
			if (temp_iv.length() >= 16) {
				temp_iv = temp_iv.substring(temp_iv.length() - 16, temp_iv.length());
			}
		}
		
		return temp_iv;
	}
	
	private String md5(String val) { return com.android.zing.MD5.md5(val); }
	// URL-safe Base64 alphabet substitution
	private String base64encode(String val){ return val.replace('/','_').replace('+','-'); }
	private String base64decode(String val){ return val.replace('_','/').replace('-','+'); }
}
