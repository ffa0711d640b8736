/*
 * Lists permissions as rows with an on/off switch, showing a group title above the first row of
 * each run of rows that share a parent value. Tapping a switch flips the flag field of that
 * Permission object inside the caller's list and swaps the switch image at once. The host
 * therefore reads the choices back from the same list rather than from this adapter.
 */
package com.quasalin.project.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.quasalin.project.R;
import com.quasalin.project.bean.GetPermissionData;
import com.orhanobut.logger.Logger;

import java.util.List;

/**
 * 员工角色
 *
 */
public class RoleSetAdapter extends BaseAdapter {
    /**
     * The caller's list, whose elements the switch handler changes in place.
     */
    List<GetPermissionData.Permission> allPermissionList;
    private Context context;

    public RoleSetAdapter(List<GetPermissionData.Permission> allPermissionList, Context context) {
        this.allPermissionList = allPermissionList;
        this.context = context;
    }


    @Override
    public int getCount() {
        return allPermissionList.size();
    }

    @Override
    public Object getItem(int position) {
        // No item or id lookup is offered: getItem gives null and every id is 0, so items are read
        // from the list passed in.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {


        // Declared final so the click listener can reach this row's switch image.
        final ViewHolder viewHolder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_roleset_layout, null);
            viewHolder = new ViewHolder();
            viewHolder.rlTitle = (RelativeLayout) convertView.findViewById(R.id.rlTitle);
            viewHolder.rlContent = (RelativeLayout) convertView.findViewById(R.id.rlContent);
            viewHolder.tvJinZhan = (TextView) convertView.findViewById(R.id.tvJinZhan);
            viewHolder.ivIsOPen = (ImageView) convertView.findViewById(R.id.ivIsOPen);
            viewHolder.tvTitle = (TextView) convertView.findViewById(R.id.tvTitle);
            convertView.setTag(viewHolder);
        } else {

            viewHolder = (ViewHolder) convertView.getTag();
        }

        viewHolder.tvTitle.setText(allPermissionList.get(position).parent + "");
        viewHolder.tvJinZhan.setText(allPermissionList.get(position).description);

        final String parent1 = allPermissionList.get(position).parent;

        // The title shows only where parent changes from the row before, so each parent's rows
        // must sit together in the list; parents A, A, B put titles on rows 0 and 2, while A, B, A
        // would title A twice.
        if (position == 0) {
            viewHolder.rlTitle.setVisibility(View.VISIBLE);
        } else {
            String lastParent = allPermissionList.get(position - 1).parent;
            if (parent1.equals(lastParent)) {
                viewHolder.rlTitle.setVisibility(View.GONE);
            } else {
                viewHolder.rlTitle.setVisibility(View.VISIBLE);
            }
        }



        if (allPermissionList.get(position).flag) {
            Glide.with(context).load(R.mipmap.switch_on).into(viewHolder.ivIsOPen);

        } else {
            Glide.with(context).load(R.mipmap.switch_off).into(viewHolder.ivIsOPen);

        }

        // A new listener is set on every bind, so a recycled switch acts on this row's position
        // and not on the one it last showed.
        viewHolder.ivIsOPen.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (allPermissionList.get(position).flag) {
                    allPermissionList.get(position).flag = false;
                    Glide.with(context).load(R.mipmap.switch_off).into(viewHolder.ivIsOPen);
                    Logger.t("111").d("关闭");
                } else {
                    allPermissionList.get(position).flag = true;
                    Glide.with(context).load(R.mipmap.switch_on).into(viewHolder.ivIsOPen);
                    Logger.t("111").d("打开");
                }
            }
        });

        return convertView;
    }
    class ViewHolder {
        ImageView ivIsOPen;
        TextView tvTitle;
        TextView tvJinZhan;
        RelativeLayout rlTitle;
        RelativeLayout rlContent;
    }
}
