/*
 * Binds a list of ConnectManBean to rows of item_projectinfo_connectman, reusing recycled rows
 * through a ViewHolder kept in the view tag. The list is held by reference, so the owner's edits
 * to it show once the adapter is refreshed.
 */
package com.quasalin.project.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.quasalin.project.R;
import com.quasalin.project.bean.ConnectManBean;

import java.util.List;

/**
 * 新建/编辑项目的联系人列表：每行显示 "姓名 手机号" 和职务
 */
public class ConnectManAdapter extends BaseAdapter {
    List<ConnectManBean> list;
    Context context;

    public ConnectManAdapter(List<ConnectManBean> list, Context context) {
        this.list = list;
        this.context = context;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    /**
     * Returns the bean typed, so callers read the contact without casting.
     */
    @Override
    public ConnectManBean getItem(int position) {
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
            // A new row is inflated only when no recycled view is passed in; its two TextViews are
            // looked up once and cached in the tag.
            convertView = View.inflate(context, R.layout.item_projectinfo_connectman, null);
            viewHolder = new ViewHolder();
            viewHolder.name = convertView.findViewById(R.id.item_connect_name);
            viewHolder.zhiwei = convertView.findViewById(R.id.item_connect_zhiwei);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        ConnectManBean connectManBean = list.get(position);
        // Name and phone share one line joined by a single space, e.g. name "A" and phone "123"
        // show as "A 123".
        viewHolder.name.setText(connectManBean.getName() + " " + connectManBean.getPhone());
        viewHolder.zhiwei.setText(connectManBean.getSysStr());
        return convertView;
    }

    class ViewHolder {
        TextView name, zhiwei;
    }
}
