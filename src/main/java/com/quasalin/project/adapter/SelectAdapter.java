/*
 * Rows of cart items showing name, price and count, with plus and minus buttons. A tap changes the
 * item's num directly in selectList, then calls the listener registered with selectAdd or
 * selectMinus, passing the tapped view and position. The row's count text is not redrawn here, so
 * the listener's owner has to refresh the views. While no listener is set, the tap does nothing
 * and num stays unchanged.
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

/**
 * 购物车弹窗里的商品：和 ContentAdapter 一样，先改数量再通知监听
 */
public class SelectAdapter extends BaseAdapter {

    private List<MyContent> selectList;
    private Context context;
    /**
     * Package-private and null until registered; the click handlers read them when tapped.
     */
    SelectAddListen selectAddListen;
    SelectMinusListen selectMinusListen;

    public SelectAdapter(List<MyContent> selectList, Context context) {
        this.selectList = selectList;
        this.context = context;
    }

    @Override
    public int getCount() {
        return selectList.size();
    }

    @Override
    public Object getItem(int position) {
        return selectList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_select_content, null);
            viewHolder = new ViewHolder();
            viewHolder.tvName = (TextView) convertView.findViewById(R.id.tvName);
            viewHolder.tvPrice = (TextView) convertView.findViewById(R.id.tvPrice);
            viewHolder.tvMinus = (TextView) convertView.findViewById(R.id.tvMinus);
            viewHolder.tvCount = (TextView) convertView.findViewById(R.id.tvCount);
            viewHolder.tvAdd = (TextView) convertView.findViewById(R.id.tvAdd);
            // The type label is hidden only on new rows; recycled rows come from here, so they
            // already have it hidden.
            convertView.findViewById(R.id.tvType).setVisibility(View.GONE);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        viewHolder.tvName.setText("" + selectList.get(position).name);
        viewHolder.tvPrice.setText("" + selectList.get(position).price);
        // num is numeric (it is incremented below), so joining it to "" makes setText show it as
        // text instead of treating it as a resource id.
        viewHolder.tvCount.setText("" + selectList.get(position).num);
        viewHolder.tvAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (selectAddListen != null) {
                    // The count changes before the listener runs, so the listener sees the new
                    // value, e.g. num 2 becomes 3 and then addListen(v, position) is called.
                    selectList.get(position).num++;
                    selectAddListen.addListen(v, position);
                }
            }
        });
        viewHolder.tvMinus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (selectMinusListen != null) {
                    // No lower bound is applied here: num 0 becomes -1, so holding the count at
                    // zero or removing the item is left to the listener.
                    selectList.get(position).num--;
                    selectMinusListen.minusListen(v, position);
                }
            }
        });
        return convertView;
    }

    //添加商品
    public void selectAdd(SelectAddListen selectAddListen) {
        this.selectAddListen = selectAddListen;
    }

    /**
     * Called with the tapped plus view and the row position after num has already been raised.
     */
    public interface SelectAddListen {
        void addListen(View view, int position);
    }

    //减少商品
    public void selectMinus(SelectMinusListen selectMinusListen) {
        this.selectMinusListen = selectMinusListen;
    }

    public interface SelectMinusListen {
        void minusListen(View view, int position);
    }

    class ViewHolder {
        TextView tvName;
        TextView tvPrice;
        TextView tvMinus;
        TextView tvCount;
        TextView tvAdd;
    }
}
