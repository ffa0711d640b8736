/*
 * Performs simple create, insert, query and delete steps on the User table of User.db through a
 * helper owned by each instance, reporting each outcome with a Toast. myCreate must run first,
 * since every other method dereferences dbHelper. addData inserts a fixed admin row unless a
 * matching name exists, findData logs each stored name and device identifier, and delData empties
 * the table.
 */
package com.quasalin.project.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.util.Log;
import android.widget.Toast;

public class SQLiteDatabase {
    private MyDatabaseHelper dbHelper;

    //创建数据库
    public void myCreate(Context context) {
        // Builds the helper once per instance with database version 1. Later calls keep the first
        // helper, whatever context they pass.
        if (dbHelper == null)
            dbHelper = new MyDatabaseHelper(context, "User.db", null, 1);
    }

    //增 添加数据
    public void addData(Context context) {
        android.database.sqlite.SQLiteDatabase db = dbHelper.getWritableDatabase();
        String username = "admin";

        Cursor cursor = db.query("User", null, null, null, null, null, null);
        while (cursor.moveToNext()) {
            //遍历查询数据库时，将以前存储的username拿出来与要存的赋值相比较，相同则不存
            String name = cursor.getString(cursor.getColumnIndex("username"));
            Log.e("111","name>>>"+name);
            // Uses endsWith, so a stored name such as "sysadmin" also counts as a match and blocks
            // the insert. A row with a null username throws here.
            if(name.endsWith(username)){
                Toast.makeText(context, "表中由此用户名不能重复插入", Toast.LENGTH_SHORT).show();
                return;
            }
        }
        cursor.close();

        // The inserted row always has the same fixed username, password and uniqueDeviceIdentifier
        // values.
        ContentValues values = new ContentValues();
        values.put("username", username);
        values.put("password", "123456");
        values.put("uniqueDeviceIdentifier", "zhh2");
        db.insert("User", null, values);
        Toast.makeText(context, "数据插入成功", Toast.LENGTH_SHORT).show();
        db.close();
    }

    // 查 查询数据
    public void findData(Context context) {
        android.database.sqlite.SQLiteDatabase db = dbHelper.getWritableDatabase();
        Cursor cursor = db.query("User", null, null, null, null, null, null);
        if (cursor.moveToFirst()) {
            do {//遍历Cursor对象，取出数据并打印
                String name = cursor.getString(cursor.getColumnIndex("username"));
                String uniqueDeviceIdentifier = cursor.getString(cursor.getColumnIndex("uniqueDeviceIdentifier"));
                Log.d("111", "name>>>" + name);
                Log.d("111", "uniqueDeviceIdentifier>>>" + uniqueDeviceIdentifier);

            } while (cursor.moveToNext());
            cursor.close();
        }

        // Shown whether or not any row was found.
        Toast.makeText(context, "查询成功", Toast.LENGTH_SHORT).show();
        db.close();
    }

    // 删 删除数据
    public void delData(Context context) {
        android.database.sqlite.SQLiteDatabase db = dbHelper.getWritableDatabase();

        // Deletes every row unconditionally.
        db.execSQL("delete from User");
        Toast.makeText(context, "数据删除成功", Toast.LENGTH_SHORT).show();
        db.close();
    }

    // 改
    public void updateData() {
    }

}
