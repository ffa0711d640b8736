/*
 * Shows each role in the caller's list as its name beside an icon chosen by exact match on that
 * name. The icon view is cleared first, then loaded through Glide only for a recognized name.
 */
package com.quasalin.project.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.quasalin.project.R;
import com.quasalin.project.bean.GetRolesData;

import java.util.List;

/**
 * 员工角色
 *
 */
public class RolesAdapter extends BaseAdapter {
    private List<GetRolesData.Roles> rolesList;
    private Context context;
    public RolesAdapter(List<GetRolesData.Roles> rolesList, Context context) {
        this.rolesList = rolesList;
        this.context = context;
    }


    @Override
    public int getCount() {
        return rolesList.size();
    }

    /**
     * getItem gives null and getItemId gives 0, so items are read from the list passed in.
     */
    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder viewHolder;
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.item_roles_layout, null);
            viewHolder.ivRole = (ImageView) convertView.findViewById(R.id.ivRole);
            viewHolder.tvRoleName = (TextView) convertView.findViewById(R.id.tvRoleName);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // Prefixing with an empty string shows a null name as the text null instead of throwing.
        viewHolder.tvRoleName.setText("" + rolesList.get(position).name);
        // A name outside the eight listed ones shows no icon, as a new row does.
        Glide.clear(viewHolder.ivRole);
        // The clear above drops any load from the row this view showed before, so an unmatched
        // name cannot keep that row's icon. The first six names form one else-if chain and the
        // last two are separate ifs, but exact matches on distinct strings mean at most one load
        // starts.
        if(rolesList.get(position).name.equals("店长")){
            // asBitmap loads the mipmap as a still bitmap.
            Glide.with(context).load(R.mipmap.dianzhang).asBitmap().into(viewHolder.ivRole);
        }else if(rolesList.get(position).name.equals("施工队长")){
            Glide.with(context).load(R.mipmap.shigong).asBitmap().into(viewHolder.ivRole);
        }else if(rolesList.get(position).name.equals("设计")){
            Glide.with(context).load(R.mipmap.sheji).asBitmap().into(viewHolder.ivRole);
        }else if(rolesList.get(position).name.equals("监理")){
            Glide.with(context).load(R.mipmap.jianli).asBitmap().into(viewHolder.ivRole);
        }else if (rolesList.get(position).name.equals("销售")){
            Glide.with(context).load(R.mipmap.xiaoshou).asBitmap().into(viewHolder.ivRole);
        }else if (rolesList.get(position).name.equals("总监")){
            Glide.with(context).load(R.mipmap.zongjian).asBitmap().into(viewHolder.ivRole);
        }

        if (rolesList.get(position).name.equals("财务")){
            Glide.with(context).load(R.mipmap.caiwu).asBitmap().into(viewHolder.ivRole);

        }
        if (rolesList.get(position).name.equals("平台超管")){
            Glide.with(context).load(R.mipmap.guanliyuan).asBitmap().into(viewHolder.ivRole);

        }


        return convertView;
    }

    /**
     * Caches the icon and name views found when the row is inflated.
     */
    class ViewHolder {
        ImageView ivRole;
        TextView tvRoleName;
    }
}
