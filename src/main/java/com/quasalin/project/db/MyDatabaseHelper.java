/*
 * Creates the User table through SQLiteOpenHelper when a database is first made. The file name,
 * cursor factory and version all come from the caller, so the same class serves whatever name it
 * is opened with.
 */
package com.quasalin.project.db;

import android.content.Context;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * User.db 的User表: 已登录过的账号
 */
public class MyDatabaseHelper extends SQLiteOpenHelper {

    /**
     * Every column is text and there is no primary key or unique constraint, so inserting the same
     * userid twice keeps two rows.
     */
    public static final String CREATE_USER = "create table User ("
            + "userid text, "
            + "username text, "
            + "userStatus text, "
            + "rolename text, "
            + "roleStatus text, "
            + "customerId text, "
            + "customerShopId text, "
            + "token text, "
            + "companyname text, "
            + "password text, "
            + "uniqueDeviceIdentifier text)";

    public MyDatabaseHelper(Context context, String name, android.database.sqlite.SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
    }

    @Override
    public void onCreate(android.database.sqlite.SQLiteDatabase db) {
        // SQLiteOpenHelper runs onCreate only when the database file does not exist yet, so an
        // edit to CREATE_USER reaches only new installs.
        db.execSQL(CREATE_USER);
    }

    @Override
    public void onUpgrade(android.database.sqlite.SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
