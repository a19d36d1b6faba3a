/*
 * The two service environments a credits client can target: development and production.
 */
package com.android.zingcredits;

public enum ZC_Environment {
	DEVELOPMENT, PRODUCTION
}
