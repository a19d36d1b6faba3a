/*
 * Lists billing channels with numeric codes and converts between a channel and its code string or
 * card name.
 */
package com.android.zing.directbill;

public enum DB_DirectBillChannel {
	UNKNOWN(-1), LET_USER_CHOOSE(0), ZINGCARD(1), TELCO_MOBI(2), TELCO_VINA(3), TELCO_VIETTEL(4);
	
	private final int type;
	
	private DB_DirectBillChannel(final int type) {
		this.type = type;
	}
	
	public String getType(){
		return String.valueOf(type);
	}
	
	/**
	 * A null key throws inside the try and gives UNKNOWN; no key maps to LET_USER_CHOOSE.
	 */
	public static DB_DirectBillChannel getValueOf(final String key){
		try {
			if (key.equals("1") || key.equals("ZingCard"))
				return ZINGCARD;
			else if (key.equals("2") || key.equals("MobiCard"))
				return TELCO_MOBI;
			else if (key.equals("3") || key.equals("VinaCard"))
				return TELCO_VINA;
			else if (key.equals("4") || key.equals("VietelCard"))
				return TELCO_VIETTEL;
			else
				return UNKNOWN;
			
		} catch (Exception e) {
			return UNKNOWN;
		}
	}
}
