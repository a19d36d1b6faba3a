/*
 * Holds the server addresses the tracking tasks call; install, retention, event and purchase URLs
 * each add a path to one shared base, while the crash URL stands apart.
 */
package com.fenterel.track.net;

public class Config {

	public static final String TRACKING_DOMAIN = "https://lb.tracker.example";
	public static final String INSTALL_URL = TRACKING_DOMAIN + "/install";
	public static final String RETENT_URL = TRACKING_DOMAIN + "/retent";
	public static final String EVENT_URL = TRACKING_DOMAIN + "/event";
	public static final String PURCHASE_URL = TRACKING_DOMAIN + "/purchase";
	public static final String CRASH_URL = "https://portal.tracker.example/getcrash.php";

}
