/*
 * Carries billing request identifiers, each starting as an empty string.
 */
package com.android.zing.directbill;

public class DB_RequestData {
	public String appId = "";
	public String transID = "";
	public String appData = "";
	public String serverId = "";
	public String gameCode = "";

}
