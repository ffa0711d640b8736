/*
 * Turns an ArrayList of shop results into one-line rows showing each shop's name, caching the
 * TextView in a ViewHolder for recycled rows. getItem returns the ResultValue itself, so a click
 * handler can cast it back to read the chosen shop.
 */
package com.quasalin.project.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.quasalin.project.R;
import com.quasalin.project.bean.CustomerShopListBean;

import java.util.ArrayList;

/**
 * 门店列表：每行显示门店名称
 */
public class CustomerShopListAdapter extends BaseAdapter {

    /**
     * Held by reference; entries the owner adds later show up after the adapter is notified.
     */
    private ArrayList<CustomerShopListBean.ResultValue> shopList;
    private Context context;

    public CustomerShopListAdapter(ArrayList<CustomerShopListBean.ResultValue> shopList, Context context) {
        this.shopList = shopList;
        this.context = context;
    }

    @Override
    public int getCount() {
        return shopList.size();
    }

    @Override
    public Object getItem(int position) {
        return shopList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        // Inflation and the findViewById lookup happen only for new rows; recycled rows take the
        // holder from their tag.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_customer_shop, null);
            viewHolder = new ViewHolder();
            viewHolder.tvShopName = (TextView) convertView.findViewById(R.id.tvShopName);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        // Joining to "" turns the field into a String whatever its type; a null shopName shows as
        // the text "null".
        viewHolder.tvShopName.setText("" + shopList.get(position).shopName);
        return convertView;
    }

    class ViewHolder {
        TextView tvShopName;
    }
}
