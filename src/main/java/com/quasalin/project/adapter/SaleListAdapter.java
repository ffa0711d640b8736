/*
 * Base for the plain text lists: the string at each position goes into tvContent of an
 * item_order_text row, and the subclasses only pass their list through.
 */
package com.quasalin.project.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.quasalin.project.R;

import java.util.List;

/**
 * 销售清单：每行显示给定的文字（订单里其它文字列表的适配器也用它）
 */
public class SaleListAdapter extends BaseAdapter {

    /**
     * Held by reference; the owner's later edits show up after the adapter is notified.
     */
    private List<String> list;
    private Context context;

    public SaleListAdapter(List<String> list, Context context) {
        this.list = list;
        this.context = context;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A row is inflated only when none is recycled; the text is set on every bind, so a reused
        // row shows the string for its new position.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_order_text, null);
        }
        TextView tvContent = (TextView) convertView.findViewById(R.id.tvContent);
        tvContent.setText(list.get(position));
        return convertView;
    }
}
