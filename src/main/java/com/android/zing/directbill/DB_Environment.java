/*
 * Names the two environments that select billing server addresses.
 */
package com.android.zing.directbill;

public enum DB_Environment {
	DEVELOPMENT, PRODUCTION
}
