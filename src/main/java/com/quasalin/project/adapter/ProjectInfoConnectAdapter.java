/*
 * Supplies an AdapterView with project contacts, showing each contact's name and phone on one line
 * and a role label chosen from the typeOfWork code. Rows are recycled through a ViewHolder stored
 * in the view's tag.
 */
package com.quasalin.project.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.quasalin.project.R;
import com.quasalin.project.bean.ProjectInfoBean;

import java.util.List;

public class ProjectInfoConnectAdapter extends BaseAdapter {
    /**
     * Held by reference; getCount and getItem read it directly, so a null list fails on first use.
     */
    List<ProjectInfoBean.ResultValue.ProjectContacts> list;
    Context context;

    public ProjectInfoConnectAdapter(List<ProjectInfoBean.ResultValue.ProjectContacts> list, Context context) {
        this.list = list;
        this.context = context;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public ProjectInfoBean.ResultValue.ProjectContacts getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so an id follows the row index, not the contact.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        // A row is inflated and its views looked up only when no recycled view is offered;
        // otherwise the holder kept in the tag is reused.
        if(convertView == null){
            convertView = View.inflate(context, R.layout.item_projectinfo_connectman,null);
            viewHolder = new ViewHolder();
            viewHolder.name = convertView.findViewById(R.id.item_connect_name);
            viewHolder.zhiwei = convertView.findViewById(R.id.item_connect_zhiwei);
            viewHolder.rightTag = convertView.findViewById(R.id.item_conne_right_tag);
            convertView.setTag(viewHolder);
        }else {
            viewHolder = (ViewHolder)convertView.getTag();
        }
        // The right tag is hidden on every bind, so no row shows it.
        viewHolder.rightTag.setVisibility(View.GONE);
        ProjectInfoBean.ResultValue.ProjectContacts connectManBean = list.get(position);
        // String concatenation prints a null name or telphone as "null".
        viewHolder.name.setText(connectManBean.name+" "+connectManBean.telphone);
        String sysId = connectManBean.typeOfWork;
        // Codes "1" to "6" each pick a fixed label; any other non-empty code, such as "7", leaves
        // the recycled row's old text, while an empty or null code clears it.
        if(!TextUtils.isEmpty(sysId)){
            if(sysId.equals("1")){
                viewHolder.zhiwei.setText("项目经理");
            }
            if(sysId.equals("2")){
                viewHolder.zhiwei.setText("装修设计");
            }
            if(sysId.equals("3")){
                viewHolder.zhiwei.setText("装修监工");
            }
            if(sysId.equals("4")){
                viewHolder.zhiwei.setText("木工");
            }
            if(sysId.equals("5")){
                viewHolder.zhiwei.setText("电工");
            }
            if(sysId.equals("6")){
                viewHolder.zhiwei.setText("其他");
            }
        }else {
            viewHolder.zhiwei.setText("");
        }

        return convertView;
    }
    class ViewHolder{
        TextView name,zhiwei;
        ImageView rightTag;
    }
}
