/*
 * SaleListAdapter unchanged: each string in the list becomes one text row.
 */
package com.quasalin.project.adapter;

import android.content.Context;

import java.util.List;

/**
 * 商品清单：每行显示给定的文字
 */
public class OrderGoodsMerchBillAdapter extends SaleListAdapter {

    public OrderGoodsMerchBillAdapter(List<String> list, Context context) {
        super(list, context);
    }
}
