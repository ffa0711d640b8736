/*
 * Shows shops by name in a pick list that reuses the project-choice row layout. A row whose bean
 * has isSelector true gets the check icon and the highlight color, and every other row gets a
 * hidden icon and the plain color. The adapter reads that flag but never writes it. Selection
 * changes therefore come from updating the shared beans and refreshing.
 */
package com.quasalin.project.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.quasalin.project.R;
import com.quasalin.project.bean.ProjectChooseShopBean;

import java.util.List;

public class ProjectChooseShopAdapter extends BaseAdapter {
    private Context context;
    /**
     * The caller's list itself, not a copy; getItem returns its beans, so edits to them show on
     * the next refresh.
     */
    private List<ProjectChooseShopBean.ResultValueItem> list;

    public ProjectChooseShopAdapter(Context context, List<ProjectChooseShopBean.ResultValueItem> list) {
        this.context = context;
        this.list = list;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public ProjectChooseShopBean.ResultValueItem getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.item_projectchoose, null);
            viewHolder = new ViewHolder();
            viewHolder.correct = (ImageView) convertView.findViewById(R.id.item_projectchoose_iv);
            viewHolder.name = (TextView) convertView.findViewById(R.id.item_projectchoose_tv);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        ProjectChooseShopBean.ResultValueItem bean = list.get(position);
        // Auto-unboxed by the condition below, so isSelector must never be null for any bean.
        Boolean isSelector = bean.isSelector;
        // Both paths reset the visibility and the color so that a recycled row does not keep its
        // earlier selection look.
        if (isSelector) {
            viewHolder.correct.setVisibility(View.VISIBLE);
            viewHolder.name.setTextColor(context.getResources().getColor(R.color.titlebackground));
        } else {
            // INVISIBLE keeps the hidden icon's layout space, where GONE would remove it.
            viewHolder.correct.setVisibility(View.INVISIBLE);
            viewHolder.name.setTextColor(context.getResources().getColor(R.color.t7));
        }
        viewHolder.name.setText(bean.shopName);
        return convertView;
    }

    class ViewHolder {
        ImageView correct;
        TextView name;
    }
}
