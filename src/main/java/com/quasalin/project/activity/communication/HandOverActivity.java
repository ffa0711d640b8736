/*
 * Lets the user pick the colleague who will receive another employee's work, from a contact list
 * filtered by the role and shop passed in the intent. The list is fetched on start, on
 * pull-to-refresh and on search submit. Every reply reaches handler as what 3, which removes the
 * handing-over employee and rebuilds the adapter. Tapping a row returns that row's sysUserId with
 * result code 1 and closes the screen. An alphabet index scrolls to the first name with a matching
 * pinyin initial and briefly shows the letter.
 */
package com.quasalin.project.activity.communication;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.quasalin.project.R;
import com.quasalin.project.adapter.IndexAdapter;
import com.quasalin.project.base.BaseActivity;
import com.quasalin.project.bean.Addressbook;
import com.quasalin.project.http.HttpUrl;
import com.quasalin.project.http.MyHttpRequest;
import com.quasalin.project.utils.MySharedPreferences;
import com.quasalin.project.utils.PinYinUtils;
import com.quasalin.project.view.IndexView;
import com.orhanobut.logger.Logger;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class HandOverActivity extends BaseActivity {

    private ImageView ivAdd;
    private ListView lvMain;
    private TextView tvWord;
    IndexAdapter adapter;
    /**
     * Backs the adapter and is indexed by position in item clicks and index jumps; it is replaced
     * by each list reply.
     */
    List<Addressbook.ResultValue> resultValueList = new ArrayList<>();
    private IndexView ivWords;
    /**
     * Holds the last unfiltered list URL, which pull-to-refresh reuses. Searches don't store their
     * URL, so a refresh after a search brings back the full list.
     */
    String url="";
    private EditText etSeek;
    private SmartRefreshLayout refreshLayout;
    private TextView tvCancel;
    /**
     * Id of the employee whose work is being handed over; rows with this id are removed from each
     * reply.
     */
    String sysUserIdStr="";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_hand_over);

        initView();
        initOnclick();
        initHtttpData();
    }


    @Override
    public void initView() {
        tvCancel=(TextView)findViewById(R.id.tvCancel);
        ivAdd=(ImageView)findViewById(R.id.ivAdd);
        lvMain=(ListView)findViewById(R.id.lvMain);
        tvWord=(TextView)findViewById(R.id.tvWord);
        ivWords=(IndexView)findViewById(R.id.ivWords);
        refreshLayout=(SmartRefreshLayout) findViewById(R.id.refreshLayout);
        etSeek=(EditText)findViewById(R.id.etSeek);
        Intent intent=getIntent();
        sysUserIdStr=intent.getStringExtra("sysUserId");
       String sysRoleId=intent.getStringExtra("sysRoleId");
     String customerShopId=intent.getStringExtra("customerShopId");
      // The initial list request; its reply arrives as what 3.
      httpData(sysRoleId,customerShopId);
    }

    @Override
    public void initOnclick() {
        ivWords.setOnIndexChangeListener(new IndexView.OnIndexChangeListener() {
            @Override
            public void onIndexChange(String word) {
                updateWord(word);
                updateListView(word);

            }
        });
        ivAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                startActivity(new Intent(HandOverActivity.this,AddEmployeeActivity.class));
            }
        });
        lvMain.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position maps straight into resultValueList because the adapter was built
                // from that same list.
                String sysUserIdStr = resultValueList.get(position).sysUserId;
                // Returns the launching intent as the result. Its existing sysUserId extra, set by
                // EmployeeActivity to the handing-over id, is overwritten here with the chosen
                // colleague's id.
                Intent intent=getIntent();
                intent.putExtra("sysUserId",sysUserIdStr);
                setResult(1,intent);
                finish();
            }
        });
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshlayout) {
                new MyHttpRequest().myHttpGet(url, null, true, HandOverActivity.this, handler, 3);
            }
        });
        etSeek.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Only an Enter key-down with non-blank text starts a search; returning false
                // otherwise lets the EditText handle the key normally.
                if (keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN) {
                    if(!TextUtils.isEmpty(etSeek.getText().toString().trim())){
                        String data=etSeek.getText().toString().trim();
                        Intent intent=getIntent();
                        // Role and shop are read again from the launching intent because they are
                        // not kept as fields.
                        String sysRoleId=intent.getStringExtra("sysRoleId");
                        String customerShopId=intent.getStringExtra("customerShopId");

                        httpAddressbookSeek(data,sysRoleId,customerShopId);
                       return true;
                    }else {

                        return false;
                    }

                }
                else {

                    return false;

                }

            }
        });
        tvCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    public void initHtttpData() {

    }
    private Handler handler=new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what){
                case 1:
                    // what 1 is the delayed message from updateWord; it hides the letter overlay.
                    tvWord.setVisibility(View.GONE);
                    break;
                case 3:
                    String jsonStr= (String) msg.obj;
                    // Stops the refresh animation for every reply, whether the request came from a
                    // pull, a search or start-up.
                    refreshLayout.finishRefresh();
                    Logger.t("111").d("jsonStr"+jsonStr);
                    Gson gson=new Gson();
                    Type type=new TypeToken<Addressbook>(){}.getType();
                    Addressbook addressbook=gson.fromJson(jsonStr,type);
                    // Removes each entry whose id equals sysUserIdStr, so the employee being
                    // handed over is not offered as their own recipient.
                    resultValueList = addressbook.resultValue;
                    for (int i = 0; i < resultValueList.size(); i++) {
                        String id = resultValueList.get(i).sysUserId;
                        if(id.equals(sysUserIdStr)){
                            resultValueList.remove(i);
                        }

                    }
                    adapter = new IndexAdapter(HandOverActivity.this, resultValueList);
                    lvMain.setAdapter(adapter);
                    break;
                case 400:
                    refreshLayout.finishRefresh();
                    Toast.makeText(HandOverActivity.this,"数据请求失败",Toast.LENGTH_SHORT).show();
                    break;
            }
        }
    };
    public void httpData(String sysRoleId, String  customerShopId) {
        final String customerId = MySharedPreferences.myLoginDataGet(this).get("customerId");
        // Builds the unfiltered query with an empty searchContent and stores it in url for
        // pull-to-refresh.
        url= HttpUrl.port+ HttpUrl.addressbook + "?" + "customerId="+ customerId + "&searchContent="+"" + "&sysRoleId="+sysRoleId+"&customerShopId="+customerShopId;
        Logger.t("111").d("请求路径>>>"+url);
        new MyHttpRequest().myHttpGet(url,getSupportFragmentManager(),true,HandOverActivity.this,handler,3);
   }
    /**
     * Scans from the top for the first entry whose realName pinyin starts with word,
     * case-insensitively. For example, word "Z" matches a name whose pinyin begins "zh".
     * setSelection scrolls there, and no match leaves the list where it is.
     */
    private void updateListView(String word) {

        for (int j = 0; j < resultValueList.size(); j++) {
            String userName = resultValueList.get(j).realName;
            Logger.t("111").d("userName>>>"+userName);
            String listWord = PinYinUtils.getPinYin(userName).substring(0, 1);
            String listWordStr = listWord.toUpperCase();
            if (word.equals(listWordStr)) {
                lvMain.setSelection(j);
                break;
            }
        }
    }
    private void updateWord(String word) {
        tvWord.setVisibility(View.VISIBLE);
        tvWord.setText(""+word);
        // Clears pending messages so only the latest letter's one-second timer hides the overlay.
        // Tapping A and then B within a second keeps B visible for a full second after the tap on
        // B.
        handler.removeCallbacksAndMessages(null);  //清空所有消息配合收起文字
        handler.sendEmptyMessageDelayed(1, 1000);
    }
    private void httpAddressbookSeek(String data, String sysRoleId, String  customerShopId){
        String customerId = MySharedPreferences.myLoginDataGet(this).get("customerId");
        // Same query as httpData with the typed text as searchContent. It is not saved to url, so
        // it does not change what a refresh loads.
        String seekurl= HttpUrl.port+HttpUrl.addressbook + "?customerId="+customerId+"&searchContent="+data+"&sysRoleId="+sysRoleId+"&customerShopId="+customerShopId;
        Logger.t("111").d("seekurl>>>"+seekurl);
        new MyHttpRequest().myHttpGet(seekurl,null,false,HandOverActivity.this,handler,3);
    }
}
