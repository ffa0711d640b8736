/*
 * Test screen with four buttons that work on a SQLite table named User through MyDatabaseHelper.
 * Each handler opens the writable database, does one operation, shows a toast and closes it, so no
 * connection is held between clicks. Adding first logs every existing username and then inserts
 * one fixed row. Finding logs each row's three columns, deleting empties the table, and updating
 * does nothing.
 */
package com.quasalin.project.mytest;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.quasalin.project.R;
import com.quasalin.project.base.BaseActivity;
import com.quasalin.project.db.MyDatabaseHelper;

public class TestDbActivity extends BaseActivity {

    private MyDatabaseHelper dbHelper;
    private Button btnAdd, btnDel, btnUpdata, btnFind;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_test_db);

        initView();
        initOnclick();
        initHtttpData();
        // The helper is assigned after the listeners are attached, but clicks are only delivered
        // after onCreate returns, so dbHelper is already set when a handler uses it.
        dbHelper = new MyDatabaseHelper(this, "User.db", null, 1);
    }

    @Override
    public void initView() {
        btnAdd = (Button) findViewById(R.id.btnAdd);
        btnDel = (Button) findViewById(R.id.btnDel);
        btnUpdata = (Button) findViewById(R.id.btnUpdata);
        btnFind = (Button) findViewById(R.id.btnFind);
    }

    @Override
    public void initOnclick() {
        btnAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                addData();
            }
        });

        btnDel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                delData();
            }
        });

        btnUpdata.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                updateData();
            }
        });
        btnFind.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                findData();
            }
        });
    }

    @Override
    public void initHtttpData() {

    }

    public void addData() {
        SQLiteDatabase db = dbHelper.getWritableDatabase();

        //查询数据
        Cursor cursor = db.query("User", null, null, null, null, null, null);
        // moveToNext starts from before the first row, so this loop visits every row and does
        // nothing on an empty table.
        while (cursor.moveToNext()) {
            String name = cursor.getString(cursor.getColumnIndex("username"));

            //打印是否有数据
            Log.e("111", "name>>>" + name);
        }
        //关闭游标
        cursor.close();

        ContentValues values = new ContentValues();
        values.put("userid", "admin");
        values.put("username", "123456");
        values.put("token", "demo2");
        long row = db.insert("User", null, values); //插入一条数据

        // This toast appears only when insert added a row; it returns -1 on error.
        if (row != -1) {
            Toast.makeText(this, "数据插入成功", Toast.LENGTH_SHORT).show();
        }
        // Because the database is closed after the insert, the next click reopens it through
        // dbHelper.
        db.close();
    }

    public void findData() {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        //遍历查询数据
        Cursor cursor = db.query("User", null, null, null, null, null, null);
        // moveToFirst returns false on an empty table, so the do-while body, which would otherwise
        // read a row that does not exist, is skipped. The success toast still shows.
        if (cursor.moveToFirst()) {
            do {
                String userid = cursor.getString(cursor.getColumnIndex("userid"));
                String username = cursor.getString(cursor.getColumnIndex("username"));
                String token = cursor.getString(cursor.getColumnIndex("token"));
                Log.d("111", "userid>>>" + userid);
                Log.d("111", "username>>>" + username);
                Log.d("111", "token>>>" + token);
            } while (cursor.moveToNext());
        }
        cursor.close();
        Toast.makeText(this, "查询成功", Toast.LENGTH_SHORT).show();
        db.close();
    }

    public void delData() {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        // Removes every row but keeps the table; the toast below shows no matter how many rows
        // were deleted.
        db.execSQL("delete from User");

        Toast.makeText(this, "数据删除成功", Toast.LENGTH_SHORT).show();
        db.close();
    }

    public void updateData() {

    }
}
