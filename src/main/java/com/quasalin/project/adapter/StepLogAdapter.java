/*
 * Shows the log of a project step as a timeline, one row per entry, with the title, the creator's
 * name and the creation date. When an entry has operation content, the row also shows that content
 * and a rectification deadline. The title text picks the status icon and title colour, and the
 * line joining rows is hidden on the last row. Rows that have pictures get a nested photo grid,
 * and tapping a photo opens ImagePagerActivity with all of that row's URLs and the tapped index.
 */
package com.quasalin.project.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.quasalin.project.R;
import com.quasalin.project.activity.others.ImagePagerActivity;
import com.quasalin.project.bean.ProjectStepLogBean;
import com.quasalin.project.view.listview.MyGridView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class StepLogAdapter extends BaseAdapter {
    private List<ProjectStepLogBean.ResultValueItem> list;
    private Context context;

    public StepLogAdapter(List<ProjectStepLogBean.ResultValueItem> list, Context context) {
        this.list = list;
        this.context = context;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public ProjectStepLogBean.ResultValueItem getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.item_steplog, null);
            holder = new ViewHolder();
            holder.contentTv = (TextView) convertView.findViewById(R.id.item_steplog_operateContent);
            holder.timeTv = (TextView) convertView.findViewById(R.id.item_steplog_time);
            holder.titleTv = (TextView) convertView.findViewById(R.id.item_steplog_title);
            holder.gridView = (MyGridView) convertView.findViewById(R.id.item_steplog_photo_grideview);
            holder.stateIv = (ImageView) convertView.findViewById(R.id.item_steplog_state_img);
            holder.timeRed = (TextView) convertView.findViewById(R.id.item_steplog_time_red);
            holder.nameTv = (TextView) convertView.findViewById(R.id.item_steplog_name);
            holder.lineView = convertView.findViewById(R.id.item_steplog_line);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        ProjectStepLogBean.ResultValueItem item = list.get(position);
        holder.titleTv.setText(item.operateTitle);
        // createTime is parsed as epoch milliseconds held in a string, and non-numeric text throws
        // NumberFormatException.
        long time = Long.parseLong(item.createTime);

        if(list.size()==1){
            holder.lineView.setVisibility(View.GONE);
        }
        // The last row hides the connecting line. Other rows set it visible explicitly, because a
        // recycled view may still carry GONE from an earlier last row.
        if (position == list.size()-1){
            holder.lineView.setVisibility(View.GONE);
        }else{
            holder.lineView.setVisibility(View.VISIBLE);
        }
        String dataString = getDataString(time);
        holder.timeTv.setText(dataString);
        holder.nameTv.setText(item.createUserName);

        // Only these four exact titles set the icon and colour. A row with any other title keeps
        // whatever its recycled view showed before.
        if(item.operateTitle.equals("审核通过")){
            holder.stateIv.setImageResource(R.mipmap.finish_default);
            holder.titleTv.setTextColor(context.getResources().getColor(R.color.green));
        }else if(item.operateTitle.equals("提交")){
            holder.stateIv.setImageResource(R.mipmap.wait_finish_default);
            holder.titleTv.setTextColor(context.getResources().getColor(R.color.t7));
        }else if(item.operateTitle.equals("整改")){
            holder.stateIv.setImageResource(R.mipmap.wait_change_default);
            holder.titleTv.setTextColor(context.getResources().getColor(R.color.red));
        }else if(item.operateTitle.equals("修改")){
            holder.stateIv.setImageResource(R.mipmap.wait_finish_default);
            holder.titleTv.setTextColor(context.getResources().getColor(R.color.t7));
        }

        // Non-empty content marks a rectification entry, so the note and a red deadline line are
        // shown. rectifyDate must then also be numeric milliseconds.
        if (!TextUtils.isEmpty(item.operateContent)){
            holder.timeRed.setVisibility(View.VISIBLE);
            holder.contentTv.setVisibility(View.VISIBLE);
            holder.contentTv.setText(item.operateContent);
            long time1 = Long.parseLong(item.rectifyDate);
            String dataString1 = getDataString(time1);
            holder.timeRed.setText("要求"+dataString1+"前整改完成");
        }else{
            holder.timeRed.setVisibility(View.GONE);
            holder.contentTv.setVisibility(View.GONE);
        }
        // A new PhotoAdapter is built on each bind, because a recycled grid may belong to another
        // row.
        if (item.picList!=null&&item.picList.size()>0){
            holder.gridView.setVisibility(View.VISIBLE);
            PhotoAdapter adapter = new PhotoAdapter(item.picList, context);
            holder.gridView.setAdapter(adapter);
            // The URLs are collected in picList order, so a grid position maps to the same index
            // in the pager. The local name hides the adapter's list field.
            final ArrayList<String> list = new ArrayList<>();
            for (int i = 0; i < item.picList.size(); i++) {
                list.add(item.picList.get(i).imgUrls);
            }
            holder.gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    imageBrower(position, list);
                }
            });
        }else{
            holder.gridView.setVisibility(View.GONE);
        }

        return convertView;
    }
    /**
     * Passes the full URL list as IMGLIST and the tapped index as CHOOSEPOSITION to
     * ImagePagerActivity.
     */
    protected void imageBrower(int position, ArrayList<String> urls) {
        Intent intent = new Intent(context, ImagePagerActivity.class);
        intent.putExtra("IMGLIST", urls);
        intent.putExtra("CHOOSEPOSITION", position);
        context.startActivity(intent);
    }


    class ViewHolder {
        TextView titleTv;
        TextView contentTv;
        TextView timeTv;
        MyGridView gridView;
        ImageView stateIv;
        TextView timeRed;
        TextView nameTv;
        View lineView;
    }

    /**
     * Formats epoch milliseconds in the device's default time zone as year.month.day with dots,
     * using a new formatter on each call.
     */
    public String getDataString(long time) {
        Date date = new Date(time);
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy.MM.dd");
        String format = sdf.format(date);
        return format;
    }
}
