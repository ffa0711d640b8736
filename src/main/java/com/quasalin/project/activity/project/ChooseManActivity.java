/*
 * Shows the users of one role for a shop, loaded as JSON into an indexed list, and hands the
 * tapped user back to the caller under a result code chosen by role. The intent extra "type" picks
 * the request URL, the title and the result code, so it must be read before any selection. Replies
 * reach the UI through the shared handler: message 3 carries the JSON text to parse, 400 reports a
 * failure. The side letter index scrolls to the first name whose pinyin starts with that letter,
 * and a bottom popup lets the user return an empty choice or leave.
 */
package com.quasalin.project.activity.project;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.quasalin.project.R;
import com.quasalin.project.activity.communication.AddEmployeeActivity;
import com.quasalin.project.adapter.IndexAdapter;
import com.quasalin.project.base.BaseActivity;
import com.quasalin.project.bean.Addressbook;
import com.quasalin.project.http.HttpUrl;
import com.quasalin.project.http.MyHttpRequest;
import com.quasalin.project.utils.MySharedPreferences;
import com.quasalin.project.utils.OverridePendingTransitionUtils;
import com.quasalin.project.utils.PinYinUtils;
import com.quasalin.project.utils.PopupWindowUtils.CommonPopupWindow;
import com.quasalin.project.view.IndexView;
import com.orhanobut.logger.Logger;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

/**
 * The activity is the click listener for the three popup buttons, all dispatched in onClick below.
 */
public class ChooseManActivity extends BaseActivity implements CommonPopupWindow.ViewInterface, View.OnClickListener {
    IndexAdapter adapter;
    private ImageView ivAdd;
    private ListView lvMain;
    private TextView tvWord;
    private IndexView ivWords;
    private SmartRefreshLayout refreshLayout;
    private EditText etSeek;
    private TextView clear;
    private TextView title;
    /**
     * Each successful reply replaces this list and builds a new adapter from it, so list
     * positions, item clicks and the index lookup all refer to the same objects.
     */
    List<Addressbook.ResultValue> resultValueList = new ArrayList<>();
    private String type;
    private CommonPopupWindow popupWindow;
    /**
     * Stays empty until httpAddressbookList matches a role, and pull-to-refresh reuses it, so a
     * refresh after a search reloads the role list rather than the search.
     */
    String url = "";
    private String customerShopId;
    private String shopname;


    //收到消息1后将提示字母隐藏起来，消息3处理人员列表数据
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    tvWord.setVisibility(View.GONE);// 1秒后隐藏掉字母视图
                    break;
                case 3://请求成功
                    String jsonStr = (String) msg.obj;

                    refreshLayout.finishRefresh();//下拉刷新关闭
                    Logger.t("111").d("jsonStr" + jsonStr);
                    Gson gson = new Gson();
                    // The anonymous TypeToken subclass keeps the generic type for Gson to
                    // deserialize into.
                    Type types = new TypeToken<Addressbook>() {
                    }.getType();
                    Addressbook addressbook = gson.fromJson(jsonStr, types);
                    // Only result code "00" replaces the list; any other code leaves the previous
                    // list and adapter on screen.
                    if (addressbook.resultCode.equals("00")) {
                        resultValueList = addressbook.resultValue;
                        adapter = new IndexAdapter(ChooseManActivity.this, resultValueList);
                        lvMain.setAdapter(adapter);
                    }
                    break;
                case 400:
                    refreshLayout.finishRefresh();//下拉刷新关闭
                    Toast.makeText(ChooseManActivity.this, "数据请求失败", Toast.LENGTH_SHORT).show();
                    break;
            }
        }
    };

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_choose_man);

        // Views must be found before listeners attach to them, and the popup must exist before
        // clear can show it; the request comes last because it also sets the title.
        initView();
        myOnclick();
        iniDialogBottom();
        httpAddressbookList();
    }

    private void iniDialogBottom() {
        View v = View.inflate(this, R.layout.layout_clear, null);
        popupWindow = new CommonPopupWindow.Builder(this).setView(v)
                .setWidthAndHeight(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
                .setAnimationStyle(R.style.pop_bottom_top)
                .setViewOnclickListener(this)
                .setOutsideTouchable(true)
                .create();
        v.findViewById(R.id.layout_commit_sure).setOnClickListener(this);//确定
        v.findViewById(R.id.layout_commit_no).setOnClickListener(this);//取消
        v.findViewById(R.id.layout_commit_cancle).setOnClickListener(this);//取消

        // Because the popup is outside-touchable, it can close without a button, so the window
        // alpha is restored here rather than in each button handler.
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                backgroundAlpha(ChooseManActivity.this, 1f);
            }
        });
    }

    /**
     * 设置添加屏幕的背景透明度
     *
     * @param bgAlpha
     */
    public void backgroundAlpha(Activity context, float bgAlpha) {
        // Lowering alpha fades the whole activity window; 0.5 while the popup is up, back to 1 on
        // dismiss.
        WindowManager.LayoutParams lp = context.getWindow().getAttributes();
        lp.alpha = bgAlpha; // 0.0-1.0
        context.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        context.getWindow().setAttributes(lp);
    }

    private void myOnclick() {
        clear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                popupWindow.showAtLocation(clear, Gravity.BOTTOM, 0, 0);
                backgroundAlpha(ChooseManActivity.this, 0.5f);
            }
        });

        ivWords.setOnIndexChangeListener(new IndexView.OnIndexChangeListener() {
            @Override
            public void onIndexChange(String word) {

                updateWord(word);//更新ListView显示的文字
                updateListView(word);//定位ListView的显示

            }
        });

        //添加
        ivAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(ChooseManActivity.this, AddEmployeeActivity.class);
                intent.putExtra("type", type);
                intent.putExtra("customerShopId", customerShopId);
                intent.putExtra("shopname", shopname);
                // Request code 1; onActivityResult reloads when the returned result code is 1 and
                // data is present, without checking this request code.
                startActivityForResult(intent, 1);
            }
        });

        //选择人员并返回
        lvMain.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {

                // Position i indexes resultValueList directly, which holds because the adapter is
                // built from that same list.
                String sysRoleNameStr = resultValueList.get(i).sysRoleName;
                String sysUserIdStr = resultValueList.get(i).sysUserId;
                String realNameStr = resultValueList.get(i).realName;

                Intent intent = new Intent();
                intent.putExtra("sysRoleName", sysRoleNameStr);
                intent.putExtra("sysUserIdStr", sysUserIdStr);
                intent.putExtra("realNameStr", realNameStr);

                // Result codes 2 to 5 tell the caller which role was chosen; a type matching none
                // of the four labels sets no result before finishing.
                if (type.equals("销售")) {
                    setResult(2, intent); //返回销售
                } else if (type.equals("设计")) {
                    setResult(3, intent); //返回设计
                } else if (type.equals("施工队长")) {
                    setResult(4, intent); //返回施工队长
                } else if (type.equals("监理")) {
                    setResult(5, intent); //返回监理
                }

                finish();
                OverridePendingTransitionUtils.outAnim(ChooseManActivity.this);

            }
        });

        //下拉刷新
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshlayout) {

                new MyHttpRequest().myHttpGet(url, null, false, ChooseManActivity.this, handler, 3);

            }
        });

        //搜索
        etSeek.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View view, int i, KeyEvent keyEvent) {

                // Only the Enter key-down with non-blank text starts a search and consumes the
                // event; every other key returns false so the field still handles typing.
                if ((i == KeyEvent.KEYCODE_ENTER) && (keyEvent.getAction() == KeyEvent.ACTION_DOWN)
                        && !TextUtils.isEmpty(etSeek.getText().toString().trim())) {
                    String data = etSeek.getText().toString().trim();
                    // Search replies use the same message 3, so they replace the list exactly as a
                    // role load does.
                    httpAddressbookSeek(data);
                    return true;
                }
                return false;//其他没响应
            }

        });

    }

    /**
     * 更新中间TextView的文字
     *
     * @param word
     */
    private void updateWord(String word) {
        tvWord.setVisibility(View.VISIBLE);
        tvWord.setText("" + word);
        // Only a pending message 1 is cleared, so a queued list reply (3 or 400) is kept.
        // Repeated index changes therefore restart the 1-second hide timer.
        handler.removeMessages(1); // 清除之前的消息
        handler.sendEmptyMessageDelayed(1, 1000);
    }

    /**
     * 更新listView的显示
     *
     * @param word
     */
    private void updateListView(String word) {
        // A linear scan that stops at the first match: for index letter "W", the first name whose
        // pinyin begins with w becomes the top row; with no match the list position is left
        // unchanged.
        for (int i = 0; i < resultValueList.size(); i++) {

            String userName = resultValueList.get(i).realName;
            Logger.t("111").d("userName>>>" + userName);
            // The first pinyin letter is uppercased so it compares equal to the uppercase index
            // letters.
            String listWord = PinYinUtils.getPinYin(userName).substring(0, 1);
            String listWordStr = listWord.toUpperCase();

            if (word.equals(listWordStr)) {
                lvMain.setSelection(i);
                break;
            }

        }
    }

    @Override
    public void initView() {
        ivAdd = (ImageView) findViewById(R.id.ivAdd);
        lvMain = (ListView) findViewById(R.id.lvMain);
        tvWord = (TextView) findViewById(R.id.tvWord);
        ivWords = (IndexView) findViewById(R.id.ivWords);
        refreshLayout = (SmartRefreshLayout) findViewById(R.id.refreshLayout);
        etSeek = (EditText) findViewById(R.id.etSeek);
        clear = (TextView) findViewById(R.id.clear);
        title = (TextView) findViewById(R.id.activity_choose_man_title);
    }

    @Override
    public void initOnclick() {

    }

    @Override
    public void initHtttpData() {

    }

    /**
     * Also called after an employee is added, re-reading the same launch intent, so the reload
     * repeats the original role query.
     */
    private void httpAddressbookList() {
        Intent intent = getIntent();
        if (intent != null) {
            type = intent.getStringExtra("type");
            customerShopId = intent.getStringExtra("customerShopId");
            shopname = intent.getStringExtra("shopname");
            if (type.equals("销售")) {
                // Each role label maps to a roleType query value: sale, designer, teamLeader or
                // supervision, all scoped to the shop id from the intent.
                url = HttpUrl.port + "/user/getallkindsroleuserlist?customerShopId=" + customerShopId + "&roleType=sale";
                title.setText("选择销售");
            } else if (type.equals("设计")) {
                title.setText("选择设计");
                url = HttpUrl.port + "/user/getallkindsroleuserlist?customerShopId=" + customerShopId + "&roleType=designer";
            } else if (type.equals("施工队长")) {
                title.setText("选择施工队长");
                url = HttpUrl.port + "/user/getallkindsroleuserlist?customerShopId=" + customerShopId + "&roleType=teamLeader";
            } else if (type.equals("监理")) {
                title.setText("选择监理");
                url = HttpUrl.port + "/user/getallkindsroleuserlist?customerShopId=" + customerShopId + "&roleType=supervision";
            }

            Logger.t("999").d("url>>>" + url);
            // The request is given the handler and what-code 3, the code the handler parses as a
            // reply.
            new MyHttpRequest().myHttpGet(url, getSupportFragmentManager(), false, this, handler, 3);

        }

    }

    private void httpAddressbookSeek(String data) {
        // Search is scoped by the customerId stored at login, not by the shop id, and goes to a
        // different endpoint with an empty sysRoleId.
        String customerId = MySharedPreferences.myLoginDataGet(ChooseManActivity.this).get("customerId");
        // Uri.encode escapes the typed text so spaces, ampersands and non-ASCII characters stay
        // inside the searchContent parameter.
        String seekurl = HttpUrl.port + HttpUrl.addressbook + "?customerId=" + customerId + "&searchContent="
                + Uri.encode(data) + "&sysRoleId=";
        new MyHttpRequest().myHttpGet(seekurl, null, false, this, handler, 3);
    }

    @Override
    public void getChildView(View view, int layoutResId) {

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // Returns the role's usual result code with all three extras empty, which the caller
            // receives as a cleared selection.
            case R.id.layout_commit_sure://确定==不选
                Intent intent = new Intent();
                intent.putExtra("sysRoleName", "");
                intent.putExtra("sysUserIdStr", "");
                intent.putExtra("realNameStr", "");

                if (type.equals("销售")) {
                    setResult(2, intent); //返回销售
                } else if (type.equals("设计")) {
                    setResult(3, intent); //返回设计
                } else if (type.equals("施工队长")) {
                    setResult(4, intent); //返回施工队长
                } else if (type.equals("监理")) {
                    setResult(5, intent); //返回监理
                }

                finish();
                OverridePendingTransitionUtils.outAnim(ChooseManActivity.this);

                break;
            case R.id.layout_commit_no://取消
                // Only closes the popup; the activity stays open for another pick.
                if (popupWindow.isShowing()) {
                    popupWindow.dismiss();
                }
                break;
            case R.id.layout_commit_cancle://取消
                // Closes the popup and the activity together without setting a result, and does
                // nothing if the popup is not showing.
                if (popupWindow.isShowing()) {
                    popupWindow.dismiss();
                    finish();
                }
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Result code 1 with data from AddEmployeeActivity means a user was added, so the role
        // list is fetched again to include them.
        if (data != null && resultCode == 1) { //add
            httpAddressbookList();
        }

    }
}
