/*
 * Binds a list of step items to RecyclerView rows, each showing the step name, a status icon,
 * optional top and bottom markers, and left and right connector bars. onBindViewHolder picks a
 * style from three things: whether the row is first, last or in between; whether the item's
 * projectStatus string is empty or one of 1, 2 or 3; and the item's isSelected flag. A row's right
 * connector is coloured from the next item's status, so one bind can read two list entries. Row
 * taps go, by position, to an optional IonClick callback set through setIonClick, and the list is
 * only read here, never changed.
 */
package com.quasalin.project.adapter;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quasalin.project.R;
import com.quasalin.project.bean.ProjectDetailRybean;

import java.util.List;

/**
 * All row styling lives in onBindViewHolder, so a new status code or colour has to be added to
 * each of its position branches.
 */
public class ProjectDetailRyAdapter extends RecyclerView.Adapter <ProjectDetailRyAdapter.ViewHolder> {
    /**
     * Used both to inflate rows and to resolve the R.color.t7 text colour.
     */
    private Context context;

    /**
     * Held by reference as passed to the constructor; a caller that changes the list must notify
     * the adapter itself, and a null list fails on the first getItemCount.
     */
    private List<ProjectDetailRybean.ResultValueItem> list;
    public ProjectDetailRyAdapter(Context context,List<ProjectDetailRybean.ResultValueItem> list) {
        this.context = context;
        this.list = list;
    }


    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflates item_projectdetailry with no parent; viewType is ignored because every row uses
        // the same layout.
        View view = View.inflate(context, R.layout.item_projectdetailry,null);
        ViewHolder viewHolder = new ViewHolder(view);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {
        // A new listener is attached on each bind and captures the position passed in, so the
        // callback reports the index as of that bind; a tap does nothing until setIonClick has
        // supplied a listener.
        holder.linearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (ionClick!=null){
                    ionClick.callBack(position);
                }
            }
        });
        // stepName is shown as is, and every style decision below reads this item and, for the
        // right bar, the one after it.
        ProjectDetailRybean.ResultValueItem rybean = list.get(position);
        holder.textView.setText(rybean.stepName);
        // Position 0 is tested before the last-position check, so a one-item list is always styled
        // by this first branch and never by the last-row one.
        if (position == 0){
            // TextUtils.isEmpty is true for null as well as "", so both fall through to the
            // not-started styling further down.
            if (!TextUtils.isEmpty(rybean.projectStatus)){
                holder.topImg.setVisibility(View.VISIBLE);
                // Integer.parseInt throws NumberFormatException for any non-numeric status, for
                // example " 2" or "2a", which ends the bind with an exception.
                int parseInt = Integer.parseInt(rybean.projectStatus);
                // Selected rows show the bottom marker and use the selector icons; unselected rows
                // hide the bottom marker and use the default icons.
                if (rybean.isSelected){
                    holder.bottomIMg.setVisibility(View.VISIBLE);
                    // Statuses 1, 2 and 3 are tested with separate ifs; any other number, such as
                    // 4, changes none of the images, the text colour or the left bar, so the
                    // recycled row keeps whatever it last showed.
                    if (parseInt==1){
                        holder.topImg.setImageResource(R.mipmap.wait_pass);
                        holder.stateImg.setImageResource(R.mipmap.wait_pass_selector);
                        holder.textView.setTextColor(Color.parseColor("#FFA62A"));
                        holder.bottomIMg.setImageResource(R.mipmap.wait_pass_sanjiao);
                        holder.leftTv.setBackgroundColor(Color.parseColor("#FDA43A"));
                    }
                    if (parseInt==2){
                        holder.topImg.setImageResource(R.mipmap.wait_change);
                        holder.textView.setTextColor(Color.RED);
                        holder.stateImg.setImageResource(R.mipmap.wait_change_selector);
                        holder.bottomIMg.setImageResource(R.mipmap.wait_changetrangle);
                        holder.leftTv.setBackgroundColor(Color.parseColor("#FF2442"));
                    }
                    if (parseInt==3){
                        holder.topImg.setImageResource(R.mipmap.finish_ico);
                        holder.textView.setTextColor(Color.parseColor("#00CA90"));
                        holder.bottomIMg.setImageResource(R.mipmap.finish);
                        holder.stateImg.setImageResource(R.mipmap.finish_selector);
                        holder.leftTv.setBackgroundColor(Color.parseColor("#00CA90"));
                    }
                    //只有一种情况
                    if (list.size() == 1){
                        holder.leftTv.setVisibility(View.INVISIBLE);
                        holder.rightTv.setVisibility(View.INVISIBLE);
                    }else if (list.size() >1){
                        // Index 1 exists because size > 1; the right bar takes the next step's
                        // colour, so a next status of "3" gives "#00CA90".
                        ProjectDetailRybean.ResultValueItem resultValueItem = list.get(position + 1);
                        if (!TextUtils.isEmpty(resultValueItem.projectStatus)) {
                            int state = Integer.parseInt(resultValueItem.projectStatus);
                            // A next status outside 1 to 3 leaves rightTv's background as it was.
                            switch (state) {
                                case 1:
                                    holder.rightTv.setBackgroundColor(Color.parseColor("#FDA43A"));
                                    break;
                                case 2:
                                    holder.rightTv.setBackgroundColor(Color.parseColor("#FF2442"));
                                    break;
                                case 3:
                                    holder.rightTv.setBackgroundColor(Color.parseColor("#00CA90"));
                                    break;
                            }
                        } else {
                            // Grey marks a next step that has no status yet.
                            holder.rightTv.setBackgroundColor(Color.parseColor("#BBBBBB"));
                        }
                        holder.leftTv.setVisibility(View.VISIBLE);
                        holder.rightTv.setVisibility(View.VISIBLE);
                    }


                }else {
                    // Unselected statuses 1 and 2 hide topImg, while status 3 keeps it visible
                    // with the pass image; this branch does not set the left bar colour.
                    holder.bottomIMg.setVisibility(View.INVISIBLE);
                    if (parseInt==1){
                        holder.topImg.setVisibility(View.INVISIBLE);
                        holder.textView.setTextColor(Color.parseColor("#EABF15"));
                        holder.stateImg.setImageResource(R.mipmap.wait_pass_default);
                    }
                    if (parseInt==2){
                        holder.topImg.setVisibility(View.INVISIBLE);
                        holder.stateImg.setImageResource(R.mipmap.wait_change_default);
                        holder.textView.setTextColor(Color.parseColor("#DD225A"));
                    }
                    if (parseInt==3){
                        holder.topImg.setImageResource(R.mipmap.pass);
                        holder.textView.setTextColor(Color.parseColor("#48B780"));
                        holder.stateImg.setImageResource(R.mipmap.finish_default);
                    }
                }
                // Runs after both the selected and the unselected branch, so a first row in a list
                // of more than one always ends with the left bar invisible and the right bar
                // visible, whatever the inner block above set.
                if (list.size() == 1){
                    holder.leftTv.setVisibility(View.INVISIBLE);
                    holder.rightTv.setVisibility(View.INVISIBLE);
                }else if (list.size() >1){
                    ProjectDetailRybean.ResultValueItem resultValueItem = list.get(position + 1);
                    if (!TextUtils.isEmpty(resultValueItem.projectStatus)) {
                        int state = Integer.parseInt(resultValueItem.projectStatus);
                        switch (state) {
                            case 1:
                                holder.rightTv.setBackgroundColor(Color.parseColor("#FDA43A"));
                                break;
                            case 2:
                                holder.rightTv.setBackgroundColor(Color.parseColor("#FF2442"));
                                break;
                            case 3:
                                holder.rightTv.setBackgroundColor(Color.parseColor("#00CA90"));
                                break;
                        }
                    } else {
                        holder.rightTv.setBackgroundColor(Color.parseColor("#BBBBBB"));
                    }
                    // The first row has no step before it, so only the right bar is shown.
                    holder.leftTv.setVisibility(View.INVISIBLE);
                    holder.rightTv.setVisibility(View.VISIBLE);
                }
            }else {
                // With no status, the text uses t7 and the left bar is grey whether or not the row
                // is selected; selection only adds the unfinish top marker and the wait_towork
                // bottom marker.
                if (rybean.isSelected){
                    holder.bottomIMg.setVisibility(View.VISIBLE);
                    holder.topImg.setVisibility(View.VISIBLE);
                    holder.topImg.setImageResource(R.mipmap.unfinish);
                    holder.textView.setTextColor(context.getResources().getColor(R.color.t7));
                    holder.leftTv.setBackgroundColor(Color.parseColor("#BBBBBB"));
                    holder.stateImg.setImageResource(R.mipmap.wai_finish_selector);
                    holder.bottomIMg.setImageResource(R.mipmap.wait_towork);
                }else {
                    holder.bottomIMg.setVisibility(View.INVISIBLE);
                    holder.textView.setTextColor(context.getResources().getColor(R.color.t7));
                    holder.topImg.setVisibility(View.INVISIBLE);
                    holder.leftTv.setBackgroundColor(Color.parseColor("#BBBBBB"));
                    holder.stateImg.setImageResource(R.mipmap.wait_finish_default);
                }
                // Same connector rule as above: both bars are hidden for a single row; otherwise
                // the right bar follows the next item's status.
                if (list.size() == 1){
                    holder.leftTv.setVisibility(View.INVISIBLE);
                    holder.rightTv.setVisibility(View.INVISIBLE);
                }else if (list.size() >1){
                    ProjectDetailRybean.ResultValueItem resultValueItem = list.get(position + 1);
                    if (!TextUtils.isEmpty(resultValueItem.projectStatus)) {
                        int state = Integer.parseInt(resultValueItem.projectStatus);
                        switch (state) {
                            case 1:
                                holder.rightTv.setBackgroundColor(Color.parseColor("#FDA43A"));
                                break;
                            case 2:
                                holder.rightTv.setBackgroundColor(Color.parseColor("#FF2442"));
                                break;
                            case 3:
                                holder.rightTv.setBackgroundColor(Color.parseColor("#00CA90"));
                                break;
                        }
                    } else {
                        holder.rightTv.setBackgroundColor(Color.parseColor("#BBBBBB"));
                    }
                    holder.leftTv.setVisibility(View.INVISIBLE);
                    holder.rightTv.setVisibility(View.VISIBLE);
                }
            }

        }else if (position == list.size()-1){
            //最后一个
            holder.leftTv.setVisibility(View.VISIBLE);
            // The last row has no next step, so no further item is read and only the left bar is
            // shown.
            holder.rightTv.setVisibility(View.INVISIBLE);
            if (!TextUtils.isEmpty(rybean.projectStatus)){
                holder.topImg.setVisibility(View.VISIBLE);
                // A non-numeric status throws here just as it does in the first-row branch.
                int parseInt = Integer.parseInt(rybean.projectStatus);
                if (rybean.isSelected){
                    holder.bottomIMg.setVisibility(View.VISIBLE);
                    if (parseInt==1){
                        holder.topImg.setImageResource(R.mipmap.wait_pass);
                        holder.stateImg.setImageResource(R.mipmap.wait_pass_selector);
                        holder.textView.setTextColor(Color.parseColor("#FFA62A"));
                        holder.bottomIMg.setImageResource(R.mipmap.wait_pass_sanjiao);
                        holder.leftTv.setBackgroundColor(Color.parseColor("#FDA43A"));
                    }
                    if (parseInt==2){
                        holder.topImg.setImageResource(R.mipmap.wait_change);
                        holder.textView.setTextColor(Color.RED);
                        holder.stateImg.setImageResource(R.mipmap.wait_change_selector);
                        holder.bottomIMg.setImageResource(R.mipmap.wait_changetrangle);
                        holder.leftTv.setBackgroundColor(Color.parseColor("#FF2442"));
                    }
                    if (parseInt==3){
                        holder.topImg.setImageResource(R.mipmap.finish_ico);
                        holder.textView.setTextColor(Color.parseColor("#00CA90"));
                        holder.bottomIMg.setImageResource(R.mipmap.finish);
                        holder.stateImg.setImageResource(R.mipmap.finish_selector);
                        holder.leftTv.setBackgroundColor(Color.parseColor("#00CA90"));
                    }

                }else {
                    // Unlike the first row, unselected rows here still colour the left bar by
                    // status and set the bottom image while it stays invisible; for example,
                    // unselected status 2 gives a "#FF2442" left bar.
                    holder.bottomIMg.setVisibility(View.INVISIBLE);
                    if (parseInt==1){
                        holder.topImg.setVisibility(View.INVISIBLE);
                        holder.textView.setTextColor(Color.parseColor("#EABF15"));
                        holder.stateImg.setImageResource(R.mipmap.wait_pass_default);
                        holder.bottomIMg.setImageResource(R.mipmap.wait_pass_sanjiao);
                        holder.leftTv.setBackgroundColor(Color.parseColor("#FDA43A"));
                    }
                    if (parseInt==2){
                        holder.topImg.setVisibility(View.INVISIBLE);
                        holder.stateImg.setImageResource(R.mipmap.wait_change_default);
                        holder.textView.setTextColor(Color.parseColor("#DD225A"));
                        holder.bottomIMg.setImageResource(R.mipmap.wait_changetrangle);
                        holder.leftTv.setBackgroundColor(Color.parseColor("#FF2442"));
                    }
                    if (parseInt==3){
                        holder.topImg.setImageResource(R.mipmap.pass);
                        holder.textView.setTextColor(Color.parseColor("#48B780"));
                        holder.bottomIMg.setImageResource(R.mipmap.finish);
                        holder.stateImg.setImageResource(R.mipmap.finish_default);
                        holder.leftTv.setBackgroundColor(Color.parseColor("#00CA90"));
                    }
                }
            }else {
                // With no status, the left bar is grey and the text is t7; selection only toggles
                // the top and bottom markers.
                if (rybean.isSelected){
                    holder.bottomIMg.setVisibility(View.VISIBLE);
                    holder.bottomIMg.setImageResource(R.mipmap.wait_towork);
                    holder.topImg.setVisibility(View.VISIBLE);
                    holder.topImg.setImageResource(R.mipmap.unfinish);
                    holder.textView.setTextColor(context.getResources().getColor(R.color.t7));
                    holder.stateImg.setImageResource(R.mipmap.wai_finish_selector);
                    holder.leftTv.setBackgroundColor(Color.parseColor("#BBBBBB"));
                }else {
                    holder.bottomIMg.setVisibility(View.INVISIBLE);
                    holder.topImg.setVisibility(View.INVISIBLE);
                    holder.textView.setTextColor(context.getResources().getColor(R.color.t7));
                    holder.stateImg.setImageResource(R.mipmap.wait_finish_default);
                    holder.leftTv.setBackgroundColor(Color.parseColor("#BBBBBB"));
                }

            }
        }else {
            // Middle rows show both bars: the left one coloured from this row's status, the right
            // one from the next row's.
            holder.leftTv.setVisibility(View.VISIBLE);
            holder.rightTv.setVisibility(View.VISIBLE);
            if (!TextUtils.isEmpty(rybean.projectStatus)){
                holder.topImg.setVisibility(View.VISIBLE);
                int parseInt = Integer.parseInt(rybean.projectStatus);
                if (rybean.isSelected){
                    holder.bottomIMg.setVisibility(View.VISIBLE);
                    if (parseInt==1){
                        holder.topImg.setImageResource(R.mipmap.wait_pass);
                        holder.stateImg.setImageResource(R.mipmap.wait_pass_selector);
                        holder.textView.setTextColor(Color.parseColor("#FFA62A"));
                        holder.bottomIMg.setImageResource(R.mipmap.wait_pass_sanjiao);
                        holder.leftTv.setBackgroundColor(Color.parseColor("#FDA43A"));
                    }
                    if (parseInt==2){
                        holder.topImg.setImageResource(R.mipmap.wait_change);
                        holder.textView.setTextColor(Color.RED);
                        holder.stateImg.setImageResource(R.mipmap.wait_change_selector);
                        holder.bottomIMg.setImageResource(R.mipmap.wait_changetrangle);
                        holder.leftTv.setBackgroundColor(Color.parseColor("#FF2442"));
                    }
                    if (parseInt==3){
                        holder.topImg.setImageResource(R.mipmap.finish_ico);
                        holder.textView.setTextColor(Color.parseColor("#00CA90"));
                        holder.bottomIMg.setImageResource(R.mipmap.finish);
                        holder.stateImg.setImageResource(R.mipmap.finish_selector);
                        holder.leftTv.setBackgroundColor(Color.parseColor("#00CA90"));


                    }

                }else {
                    holder.bottomIMg.setVisibility(View.INVISIBLE);
                    if (parseInt==1){
                        holder.topImg.setVisibility(View.INVISIBLE);
                        holder.textView.setTextColor(Color.parseColor("#EABF15"));
                        holder.stateImg.setImageResource(R.mipmap.wait_pass_default);
                        holder.bottomIMg.setImageResource(R.mipmap.wait_pass_sanjiao);
                        holder.leftTv.setBackgroundColor(Color.parseColor("#FDA43A"));
                    }
                    if (parseInt==2){
                        holder.topImg.setVisibility(View.INVISIBLE);
                        holder.stateImg.setImageResource(R.mipmap.wait_change_default);
                        holder.textView.setTextColor(Color.parseColor("#DD225A"));
                        holder.bottomIMg.setImageResource(R.mipmap.wait_changetrangle);
                        holder.leftTv.setBackgroundColor(Color.parseColor("#FF2442"));
                    }
                    if (parseInt==3){
                        holder.topImg.setImageResource(R.mipmap.pass);
                        holder.textView.setTextColor(Color.parseColor("#48B780"));
                        holder.bottomIMg.setImageResource(R.mipmap.finish);
                        holder.stateImg.setImageResource(R.mipmap.finish_default);
                        holder.leftTv.setBackgroundColor(Color.parseColor("#00CA90"));

                    }
                }
                // position + 1 is always in range because the first and last positions were
                // handled above; for example, position 2 of 5 reads index 3.
                ProjectDetailRybean.ResultValueItem resultValueItem = list.get(position + 1);
                if (!TextUtils.isEmpty(resultValueItem.projectStatus)) {
                    int state = Integer.parseInt(resultValueItem.projectStatus);
                    switch (state) {
                        case 1:
                            holder.rightTv.setBackgroundColor(Color.parseColor("#FDA43A"));
                            break;
                        case 2:
                            holder.rightTv.setBackgroundColor(Color.parseColor("#FF2442"));
                            break;
                        case 3:
                            holder.rightTv.setBackgroundColor(Color.parseColor("#00CA90"));
                            break;
                    }
                } else {
                    holder.rightTv.setBackgroundColor(Color.parseColor("#BBBBBB"));
                }
            }else {
                if (rybean.isSelected){
                    holder.bottomIMg.setVisibility(View.VISIBLE);
                    holder.bottomIMg.setImageResource(R.mipmap.wait_towork);
                    holder.topImg.setVisibility(View.VISIBLE);
                    holder.topImg.setImageResource(R.mipmap.unfinish);
                    holder.textView.setTextColor(context.getResources().getColor(R.color.t7));
                    holder.stateImg.setImageResource(R.mipmap.wai_finish_selector);
                    holder.leftTv.setBackgroundColor(Color.parseColor("#BBBBBB"));
                }else {
                    holder.bottomIMg.setVisibility(View.INVISIBLE);
                    holder.topImg.setVisibility(View.INVISIBLE);
                    holder.textView.setTextColor(context.getResources().getColor(R.color.t7));
                    holder.stateImg.setImageResource(R.mipmap.wait_finish_default);
                    holder.leftTv.setBackgroundColor(Color.parseColor("#BBBBBB"));
                }
                // Read the same way when this row has no status, so a not-started step still gets
                // a coloured right bar if the next step has a status.
                ProjectDetailRybean.ResultValueItem resultValueItem = list.get(position + 1);
                if (!TextUtils.isEmpty(resultValueItem.projectStatus)) {
                    int state = Integer.parseInt(resultValueItem.projectStatus);
                    switch (state) {
                        case 1:
                            holder.rightTv.setBackgroundColor(Color.parseColor("#FDA43A"));
                            break;
                        case 2:
                            holder.rightTv.setBackgroundColor(Color.parseColor("#FF2442"));
                            break;
                        case 3:
                            holder.rightTv.setBackgroundColor(Color.parseColor("#00CA90"));
                            break;
                    }
                } else {
                    holder.rightTv.setBackgroundColor(Color.parseColor("#BBBBBB"));
                }
            }
        }
    }

    /**
     * Reports the live size of the shared list, so RecyclerView only binds indices below it.
     */
    @Override
    public int getItemCount() {
        return list.size();
    }

    /**
     * Looks up the seven child views once per inflated row, so onBindViewHolder can restyle them
     * without repeated findViewById calls.
     */
    public class ViewHolder extends RecyclerView.ViewHolder{
        TextView textView;
        ImageView stateImg,topImg,bottomIMg;
        TextView leftTv,rightTv;
        LinearLayout linearLayout;
        public ViewHolder(View itemView) {
            super(itemView);
            topImg = itemView.findViewById(R.id.item_projectdetailry_topimg);
            stateImg = itemView.findViewById(R.id.item_projectdetailry_state_img);
            bottomIMg = itemView.findViewById(R.id.item_projectdetailry_bottom_img);
            textView = itemView.findViewById(R.id.item_projectdetailry_textview);
            leftTv = itemView.findViewById(R.id.item_projectdetailry_state_left_tv);
            rightTv = itemView.findViewById(R.id.item_projectdetailry_state_right_tv);
            linearLayout = itemView.findViewById(R.id.item_projectdetailry_linear);
        }
    }
    /**
     * Null until setIonClick is called; each tap checks it at that moment, so it can be set or
     * replaced after rows are bound.
     */
    private IonClick ionClick;
    public void setIonClick(IonClick ionClick) {
        this.ionClick = ionClick;
    }

    /**
     * Receives the position captured when the tapped row was last bound.
     */
    public interface IonClick{
        void callBack(int position);
    }
}
