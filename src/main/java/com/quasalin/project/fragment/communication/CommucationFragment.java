/*
 * Shows the company address book as a letter-indexed list and keeps it in step with the server. On
 * creation it registers with EventBus, wires views and listeners, then loads the list: cached
 * JSON, stored under the MD5 of the request URL, is shown first if present, followed by one
 * network fetch. Every reply reaches the handler as message 3, which refills resultValueListAll
 * and notifies the adapter. Pull-to-refresh, Enter in the search box, a result code 1 from a
 * started activity, or a RefreshEvent each trigger a new request. The side index scrolls the list
 * to the first name whose pinyin initial matches the touched letter.
 */
package com.quasalin.project.fragment.communication;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.quasalin.project.R;
import com.quasalin.project.activity.communication.AddEmployeeActivity;
import com.quasalin.project.activity.communication.EmployeeActivity;
import com.quasalin.project.adapter.IndexAdapter;
import com.quasalin.project.base.BaseFragment;
import com.quasalin.project.bean.Addressbook;
import com.quasalin.project.bean.RefreshEvent;
import com.quasalin.project.http.HttpUrl;
import com.quasalin.project.http.MyHttpRequest;
import com.quasalin.project.utils.FileUtils;
import com.quasalin.project.utils.MD5;
import com.quasalin.project.utils.MySharedPreferences;
import com.quasalin.project.utils.MyUtil;
import com.quasalin.project.utils.PinYinUtils;
import com.quasalin.project.view.IndexView;
import com.orhanobut.logger.Logger;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class CommucationFragment extends BaseFragment {
    /**
     * Backing list handed to IndexAdapter. It is cleared and refilled in place so the adapter
     * keeps seeing the same list object.
     */
    List<Addressbook.ResultValue> resultValueListAll = new ArrayList<>();
    IndexAdapter adapter;
    /**
     * Empty until httpAddressbookList builds it. Pull-to-refresh reuses whatever it holds.
     */
    String url = "";
    private EditText etSeek;
    private ImageView ivAdd;
    private ListView lvMain;
    private TextView tvWord;
    private IndexView ivWords;
    private SmartRefreshLayout refreshLayout;
    /**
     * Set true only while cached data is being shown, so the next successful parse fires exactly
     * one live fetch and resets it.
     */
    private boolean isFirst = false;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Paired with unregister in onDestroy.
        EventBus.getDefault().register(this);
        View view = inflater.inflate(R.layout.fragment_commucation, null);

        initView(view);

        myOnclick();

        // Runs after initView because the handler's message 3 path needs adapter and refreshLayout
        // already set.
        httpAddressbookList();

        return view;
    }

    private void myOnclick() {
        //实现右边字母栏的滚动事件
        ivWords.setOnIndexChangeListener(new IndexView.OnIndexChangeListener() {
            @Override
            public void onIndexChange(String word) {
                updateWord(word);//改变右边字母后，更新中间圆圈字母显示，并延迟消失
                updateListView(word);//改变右边字母后，ListView跟着滚动到相应位置
            }
        });

        ivAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Uses request code 1, the same as the employee detail screen, and
                // onActivityResult does not tell them apart.
                startActivityForResult(new Intent(getActivity(), AddEmployeeActivity.class), 1);
            }
        });

        //实现点击ListView操作
        lvMain.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                String sysRoleNameStr = "";
                String sysUserIdStr = "";
                String realNameStr = "";

                // Position i indexes resultValueListAll directly because the adapter is backed by
                // that same list.
                sysRoleNameStr = resultValueListAll.get(i).sysRoleName;
                sysUserIdStr = resultValueListAll.get(i).sysUserId;
                realNameStr = resultValueListAll.get(i).realName;

                Intent intent = new Intent();
                intent.setClass(getActivity(), EmployeeActivity.class);
                // These extra keys are what the started activity must read; the id and name keys
                // end in "Str" while the role key does not.
                intent.putExtra("sysRoleName",sysRoleNameStr);
                intent.putExtra("sysUserIdStr",sysUserIdStr);
                intent.putExtra("realNameStr",realNameStr);

                startActivityForResult(intent, 1);
            }
        });

        //下拉刷新
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {//刷新
            @Override
            public void onRefresh(RefreshLayout refreshlayout) {
                 MyHttpRequest myHttpRequest = new MyHttpRequest();
                        // Passes null where the initial load passes the fragment manager. The
                        // reply comes back as message 3, which also ends the refresh animation.
                        myHttpRequest.myHttpGet(url, null, true, getActivity(), handler, 3);

            }

        });

        //添加判断回车键是否输入 如果输入发送请求
        etSeek.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View view, int keyCode, KeyEvent keyEvent) {
                // Only the key-down of Enter starts a search. The matching key-up falls through to
                // return false.
                if (keyCode == KeyEvent.KEYCODE_ENTER
                        && keyEvent.getAction() == KeyEvent.ACTION_DOWN) {
                    if (etSeek.getText().toString().trim() != null) {//获取搜索者
                        String data = etSeek.getText().toString().trim();
                        // Search results replace the whole list through the same message 3 path as
                        // a full load.
                        httpAddressbookSeek(data);//根据搜索时时请求
                        return true;//消费该事件
                    }
                }
                return false;
            }
        });
    }

    // 更新中间圆圈字母显示，并延迟消失
    private void updateWord(String word) {
        tvWord.setVisibility(View.VISIBLE);
        tvWord.setText("" + word);

        // 移除已有的消息，使得每次触摸index都会让圆圈字母显示1秒钟
        handler.removeCallbacksAndMessages(null);
        handler.sendEmptyMessageDelayed(1, 1000);// 1秒之后，使圆圈字母消失
    }

    // 更新ListView跟着滚动到相应位置
    private void updateListView(String word) {
        for (int i = 0; i < resultValueListAll.size(); i++) {

            String userName = resultValueListAll.get(i).realName;
            Logger.t("111").d("userName>>>" + userName);
            // Takes the first character of realName's pinyin from PinYinUtils, upper-cased, and
            // compares it with the touched letter. For example, the first name whose pinyin starts
            // with "z" matches "Z", and the loop stops there so the list jumps to the start of
            // that group.
            String listWord = PinYinUtils.getPinYin(userName).substring(0, 1);

            String listWordStr = listWord.toUpperCase();
            if (word.equals(listWordStr)) {
                lvMain.setSelection(i);// 跳到listview中第i项
                break;
            }
        }
    }
    /**
     * Created without a Looper argument, so it binds to the thread that constructs the fragment.
     * It handles three codes: 1 hides the letter, 3 parses a reply, and 400 shows a failure toast.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    tvWord.setVisibility(View.GONE);// 使圆圈字母消失
                    break;
                case 3://请求返回
                    String jsonStr = (String) msg.obj;

                    //结束下拉数据更新
                    refreshLayout.finishRefresh();

                    Logger.t("111").d("jsonStr" + jsonStr);

                    Gson gson = new Gson();
                    Type type3 = new TypeToken<Addressbook>() {
                    }.getType();

                    // resultCode "00" counts as success. Any other code leaves the current list
                    // untouched and shows a toast.
                    Addressbook addressbook = gson.fromJson(jsonStr, type3);
                    if(addressbook.resultCode.equals("00")){
                        List<Addressbook.ResultValue> resultValueList = addressbook.resultValue;
                        resultValueListAll.clear();
                        resultValueListAll.addAll(resultValueList);
                        adapter.notifyDataSetChanged();

                        // Example: cached JSON is posted with isFirst true and displayed. A live
                        // request for the same URL is then issued and the flag cleared, so when
                        // its reply arrives on message 3 it updates the list without another
                        // fetch.
                        if(isFirst){
                            MyHttpRequest myHttpRequest = new MyHttpRequest();
                            myHttpRequest.myHttpGet(url, getActivity().getSupportFragmentManager(), true, getActivity(), handler, 3);
                            isFirst=false;
                        }
                    }else{
                        Toast.makeText(getActivity(), "数据请求失败", Toast.LENGTH_SHORT).show();
                    }


                    break;
                case 400:
                    Toast.makeText(getActivity(), "数据请求失败", Toast.LENGTH_SHORT).show();
                    break;

            }

        }
    };

    private void initView(View view) {
        ivAdd = ((ImageView) view.findViewById(R.id.ivAdd));
        //判断是否有权限，更改隐藏
        if(MyUtil.getInclude(getActivity()).contains("添加员工")){
            ivAdd.setVisibility(View.VISIBLE);
        }else{
            ivAdd.setVisibility(View.GONE);
        }

        lvMain = (ListView)view. findViewById(R.id.lvMain);
        tvWord = (TextView) view.findViewById(R.id.tvWord);
        ivWords = (IndexView) view.findViewById(R.id.ivWords);
        refreshLayout = (SmartRefreshLayout) view.findViewById(R.id.refreshLayout);
        etSeek = (EditText) view.findViewById(R.id.etSeek);//搜索
        adapter = new IndexAdapter(getActivity(), resultValueListAll);
        lvMain.setAdapter(adapter);//给ListView设置adapter
    }

    private void httpAddressbookList() {
        String customerId = "";
        // customerId comes from the saved login data. If it is null, no URL is built and nothing
        // loads.
        customerId = MySharedPreferences.myLoginDataGet(getActivity()).get("customerId");
        if (customerId != null) {
            // Empty searchContent, sysRoleId and customerShopId request the unfiltered list.
            url = HttpUrl.port + HttpUrl.addressbook + "?customerId=" + customerId + "&searchContent=&sysRoleId=&customerShopId=";
            Logger.t("111").d("请求路径>>>" + url);

            //先将缓存的数据读取出来
            FileUtils fileUtils = new FileUtils();
            // The cache name is the MD5 of the full URL, so each distinct query has its own cache
            // entry.
            String path=MD5.MD5Encode(url);
            String data = fileUtils.readData(path, getActivity());

            if(data!=null){
                isFirst=true;
                Logger.t("tag").json(data);
                // Posted rather than parsed inline, so cached JSON goes through the same message 3
                // path as a network reply.
                Message message = handler.obtainMessage();
                message.what = 3;
                message.obj = data;
                handler.sendMessage(message);

            }else{
                // With no cache, the live request is sent directly and isFirst stays false.
                MyHttpRequest myHttpRequest = new MyHttpRequest();
                myHttpRequest.myHttpGet(url, getActivity().getSupportFragmentManager(), true, getActivity(), handler, 3);

            }

        }
    }

    private void httpAddressbookSeek(String data) {
        String customerId = "";
        customerId = MySharedPreferences.myLoginDataGet(getActivity()).get("customerId");
        if (customerId != null) {
            // Same endpoint with searchContent set to the trimmed text. The search result is not
            // read from or checked against the cache.
            String seekurl = HttpUrl.port + HttpUrl.addressbook + "?customerId=" + customerId + "&searchContent=" + data + "&sysRoleId=&customerShopId=";
            MyHttpRequest myHttpRequest = new MyHttpRequest();
            myHttpRequest.myHttpGet(seekurl, null, false, getActivity(), handler, 3);

        }
    }
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 添加员工 给与刷新
        if (data != null) {
            // Reloads only when resultCode is 1 and the Intent is non-null. The reload reads the
            // cache again before fetching.
            if (resultCode == 1) {
                Logger.t("111").d("删除员工>>>");
                httpAddressbookList();//刷新
            }
        }
    }
    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Subscribe
    public void onEventMainThread(RefreshEvent event) {
        //接收消息
        if(event.getRefresh().equals("刷新")){
            httpAddressbookList();
        }
    }
}
