/*
 * The two HTTP request methods, GET and POST, visible only within this package.
 */
package com.android.zing;

enum ZME_RequestMethodEnum {
	GET, POST
}
