/*
 * Binds a list of project-type choices to rows that each show the entry's projectTypeName, reusing
 * row views through a ViewHolder stored as the view's tag.
 */
package com.quasalin.project.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.quasalin.project.R;
import com.quasalin.project.activity.mine.AvaData;

import java.util.List;

public class AddNewProjectAdapter extends BaseAdapter {

    private Context context;
    /**
     * Held by reference, so caller changes to the list show after notifyDataSetChanged.
     */
    private List<AvaData.ProjectChooseBean> projectChooseBeanli;

    public AddNewProjectAdapter(Context context,List<AvaData.ProjectChooseBean> projectChooseBeanli) {
        this.context = context;
        this.projectChooseBeanli = projectChooseBeanli;

    }

    @Override
    public int getCount() {
        return projectChooseBeanli.size();
    }

    @Override
    public AvaData.ProjectChooseBean getItem(int position) {
        return projectChooseBeanli.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids shift when the list changes.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if (convertView==null){
            // Only newly inflated rows get a holder; recycled rows read theirs back from the tag.
            convertView = View.inflate(context, R.layout.add_project_layout,null);
            viewHolder = new ViewHolder();
            viewHolder.name= (TextView) convertView.findViewById(R.id.item_projectchoose_tv);
            convertView.setTag(viewHolder);
        }else{
            viewHolder = (ViewHolder) convertView.getTag();
        }
        AvaData.ProjectChooseBean projectChooseBean = projectChooseBeanli.get(position);
        viewHolder.name.setText(projectChooseBean.projectTypeName);
        return convertView;
    }

    class ViewHolder{
        TextView name;

    }
}
