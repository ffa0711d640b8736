/*
 * Lists project types by name, each row with a delete button that reports its row position to the
 * listener registered through setDelete. The adapter removes nothing itself: the listener's owner
 * must change the list and refresh. Until a listener is set, delete taps do nothing.
 */
package com.quasalin.project.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.quasalin.project.R;
import com.quasalin.project.bean.ProjectTypeListData;

import java.util.List;

/**
 * 工程类型列表，每行可删除
 */
public class ProjectTypeAdapter extends BaseAdapter {
    private List<ProjectTypeListData.ProjectType> projectTypeList;
    private Context context;
    /**
     * Optional and replaceable at any time; it is read when the tap happens, not when the row is
     * bound.
     */
    private ListenDelete listenDelete;

    public ProjectTypeAdapter(List<ProjectTypeListData.ProjectType> projectTypeList, Context context) {
        this.projectTypeList = projectTypeList;
        this.context = context;
    }

    public void setDelete(ListenDelete listenDelete) {
        this.listenDelete = listenDelete;
    }

    @Override
    public int getCount() {
        return projectTypeList.size();
    }

    @Override
    public Object getItem(int position) {
        return projectTypeList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_project_type, null);
            viewHolder = new ViewHolder();
            viewHolder.tvProjectTypeName = (TextView) convertView.findViewById(R.id.tvProjectTypeName);
            viewHolder.tvDelete = (TextView) convertView.findViewById(R.id.tvDelete);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        viewHolder.tvProjectTypeName.setText(projectTypeList.get(position).projectTypeName);
        // A new click listener is attached on every bind so the captured position follows the data
        // now shown in a recycled row.
        viewHolder.tvDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listenDelete != null) {
                    // The position is the index into projectTypeList as of this row's last bind.
                    listenDelete.delete(position);
                }
            }
        });
        return convertView;
    }

    /**
     * Delete callback; receives the row's index in the adapter's list.
     */
    public interface ListenDelete {
        void delete(int position);
    }

    class ViewHolder {
        TextView tvProjectTypeName;
        TextView tvDelete;
    }
}
