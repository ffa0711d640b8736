/*
 * SaleListAdapter unchanged: each string in the list becomes one text row.
 */
package com.quasalin.project.adapter;

import android.content.Context;

import java.util.List;

/**
 * 商品确认：每行显示给定的文字
 */
public class ProductAdapter extends SaleListAdapter {

    public ProductAdapter(List<String> list, Context context) {
        super(list, context);
    }
}
