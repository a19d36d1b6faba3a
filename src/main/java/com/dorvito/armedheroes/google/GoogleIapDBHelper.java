/*
 * Keeps a SQLite table of in-app purchase orders. insert adds one row per call, with order id,
 * signature, time, original data and type all stored as text, and delete removes rows by order id.
 * Callers pass in the open database, so opening and closing it are up to them.
 */
package com.dorvito.armedheroes.google;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/*
 * 未完成的订单
 */
public class GoogleIapDBHelper extends SQLiteOpenHelper {
    public static final String TABLE = "orderlist";

    public GoogleIapDBHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE " + TABLE + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, iap_order TEXT,"
                + " iap_sign TEXT, iap_time TEXT, iap_orgin TEXT, iap_type TEXT)");
    }

    /**
     * No upgrade steps, so a version bump keeps the existing table unchanged.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public long insert(SQLiteDatabase db, String order, String sign, String time, String orgin, String type) {
        ContentValues values = new ContentValues();
        values.put("iap_order", order);
        values.put("iap_sign", sign);
        values.put("iap_time", time);
        values.put("iap_orgin", orgin);
        values.put("iap_type", type);
        // Returns the new row id, or -1 if the insert failed.
        return db.insert(TABLE, null, values);
    }

    //服务器返回的订单号
    public int delete(SQLiteDatabase db, String order) {
        // Returns the number of rows removed; every row with that order id goes, duplicates
        // included.
        return db.delete(TABLE, "iap_order = ?", new String[] { order });
    }
}
