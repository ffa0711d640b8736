/*
 * Stores logged-in user rows in the User table through one static MyDatabaseHelper shared by every
 * call, so dbHelper must be assigned before any method runs. addData inserts a row unless its
 * username is already stored, findData turns every row into a UserData list, delData empties the
 * table, and updateData changes companyname for a given userid. addData, findData and delData each
 * open the writable database themselves and close it before returning.
 */
package com.quasalin.project.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.util.Log;

import com.quasalin.project.bean.UserData;

import java.util.ArrayList;

public class MySQLiteDatabase {
    /**
     * Nothing in this class assigns it, and while it is null every method throws
     * NullPointerException at getWritableDatabase.
     */
    public static MyDatabaseHelper dbHelper;

    //增 添加用户数据
    public static void addData(Context context,
                               String userid, String username,
                               String userStatus, String rolename,
                               String roleStatus,
                               String customerId,
                               String customerShopId,
                               String token,String companyname) {

        Log.e("111","dbHelper>>>"+dbHelper);
        android.database.sqlite.SQLiteDatabase db = dbHelper.getWritableDatabase();
        // Reads every row with no selection, because the duplicate check is done in Java against
        // each row's username.
        Cursor cursor = db.query("User", null, null, null, null, null, null);
        while (cursor.moveToNext()) {
            //遍历查询数据库时，将以前存储的username拿出来与要存的赋值相比较，相同则不存
            String name = cursor.getString(cursor.getColumnIndex("username"));
            // Uses equals on the argument, so a null username throws as soon as the table has a
            // row. A match closes both cursor and database and returns without inserting, so
            // storing "lee" twice leaves one row.
            if(username.equals(name)){
                cursor.close();
                db.close();
                return;
            }
        }
        cursor.close();

        // Keys are the column names of the User table, and the values are stored exactly as passed
        // in.
        ContentValues values = new ContentValues();
        values.put("userid", userid);
        values.put("username", username);
        values.put("userStatus", userStatus);
        values.put("rolename", rolename);
        values.put("roleStatus", roleStatus);
        values.put("customerId", customerId);
        values.put("customerShopId", customerShopId);
        values.put("token", token);
        values.put("companyname", companyname);
        db.insert("User", null, values);
        db.close();

    }

    // 查 查询用户数据
    public static ArrayList<UserData> findData(Context context){
            // Opened writable although it only reads. It is closed after the cursor, once the list
            // is built.
            android.database.sqlite.SQLiteDatabase db = dbHelper.getWritableDatabase();
            Cursor cursor = db.query("User", null, null, null, null, null, null);
            ArrayList<UserData> userDataList = new ArrayList<>();
            // moveToFirst is false on an empty table, so the caller gets an empty list, never
            // null.
            if (cursor.moveToFirst()) {
                do {
                    // Each column index is looked up by name on every row. The column order in the
                    // table therefore does not matter.
                    String userid = cursor.getString(cursor.getColumnIndex("userid"));
                    String username = cursor.getString(cursor.getColumnIndex("username"));
                    String userStatus = cursor.getString(cursor.getColumnIndex("userStatus"));
                    String rolename = cursor.getString(cursor.getColumnIndex("rolename"));
                    String roleStatus = cursor.getString(cursor.getColumnIndex("roleStatus"));
                    String customerId = cursor.getString(cursor.getColumnIndex("customerId"));
                    String customerShopId = cursor.getString(cursor.getColumnIndex("customerShopId"));
                    String token = cursor.getString(cursor.getColumnIndex("token"));
                    String companyname = cursor.getString(cursor.getColumnIndex("companyname"));

                    UserData userData=new UserData();
                    userData.userid=userid;
                    userData.username=username;
                    userData.userStatus=userStatus;
                    userData.rolename=rolename;

                    userData.roleStatus=roleStatus;
                    userData.customerId=customerId;
                    userData.customerShopId=customerShopId;
                    userData.token=token;
                    // The companyname column fills the companyName field.
                    userData.companyName=companyname;

            userDataList.add(userData);

                    Log.d("111", "userid>>>" + userid);
                    Log.d("111", "username>>>" + username);

                } while (cursor.moveToNext());
            }
            cursor.close();

        db.close();
        return  userDataList;
        }


    // 删 删除用户数据
    public static void delData(Context context){
            android.database.sqlite.SQLiteDatabase db = dbHelper.getWritableDatabase();
            // Removes every row with no condition. The table and its schema remain.
            db.execSQL("delete from User");
            db.close();
        }

    // 改 改用户信息
     public void updateData(String companyname,String userid) {
        android.database.sqlite.SQLiteDatabase db = dbHelper.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("companyname", companyname);
        db.update("User", values, "userid=?", new String[]{userid});
    }

}
