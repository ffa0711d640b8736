/*
 * Lists the stored user accounts for switching between them. Each row shows the role name
 * converted by MyUtil.myRoleName, the company and the username, plus a fixed rounded placeholder
 * head image and a role icon chosen from the converted name. The row whose username matches the
 * login username saved in MySharedPreferences is highlighted with colour A9, and all other rows
 * use the normal item background.
 */
package com.quasalin.project.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.quasalin.project.R;
import com.quasalin.project.bean.UserData;
import com.quasalin.project.utils.GlideRoundTransform;
import com.quasalin.project.utils.MySharedPreferences;
import com.quasalin.project.utils.MyUtil;

import java.util.ArrayList;

public class SwitchAccountAdapter extends BaseAdapter {

	ArrayList<UserData> userDataList;
	private Context context;

	public SwitchAccountAdapter(ArrayList<UserData> userDataList, Context context) {
		super();
		this.userDataList = userDataList;
		this.context = context;
	}

	@Override
	public int getCount() {
		return userDataList.size();
	}

	@Override
	public Object getItem(int position) {
		return userDataList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		ViewHolder viewHolder = null;
		if (view == null) {
			viewHolder = new ViewHolder();
			view = LayoutInflater.from(context).inflate(R.layout.item_switch,
					null);
			viewHolder.ivhead = (ImageView) view.findViewById(R.id.ivhead);
			viewHolder.tvRole = (TextView) view.findViewById(R.id.tvRole);
			viewHolder.tvUserName = (TextView) view
					.findViewById(R.id.tvUserName);
			viewHolder.tvCompanyName = (TextView) view
					.findViewById(R.id.tvCompanyName);
			viewHolder.ivRole = (ImageView) view.findViewById(R.id.ivRole);
			viewHolder.idItem = (LinearLayout) view.findViewById(R.id.idItem);
			view.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) view.getTag();
		}
		String companyName = userDataList.get(position).companyName;
		String username = userDataList.get(position).username;
		String rolename = userDataList.get(position).rolename;
		// Logs the three values at error level under tag "111" each time a row is bound.
		Log.e("111", "companyName>>>" + companyName);
		Log.e("111", "username>>>" + username);
		Log.e("111", "rolename>>>" + rolename);
		Log.e("111", ">>>>>>>>");
		// rolename is replaced by the converted value, and that value, not the raw one, feeds both
		// the text and MyUtil.setImage below.
		rolename = MyUtil.myRoleName(rolename);
		viewHolder.tvRole.setText(rolename);
		viewHolder.tvCompanyName.setText(companyName);
		viewHolder.tvUserName.setText(username);
		
		// Every row gets the same login_no_head image, centre-cropped and rounded through
		// GlideRoundTransform with 5 as its argument.
		Glide.with(context).load(R.mipmap.login_no_head).centerCrop().transform(new GlideRoundTransform(context, 5)).into(viewHolder.ivhead);
		int mipmap = MyUtil.setImage(rolename);
		Glide.with(context).load(mipmap).into(viewHolder.ivRole);
		
		// The saved login username is read from preferences again on every bind.
		String loginUsername = MySharedPreferences.myLoginDataGet(context).get("username");
		// The else branch resets the background so a recycled view does not keep the highlight of
		// the logged-in row.
		if (username.equals(loginUsername)) {
			viewHolder.idItem.setBackgroundColor(context.getResources().getColor(R.color.A9));
		}else {
			viewHolder.idItem.setBackgroundColor(context.getResources().getColor(R.color.itembackground));
		}
		return view;
	}

	class ViewHolder {

		ImageView ivhead;
		ImageView ivRole;
		TextView tvUserName;
		TextView tvRole;
		TextView tvCompanyName;
		LinearLayout idItem;
	}

}
