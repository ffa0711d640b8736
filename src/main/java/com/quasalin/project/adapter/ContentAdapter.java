/*
 * Lists items with name, type, price and a count that plus and minus buttons change in place, with
 * a type header shown only where the type differs from the row above. A button click changes num
 * on the shared item and then calls the registered listener, and does nothing when no listener is
 * set. The adapter never calls notifyDataSetChanged itself, so the new count shows only after the
 * listener or owner refreshes the list.
 */
package com.quasalin.project.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.quasalin.project.R;
import com.quasalin.project.bean.MyContent;

import java.util.List;

public class ContentAdapter extends BaseAdapter {

    /**
     * Shared with the caller; the buttons change num on its elements directly.
     */
    private List<MyContent> goosList;
    private Context context;

    public ContentAdapter(List<MyContent> goosList,Context context) {
        this.goosList = goosList;
        this.context = context;
    }

    @Override
    public int getCount() {
        return goosList.size();
    }

    @Override
    public Object getItem(int position) {
        return goosList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final ViewHolder viewHolder;
        if (convertView==null){
            viewHolder = new ViewHolder();
            convertView = LayoutInflater.from(context)
                    .inflate(R.layout.item_select_content,null);
            viewHolder.tvName = (TextView) convertView.findViewById(R.id.tvName);
            viewHolder.tvType = (TextView) convertView.findViewById(R.id.tvType);
            viewHolder.tvPrice = (TextView) convertView.findViewById(R.id.tvPrice);
            viewHolder.tvMinus = (TextView) convertView.findViewById(R.id.tvMinus);
            viewHolder.tvCount = (TextView) convertView.findViewById(R.id.tvCount);
            viewHolder.tvAdd = (TextView) convertView.findViewById(R.id.tvAdd);
            convertView.setTag(viewHolder);
        }else{
            viewHolder = (ViewHolder) convertView.getTag();
        }
        // Prefixing an empty string turns each value, null included, into text.
        viewHolder.tvName.setText(""+goosList.get(position).name);
        viewHolder.tvType.setText(""+goosList.get(position).type);
        viewHolder.tvCount.setText(""+goosList.get(position).num);
        viewHolder.tvPrice.setText(""+goosList.get(position).price);
        viewHolder.tvAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listenAddCount!=null){
                    // The count changes before the callback so the listener reads the new value,
                    // e.g. num 2 becomes 3 and then addCount runs.
                    goosList.get(position).num++;
                    listenAddCount.addCount(v,position);
                }
            }
        });
        viewHolder.tvMinus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listenMinusCount!=null) {
                    // No floor is applied here; the minus button is hidden only when a bind sees
                    // num at 0.
                    goosList.get(position).num--;
                    listenMinusCount.minusCount(v,position);
                }


            }
        });


        // At zero both the count and minus button are hidden, leaving only the add button.
        if (goosList.get(position).num == 0){
            viewHolder.tvCount.setVisibility(View.GONE);
            viewHolder.tvMinus.setVisibility(View.GONE);
        }else{
            viewHolder.tvCount.setVisibility(View.VISIBLE);
            viewHolder.tvMinus.setVisibility(View.VISIBLE);
        }

        // Headers assume items of one type are adjacent: one shows on the first row and wherever
        // the type differs from the previous row, so types A, A, B show headers on rows 0 and 2.
        String type = goosList.get(position).type;
        if (position==0){
            viewHolder.tvType.setVisibility(View.VISIBLE);
        }else {
            String previousType = goosList.get(position-1).type;
            if (type.equals(previousType)){
                viewHolder.tvType.setVisibility(View.GONE);
            }else {
                viewHolder.tvType.setVisibility(View.VISIBLE);
            }
        }

        return convertView;
    }


    /**
     * Set through setAddCount and setMinusCount; while either is null its button does nothing.
     */
    ListenAddCount listenAddCount;
    ListenMinusCount listenMinusCount;



    //添加商品
    public  void setAddCount(ListenAddCount listenAddCount){
        this.listenAddCount = listenAddCount;
    }
    public interface  ListenAddCount{
        void addCount(View v, int position);
    }



    //减少商品
    public  void setMinusCount(ListenMinusCount listenMinusCount){
        this.listenMinusCount = listenMinusCount;

    }
    public interface  ListenMinusCount{
        void minusCount(View v, int position);
    }


    class ViewHolder{
        TextView tvName;
        TextView tvType;
        TextView tvPrice;
        TextView tvMinus;
        TextView tvCount;
        TextView tvAdd;

    }
}
