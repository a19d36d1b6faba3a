/*
 * Holds a billing environment setting that starts as development.
 */
package com.android.zing.directbill;

public class DB_Config {
    public DB_Environment mEnv = DB_Environment.DEVELOPMENT;
    
    public DB_Config() {
    }
}
