/*
 * Edits the ordered list of progress steps for a project and saves it to the server. The caller
 * passes the steps as a serialized list in the Intent, and they are copied into ItemAdapter's
 * static itemList. That list is shared by the adapter, the delete and role-pick callbacks, add,
 * commit and onDestroy. On start the role list is requested, and the role picker is built only
 * when that reply reaches the handler. Commit checks each step and posts the whole list as JSON; a
 * "00" reply sets result code 6 and closes the screen.
 */
package com.quasalin.project.activity.project;

import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.bigkoo.pickerview.OptionsPickerView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.quasalin.project.R;
import com.quasalin.project.base.BaseActivity;
import com.quasalin.project.bean.ProjectDetailRybean;
import com.quasalin.project.bean.RolesBean;
import com.quasalin.project.http.HttpUrl;
import com.quasalin.project.http.MyHttpRequest;
import com.quasalin.project.utils.MyOffKeyboard;
import com.quasalin.project.utils.MySharedPreferences;
import com.quasalin.project.utils.OverridePendingTransitionUtils;
import com.quasalin.project.view.swipery.ItemAdapter;
import com.quasalin.project.view.swipery.SwipeMenuLayout;
import com.quasalin.project.view.swipery.helper.SimpleItemTouchHelperCallback;
import com.squareup.okhttp.FormEncodingBuilder;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves as the adapter's drag-start listener and as the click listener for the add and commit
 * buttons.
 */
public class ProgressSettingNewActivity extends BaseActivity implements
		ItemAdapter.OnStartDragListener, View.OnClickListener {
	private ItemAdapter itemAdapter;
	private RecyclerView recyclerView;
	TextView tvNumber;
	private LinearLayoutManager llm;
	/**
	 * Incoming steps, read only during onCreate; all later edits act on ItemAdapter.itemList
	 * instead.
	 */
	private List<ProjectDetailRybean.ResultValueItem> projectDetailRybeanList;
	private TextView percentTv,addTv,totalTv;
	private TextView commitTv;
	private ItemTouchHelper mItemTouchHelper;
	private OptionsPickerView pvNoLinkOptions;
	/**
	 * Role names in the same order as resultValueList, so a picker index is also an index into
	 * resultValueList.
	 */
	ArrayList<String> positionList;
	private boolean mShouldScroll;
	private int mToPosition;
	List<RolesBean.ResultValue> resultValueList;
	private String projectType,projectId,stepId,userId;
	private int stepCount=0;
	/**
	 * Index of the step whose role is being chosen; chooseBack sets it and the picker's select
	 * callback reads it.
	 */
	private int position;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_progressnewsetting);
		Intent intent = this.getIntent();
		if (intent != null) {
			projectDetailRybeanList = (ArrayList<ProjectDetailRybean.ResultValueItem>) intent
					.getSerializableExtra("projectDetailRybeanList");
			projectId = intent.getStringExtra("projectId");
			stepId = intent.getStringExtra("stepId");
			projectType = intent.getStringExtra("projectType");
			// initView must run before the adapter callbacks and totals below, because they write
			// to totalTv and percentTv.
			initView();
			initOnclick();
			// The role request is asynchronous; its reply comes back through handler with what 1.
			initHtttpData();
			recyclerView = (RecyclerView) findViewById(R.id.cardList);
			assert recyclerView != null;
			recyclerView.setHasFixedSize(true);
			llm = new LinearLayoutManager(this);
			recyclerView.setNestedScrollingEnabled(false);
			llm.setOrientation(LinearLayoutManager.VERTICAL);
			// 设置布局管理器
			recyclerView.setLayoutManager(llm);
			// itemList is static and only appended to here, so it relies on onDestroy clearing it
			// before the screen is opened again.
			for (int i = 0; i < projectDetailRybeanList.size(); i++) {
				ItemAdapter.itemList.add(projectDetailRybeanList.get(i));
			}
			itemAdapter = new ItemAdapter(this, this);
			itemAdapter.setIcallRemoveListItem(new ItemAdapter.IcallRemoveListItem() {
				@Override
				public void callRemoveListItem(int position, SwipeMenuLayout contentView) {
					contentView.quickClose();
					// The last remaining step cannot be removed: with one item left, only the
					// count is refreshed and a toast is shown.
					if(ItemAdapter.itemList.size()!=1) {
						ItemAdapter.itemList.remove(position);
						itemAdapter.notifyDataSetChanged();
						totalTv.setText("共" + ItemAdapter.itemList.size()+"步");
					}else {
						totalTv.setText("共" + ItemAdapter.itemList.size()+"步");
						Toast.makeText(ProgressSettingNewActivity.this,"再删就没有了哦！",Toast.LENGTH_SHORT).show();
					}
					for(int i = 0;i<ItemAdapter.itemList.size();i++){
						ProjectDetailRybean.ResultValueItem progressSettingBean = ItemAdapter.itemList.get(i);
						if(!TextUtils.isEmpty(progressSettingBean.stepName)){
							Log.i("TAG",progressSettingBean.stepName);
						}else{
							Log.i("TAG","新加的数据");
						}
					}
				}
			});
			itemAdapter.setOnIchooseCallBack(new ItemAdapter.IchooseCallBack() {
				@Override
				public void chooseBack(int position) {
					// Kept so the picker callback knows which step receives the chosen role.
					ProgressSettingNewActivity.this.position = position;
					MyOffKeyboard.offKeyboard(ProgressSettingNewActivity.this);
					// The picker stays null until the roles reply arrives, so a tap before then
					// only hides the keyboard.
					if (pvNoLinkOptions != null) {
						pvNoLinkOptions.show();
					}
				}
			});
			recyclerView.setAdapter(itemAdapter);
			totalTv.setText("共" + ItemAdapter.itemList.size()+"步");
			// Only the whole part of each incoming percent is summed, so "33.5" and "66.5" display
			// as 99; a null or non-numeric value makes parseDouble throw.
			int totalPercent = 0;
			for(int i=0;i<projectDetailRybeanList.size();i++){
				String percent = projectDetailRybeanList.get(i).stepPercent;
				int wholePercent = (int)Double.parseDouble(percent);
				totalPercent+=wholePercent;
			}
			percentTv.setText(""+totalPercent);

			// The helper lets rows be dragged to reorder them, and onStartDrag hands it the row to
			// move.
			ItemTouchHelper.Callback callback = new SimpleItemTouchHelperCallback(
					itemAdapter,this);
			mItemTouchHelper = new ItemTouchHelper(callback);
			mItemTouchHelper.attachToRecyclerView(recyclerView);
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Empties the shared static list so the next instance does not see this screen's steps.
		ItemAdapter.itemList.clear();
	}

	@Override
	public void initView() {
		addTv = (TextView) findViewById(R.id.activity_progressnew_add);
		percentTv = (TextView) findViewById(R.id.activity_progressnew_percent);
		totalTv = (TextView) findViewById(R.id.activity_progressnew_total);
		commitTv = (TextView) findViewById(R.id.acivity_projectdetail_commit);

	}

	@Override
	public void initOnclick() {
		addTv.setOnClickListener(this);
		commitTv.setOnClickListener(this);
	}

	@Override
	public void initHtttpData() {
		String url = HttpUrl.port+"/user/roles";
		new MyHttpRequest().myHttpGet(url,getSupportFragmentManager(),false,this,handler,1);
	}

	private void initNoLinkOptionsPicker() {// 条件选择器初始化
		pvNoLinkOptions = new OptionsPickerView.Builder(this, new OptionsPickerView.OnOptionsSelectListener() {
			@Override
			public void onOptionsSelect(int options1, int options2, int options3, View v) {
				// options1 indexes resultValueList directly, because positionList was built from
				// it in the same order.
				ItemAdapter.itemList.get(position).sysRoleId=resultValueList.get(options1).sysRoleId;
				itemAdapter.notifyDataSetChanged();
			}
		})
				.setSelectOptions(0)//设置默认选中位置
				.setOutSideCancelable(false)
				.build();
		positionList = new ArrayList<>();
		for(RolesBean.ResultValue resultValue:resultValueList){
			positionList.add(resultValue.name);
		}
		pvNoLinkOptions.setPicker(positionList);
	}

	@Override
	public void onStartDrag(RecyclerView.ViewHolder viewHolder) {
		mItemTouchHelper.startDrag(viewHolder);
	}

	/**
	 * Truncates after scaling by screen density, so 8 dp at density 2.0 gives 16 px, and 3 dp at
	 * 1.5 gives 4.
	 */
	public static int dpToPx(int dp) {
		return (int) (dp * Resources.getSystem().getDisplayMetrics().density);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()){
			case R.id.acivity_projectdetail_commit:
				commit();
				break;
			case R.id.activity_progressnew_add:
				addItem();
				break;
		}
	}

	private void commit() {
		int total = 0;
		// Stops at the first step with no name or no role, shows a toast and sends nothing.
		for (int i=0;i<ItemAdapter.itemList.size();i++){
			ProjectDetailRybean.ResultValueItem resultValueItem = ItemAdapter.itemList.get(i);
			String percent = resultValueItem.stepPercent;
			if(TextUtils.isEmpty(resultValueItem.stepName)){
				Toast.makeText(this,"请设置步骤名称",Toast.LENGTH_SHORT).show();
				return;
			}
			if(TextUtils.isEmpty(resultValueItem.sysRoleId)){
				Toast.makeText(this,"请选择角色",Toast.LENGTH_SHORT).show();
				return;
			}
			// Decimal percentages are truncated, so "33.5", "33.5" and "33" sum to 99, not
			// 100, and are rejected. An empty or non-numeric value is rejected with the same message.
			try {
				if(percent.contains(".")){
					int per = (int)Double.parseDouble(percent);
					total+=per;
				}else{
					int parseInt = Integer.parseInt(percent);
					total+=parseInt;
				}
			} catch (NumberFormatException e) {
				Toast.makeText(this,"请将进度总和调整至100%",Toast.LENGTH_SHORT).show();
				return;
			}
		}
		// percentTv shows the computed total in both branches, so the user sees how far the sum is
		// from 100.
		if(total!=100){
			percentTv.setText("" + total);
			Toast.makeText(this,"请将进度总和调整至100%",Toast.LENGTH_SHORT).show();
		}else {
			percentTv.setText("" + total);
			String url = HttpUrl.port+"/project/projectStep/"+projectId;
			// userId comes from the login data stored in shared preferences.
			userId = MySharedPreferences.myLoginDataGet(this).get("userid");
			JSONArray jsonArray = new JSONArray();
			for(int i = 0;i<ItemAdapter.itemList.size();i++){
				ProjectDetailRybean.ResultValueItem resultValueItem = ItemAdapter.itemList.get(i);
				JSONObject jsonObject = new JSONObject();
				try {
					jsonObject.put("projectInfoId",projectId);
					jsonObject.put("sysRoleId",resultValueItem.sysRoleId);
					jsonObject.put("stepName",resultValueItem.stepName);
					jsonObject.put("projectType",projectType);
					// stepOrder is the list index starting at 0, so the order left by dragging
					// becomes the saved order.
					jsonObject.put("stepOrder",""+i);
					Log.i("TEST",""+i);
					// The raw percent string is sent, not the truncated value used for the check.
					jsonObject.put("stepPercent",resultValueItem.stepPercent);
					jsonObject.put("createUserId",""+userId);
					jsonObject.put("status","1");
					jsonArray.put(jsonObject);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			Log.i("TAG",jsonArray.toString()+"<><><><><><><><><><><><><>");
			FormEncodingBuilder formEncodingBuilder = new FormEncodingBuilder();
			// The whole array travels as one form field holding its JSON text.
			formEncodingBuilder.add("projectStepList", jsonArray.toString());
			// The server's reply comes back through handler with what 3.
			new MyHttpRequest().myHttpPost(url,formEncodingBuilder,getSupportFragmentManager(),false,this,handler,3);
		}
	}

	private void addItem() {
		// ResultValueItem is an inner class, so it needs an outer ProjectDetailRybean instance to
		// be created.
		ProjectDetailRybean.ResultValueItem item = new ProjectDetailRybean().new ResultValueItem();
		// A new step starts at 0 percent, so adding it leaves the total unchanged.
		item.stepPercent = "0";
		// stepCount ends as the old size plus one, so the new item goes in at index size, which is the
		// end of the list.
		stepCount = ItemAdapter.itemList.size();
		stepCount++;
		itemAdapter.addItem(stepCount-1,item);
		totalTv.setText("共" + ItemAdapter.itemList.size()+"步");
		smoothMoveToPosition(recyclerView, stepCount-1);
	}

	/**
	 * Scrolls so that position ends up visible, handling three cases against the first and last
	 * children currently laid out.
	 */
	private void smoothMoveToPosition(RecyclerView mRecyclerView, int position) {
		// 第一个可见位置
		int firstItem = mRecyclerView.getChildLayoutPosition(mRecyclerView.getChildAt(0));
		// 最后一个可见位置
		int lastItem = mRecyclerView.getChildLayoutPosition(mRecyclerView
				.getChildAt(mRecyclerView.getChildCount() - 1));
		if (position < firstItem) {
			// 第一种可能:跳转位置在第一个可见位置之前
			mRecyclerView.smoothScrollToPosition(position);
		} else if (position <= lastItem) {
			// 第二种可能:跳转位置在第一个可见位置之后
			int movePosition = position - firstItem;
			// movePosition is the offset among attached children, e.g. firstItem 3 and position 5
			// give child 2, and scrolling by its top brings it to the top edge.
			if (movePosition >= 0 && movePosition < mRecyclerView.getChildCount()) {
				int top = mRecyclerView.getChildAt(movePosition).getTop();
				mRecyclerView.smoothScrollBy(0, top);
			}
		} else {
			// 第三种可能:跳转位置在最后可见项之后
			mRecyclerView.smoothScrollToPosition(position);
			// Records the target and sets a flag when the target lies past the last visible item.
			mToPosition = position;
			mShouldScroll = true;
		}
	}

	//此处用于接收网络请求返回的数据
	private Handler handler = new Handler(new Handler.Callback() {

		@Override
		public boolean handleMessage(Message msg) {
			String result;
			String jsonStr;
			Type type;
			Gson gson;
			// Message codes: 1 is the roles reply, 3 is the save reply, and 400 is a failed
			// request.
			switch (msg.what) {
				case 3:
					result = (String) msg.obj;
					Log.i("TAG", ">>>" + result);
					try {
						JSONObject jsonObject = new JSONObject(result);
						// Any resultCode other than "00" leaves the screen open with no message.
						if(jsonObject.getString("resultCode").equals("00")){
							Intent intent = new Intent();
							// Result code 6 tells the caller that the steps were saved.
							setResult(6, intent);
							Toast.makeText(ProgressSettingNewActivity.this,"保存成功",Toast.LENGTH_SHORT).show();
							OverridePendingTransitionUtils.outAnim(ProgressSettingNewActivity.this);
							finish();
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
					break;
				case 1:
					jsonStr=(String) msg.obj;
					gson = new Gson();
					type = new TypeToken<RolesBean>(){}.getType();
					RolesBean rolesBean = gson.fromJson(jsonStr,type);
					// The picker is built only on a "00" reply; otherwise it stays null and role
					// choice does nothing.
					if(rolesBean.resultCode.equals("00")){
						resultValueList = rolesBean.resultValue;
						initNoLinkOptionsPicker();
					}
					break;
				case 400:
					Toast.makeText(ProgressSettingNewActivity.this,"数据请求失败",Toast.LENGTH_SHORT).show();
					break;
			}
			// Returning false lets the Handler's own handleMessage run after this callback.
			return false;
		}
	});
}
