/*
 * Shows each office entry's realName in a row of item_office. Recycled rows are reused, but no
 * ViewHolder is kept, so the TextView is looked up again on every bind.
 */
package com.quasalin.project.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.quasalin.project.R;
import com.quasalin.project.bean.OfficeBean;

import java.util.List;

/**
 * 事务所列表
 */
public class OfficeListAdapter extends BaseAdapter {
    private List<OfficeBean.ResultValue> officeList;
    private Context context;

    public OfficeListAdapter(List<OfficeBean.ResultValue> officeList, Context context) {
        this.officeList = officeList;
        this.context = context;
    }

    @Override
    public int getCount() {
        return officeList.size();
    }

    @Override
    public Object getItem(int position) {
        // Returned as Object; callers cast it back to OfficeBean.ResultValue.
        return officeList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Inflates only when no recycled row is passed in; a reused row keeps its old text until
        // the setText below overwrites it.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_office, null);
        }
        ((TextView) convertView.findViewById(R.id.tvRealName)).setText(officeList.get(position).realName);
        return convertView;
    }
}
