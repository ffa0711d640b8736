/*
 * Shows category names, drawing the one equal to selectType in red on white and every other row in
 * t7 on the item background. select moves the mark and refreshes only when the category really
 * changes. Matching is by string equality, so two rows with the same name would both be marked.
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
 * 商品类别列表：select(type) 标出当前类别并刷新
 */
public class TypeAdapter extends BaseAdapter {

    private List<String> typeList;
    private Context context;
    /**
     * Null until the first select call, so at start no row is marked, since equals(null) is false.
     */
    private String selectType;

    public TypeAdapter(List<String> typeList, Context context) {
        this.typeList = typeList;
        this.context = context;
    }

    @Override
    public int getCount() {
        return typeList.size();
    }

    @Override
    public Object getItem(int position) {
        return typeList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_type, null);
            viewHolder = new ViewHolder();
            viewHolder.tvType = (TextView) convertView.findViewById(R.id.tvType);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        String type = typeList.get(position);
        viewHolder.tvType.setText(type);
        // Text and background colors are set in both branches, because a recycled row may still
        // carry the selected look from another category.
        if (type.equals(selectType)) {
            viewHolder.tvType.setTextColor(context.getResources().getColor(R.color.red));
            viewHolder.tvType.setBackgroundColor(context.getResources().getColor(R.color.white));
        } else {
            viewHolder.tvType.setTextColor(context.getResources().getColor(R.color.t7));
            viewHolder.tvType.setBackgroundColor(context.getResources().getColor(R.color.itembackground));
        }
        return convertView;
    }

    //选中类别：只在类别变化时刷新（刷新会重新布局商品列表并再次回调 onScroll）
    public void select(String type) {
        // type must not be null. Calling select("A") twice refreshes only once.
        if (!type.equals(selectType)) {
            selectType = type;
            notifyDataSetChanged();
        }
    }

    class ViewHolder {
        TextView tvType;
    }
}
