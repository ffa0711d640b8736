/*
 * Binds each project row of a list view from a RowsItem record: the building name in a colored
 * circle, the project type, the address, either a percent progress ring or a star score, shop and
 * staff names, an entry date, and an icon that is green when the row has a customer open id and
 * gray otherwise. getView inflates the row layout only when no recycled view is given, caches its
 * child views in a ViewHolder stored as the view's tag, and rebinds the fields on each call
 * because one view is reused for many positions. Several string fields must parse as numbers, and
 * non-numeric text throws during binding.
 */
package com.quasalin.project.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.quasalin.project.R;
import com.quasalin.project.bean.ProjectBean;
import com.quasalin.project.view.CustomCircleProgressBar;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class ProjectListAdapter extends BaseAdapter {

    /**
     * The caller's own list, not a copy, so rows it adds or removes appear on the next
     * notifyDataSetChanged; position indexes it directly.
     */
    private List<ProjectBean.ResultValue.RowsItem> list;
    private Context context;


    public ProjectListAdapter(List<ProjectBean.ResultValue.RowsItem> list, Context context) {
        this.list = list;
        this.context = context;
    }

    @Override
    public int getCount() {
        // Row count follows the held list, so the list must not be null.
        return list.size();
    }

    @Override
    public ProjectBean.ResultValue.RowsItem getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are just positions, so an id does not stay with a project when the list order
        // changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder = null;
        // A null convertView means no recycled row is available; the layout is inflated and its
        // child lookups are cached so later binds of this view skip findViewById.
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.item_project_list, null);
            viewHolder = new ViewHolder();
            viewHolder.circleName = (TextView) convertView.findViewById(R.id.item_project_list_circlename);
            viewHolder.projectType = (TextView) convertView.findViewById(R.id.item_project_list_projecttype);
            viewHolder.wechatIv = (ImageView) convertView.findViewById(R.id.item_project_list_wechat_img);
            viewHolder.projectNmae = (TextView) convertView.findViewById(R.id.item_project_list_projectname);
            viewHolder.circleProgressBar = (CustomCircleProgressBar) convertView.findViewById(R.id.item_project_list_progress);
            viewHolder.percentTv = (TextView) convertView.findViewById(R.id.item_project_list_percent);
            viewHolder.starImg = (ImageView) convertView.findViewById(R.id.item_project_list_star);
            viewHolder.starTv = (TextView) convertView.findViewById(R.id.item_project_list_star_tv);
            viewHolder.shopTv = (TextView) convertView.findViewById(R.id.item_project_list_shop);
            viewHolder.saleMan = (TextView) convertView.findViewById(R.id.item_project_list_maeket);
            viewHolder.projectLeader = (TextView) convertView.findViewById(R.id.item_project_list_project_header);
            viewHolder.projectManage = (TextView) convertView.findViewById(R.id.item_project_list_manage);
            viewHolder.time = (TextView) convertView.findViewById(R.id.item_project_list_time);
            // The holder travels with the view as its tag, which the else branch reads back when
            // the view is recycled.
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        ProjectBean.ResultValue.RowsItem rowsItem = list.get(position);

        if (!TextUtils.isEmpty(rowsItem.addressDetail)) {
            viewHolder.projectNmae.setText(rowsItem.addressDetail);
        }

        // colorShow is matched against five exact single-character values, each selecting one
        // circle background; any other value keeps the layout's blue circle.
        viewHolder.circleName.setBackgroundResource(R.drawable.circle_bg);
        // The blue circle is set just above on every bind, so a recycled row last given red_bg
        // goes back to blue when this row's colorShow is null or empty and this block is skipped.
        if (!TextUtils.isEmpty(rowsItem.colorShow)) {
            Drawable blue_bg = context.getResources().getDrawable(R.drawable.circle_bg);
            Drawable red_bg = context.getResources().getDrawable(R.drawable.circilr_red);
            Drawable yellow_bg = context.getResources().getDrawable(R.drawable.circle_yello);
            Drawable green_bg = context.getResources().getDrawable(R.drawable.circle_green);
            Drawable gray_bg = context.getResources().getDrawable(R.drawable.circle_gray);

            // The checks are separate ifs, but the five values differ, so at most one matches; "绿"
            // also switches the row to the star display further down.
            if (rowsItem.colorShow.equals("蓝")) {
                viewHolder.circleName.setBackgroundDrawable(blue_bg);
            }
            if (rowsItem.colorShow.equals("红")) {
                viewHolder.circleName.setBackgroundDrawable(red_bg);
            }
            if (rowsItem.colorShow.equals("黄")) {
                viewHolder.circleName.setBackgroundDrawable(yellow_bg);
            }
            if (rowsItem.colorShow.equals("绿")) {
                viewHolder.circleName.setBackgroundDrawable(green_bg);
            }
            if (rowsItem.colorShow.equals("灰")) {
                viewHolder.circleName.setBackgroundDrawable(gray_bg);
            }
        }

        if (!TextUtils.isEmpty(rowsItem.bulidingName)) {
            viewHolder.circleName.setText(rowsItem.bulidingName);
        }
        // Concatenating with an empty string turns a null projectTypeName into the text null
        // instead of throwing.
        viewHolder.projectType.setText(list.get(position).projectTypeName + "");

        // currentProgress must be a numeric string or parseDouble throws. The fraction is cut off,
        // so "67.8" shows 67%. The progress view replaces the star view. An empty value shows the
        // empty ring, as a new row does.
        if (!TextUtils.isEmpty(rowsItem.currentProgress)) {
            double percent = Double.parseDouble(rowsItem.currentProgress);
            viewHolder.circleProgressBar.setProgress(((int) percent));
            viewHolder.circleProgressBar.setVisibility(View.VISIBLE);
            viewHolder.percentTv.setVisibility(View.VISIBLE);
            viewHolder.percentTv.setText(((int) percent) + "%");

            viewHolder.starTv.setVisibility(View.GONE);
            viewHolder.starImg.setVisibility(View.GONE);
        } else {
            viewHolder.circleProgressBar.setProgress(0);
            viewHolder.circleProgressBar.setVisibility(View.VISIBLE);
            viewHolder.percentTv.setVisibility(View.VISIBLE);
            viewHolder.percentTv.setText("");

            viewHolder.starTv.setVisibility(View.GONE);
            viewHolder.starImg.setVisibility(View.GONE);
        }

        // Runs after the progress block so it can override it: for a colorShow of exactly "绿" the
        // ring and percent are hidden and a score shows instead. The literal comes first, so a
        // null colorShow just fails the test.
        if ("绿".equals(rowsItem.colorShow)) {
            if (!TextUtils.isEmpty(rowsItem.score)) {
                // score must be an integer string or parseInt throws; for "3" the text becomes
                // "3星" and the switch picks star3.
                int serverStar = Integer.parseInt(rowsItem.score);
                viewHolder.starTv.setText(serverStar + "星");
                viewHolder.starImg.setVisibility(View.VISIBLE);
                viewHolder.starTv.setVisibility(View.VISIBLE);
                // Only 1 to 5 have images; another number still shows its text with the star image
                // visible, and the switch sets no image.
                switch (serverStar) {
                    case 1:
                        viewHolder.starImg.setImageResource(R.mipmap.star1);
                        break;
                    case 2:
                        viewHolder.starImg.setImageResource(R.mipmap.star2);
                        break;
                    case 3:
                        viewHolder.starImg.setImageResource(R.mipmap.star3);
                        break;
                    case 4:
                        viewHolder.starImg.setImageResource(R.mipmap.star4);
                        break;
                    case 5:
                        viewHolder.starImg.setImageResource(R.mipmap.star5);
                        break;
                }
            } else {
                viewHolder.starTv.setText("待评价");
                viewHolder.starImg.setVisibility(View.GONE);
                viewHolder.starTv.setVisibility(View.VISIBLE);
            }
            viewHolder.circleProgressBar.setVisibility(View.GONE);
            viewHolder.percentTv.setVisibility(View.GONE);
        }
        // Each of these four text fields falls back to "--", so a recycled row never keeps the
        // previous project's names.
        if (!TextUtils.isEmpty(rowsItem.customerShopName)) {
            viewHolder.shopTv.setText(rowsItem.customerShopName);
        } else {
            viewHolder.shopTv.setText("--");
        }
        if (!TextUtils.isEmpty(rowsItem.saleMan)) {
            viewHolder.saleMan.setText(rowsItem.saleMan);
        } else {
            viewHolder.saleMan.setText("--");
        }
        if (!TextUtils.isEmpty(rowsItem.constructLeader)) {
            viewHolder.projectLeader.setText(rowsItem.constructLeader);
        } else {
            viewHolder.projectLeader.setText("--");
        }
        if (!TextUtils.isEmpty(rowsItem.supervisor)) {
            viewHolder.projectManage.setText(rowsItem.supervisor);
        } else {
            viewHolder.projectManage.setText("--");
        }
        // createTime is read as epoch milliseconds and formatted in the device's default time
        // zone, so "86400000" shows 1970.01.02 on a UTC device. Non-numeric text makes parseLong
        // throw, and an empty value clears the date.
        if (!TextUtils.isEmpty(rowsItem.createTime)) {
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy.MM.dd");
            long createTime = Long.parseLong(rowsItem.createTime);
            Date date = new Date(createTime);
            viewHolder.time.setText(sdf.format(date));
        } else {
            viewHolder.time.setText("");
        }

        // Sets the name on every bind, whatever the check near the top did; a null addressDetail
        // leaves the view empty, so a recycled row does not keep the previous address.
        viewHolder.projectNmae.setText(rowsItem.addressDetail);

        String wechat = rowsItem.customerOpenId;   //如果为空就是灰的，如果有内容就是绿的
        // Both branches set an icon, so a recycled row never shows the previous row's state.
        if (!TextUtils.isEmpty(wechat)) {
            viewHolder.wechatIv.setImageResource(R.mipmap.wechat_greeen);
        } else {
            viewHolder.wechatIv.setImageResource(R.mipmap.wechat_gray);
        }
        return convertView;
    }

    /**
     * Holds one row's child views, found once when the row is inflated and reused on every later
     * bind of that view.
     */
    class ViewHolder {
        TextView circleName;
        TextView percentTv;
        ImageView starImg;
        TextView starTv;
        CustomCircleProgressBar circleProgressBar;
        TextView projectType;  //项目类型
        ImageView wechatIv;   //微信相关的
        TextView projectNmae;  //项目名
        TextView shopTv;   //关联店铺
        TextView saleMan;  //销售人
        TextView projectLeader;  //项目经理
        TextView projectManage;  //工程主管
        TextView time;   //录入时间
    }
}
