/*
 * SaleListAdapter unchanged: each string in the list becomes one text row.
 */
package com.quasalin.project.adapter;

import android.content.Context;

import java.util.List;

/**
 * 明细列表：每行显示给定的文字
 */
public class CheckDetailAdapter extends SaleListAdapter {

    public CheckDetailAdapter(List<String> list, Context context) {
        super(list, context);
    }
}
