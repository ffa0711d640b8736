/*
 * Binds contact rows showing an index letter, the real name, a head icon picked by role and a
 * status marker. Each row's letter is the uppercased first letter of the pinyin of its realName.
 * That letter is shown only on the first row or where it differs from the previous row's letter,
 * so each letter heads a single group only if the list is already ordered by that letter.
 */
package com.quasalin.project.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.quasalin.project.R;
import com.quasalin.project.bean.Addressbook;
import com.quasalin.project.utils.MyUtil;
import com.quasalin.project.utils.PinYinUtils;
import com.orhanobut.logger.Logger;

import java.util.List;

/**
 * 字母索引选择条目的适配器
 */
public class IndexAdapter extends BaseAdapter {
    private Context context;
    /**
     * Held by reference; getView reads both the bound position and the one before it, so both must
     * be valid indexes into this list.
     */
    private List<Addressbook.ResultValue> addressbook;

    public IndexAdapter(Context context, List<Addressbook.ResultValue> addressbook) {
        Logger.t("111").d("进入到适配器IndexAdapter");
        this.context = context;
        this.addressbook = addressbook;
    }

    /**
     * 返回条目总数
     */
    @Override
    public int getCount() {
        return addressbook.size();
    }

    /**
     * 不提供条目对象，返回null
     */
    @Override
    public Object getItem(int position) {
        return null;
    }

    /**
     * 返回条目id
     */
    @Override
    public long getItemId(int position) {
        return 0;
    }

    /**
     * 更新listview 刷新  每一个条目对应的view 对象
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder viewHolder;
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.item_main, null);
            viewHolder = new ViewHolder();
            viewHolder.tvWord = (TextView) convertView.findViewById(R.id.tvWord);
            viewHolder.tvName = (TextView) convertView.findViewById(R.id.tvName);
            viewHolder.ivhead = (ImageView) convertView.findViewById(R.id.ivhead);
            viewHolder.ivIsLogin = (ImageView) convertView.findViewById(R.id.ivIsLogin);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        // realName must be non-null and non-empty here, since its first character is taken below
        // to build the index letter.
        String sysUserIdStr = addressbook.get(position).sysUserId;
        String realNameStr = addressbook.get(position).realName;
        String usernameStr = addressbook.get(position).username;
        String sysRoleNameStr = addressbook.get(position).sysRoleName;
        final String locked = addressbook.get(position).locked;
        Logger.t("666").d("sysUserIdStr>>>" + sysUserIdStr + "..."+"locked..." + locked+"..."+"usernameStr..."+usernameStr+"..."+"realNameStr..."+realNameStr);
        // "1" hides the marker, any other non-empty value shows it, and null or empty shows it as a
        // new row does.
        if (!TextUtils.isEmpty(locked)) {
            if (locked.equals("1")) {
                viewHolder.ivIsLogin.setVisibility(View.GONE);
            } else {
                viewHolder.ivIsLogin.setVisibility(View.VISIBLE);
            }
        } else {
            viewHolder.ivIsLogin.setVisibility(View.VISIBLE);
        }
        String word;
        // A realName whose first character is 翟 takes its letter from the pinyin of 帝 instead of
        // its own; every other name takes the first letter of its own full pinyin.
        if (realNameStr.substring(0, 1).equals("翟")) {
            word = PinYinUtils.getPinYin("帝").substring(0, 1);
        } else {
            word = PinYinUtils.getPinYin(realNameStr).substring(0, 1);
        }
        // Uppercased so that the header and the comparison with the previous row match whatever
        // case PinYinUtils returns.
        String wordStr = word.toUpperCase();
        viewHolder.tvWord.setText(wordStr);
        viewHolder.tvName.setText(realNameStr);
        // The head image is the resource id that MyUtil.setImage returns for the role name, loaded
        // through Glide.
        int mipmap = MyUtil.setImage(sysRoleNameStr);
        Glide.with(context).load(mipmap).into(viewHolder.ivhead);

        if (position == 0) {
            viewHolder.tvWord.setVisibility(View.VISIBLE); //显示当前条目的字母
        } else {

            // The previous row's letter is derived by the same rule, including the 翟 case, so the
            // two compare like for like. For example, names reading Li, Liu and Wang show the
            // headers L, none and W.
            String preWord = addressbook.get(position - 1).realName;
            String preWordStr;
            if (preWord.substring(0, 1).equals("翟")) {
                preWordStr = PinYinUtils.getPinYin("帝").substring(0, 1);
            } else {
                preWordStr = PinYinUtils.getPinYin(preWord).substring(0, 1);
            }
            String preWordStrDa = preWordStr.toUpperCase();
            if (wordStr.equals(preWordStrDa)) {
                viewHolder.tvWord.setVisibility(View.GONE); //隐藏当前条目的字母  a>a  a隐藏  c>c
            } else {
                viewHolder.tvWord.setVisibility(View.VISIBLE);
            }
        }
        return convertView;
    }


    /**
     * Row views cached in the inflated view's tag so that recycled rows skip findViewById.
     */
    static class ViewHolder {
        TextView tvWord, tvName,tvUsername;
        ImageView ivhead;
        ImageView ivIsLogin;
    }
}
