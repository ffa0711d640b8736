/*
 * Shows the shops of the logged-in customer, lets the user add a shop through a dialog, delete one
 * by long-pressing it, and pick one to hand back to the caller. Each server call goes through
 * MyHttpRequest with the shared handler and a what-code: 1 loads the list, 2 adds, 3 deletes, and
 * 400 is treated as a failed request. A successful add or delete posts a RefreshEvent on EventBus
 * and reloads the list. resultValueList is replaced on each successful load and read by position
 * in the click listeners. Views must be bound before listeners are set or data is requested,
 * because the handler calls refreshLayout and lvCustomerShop.
 */
package com.quasalin.project.activity.communication;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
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
import com.quasalin.project.adapter.CustomerShopListAdapter;
import com.quasalin.project.base.BaseActivity;
import com.quasalin.project.bean.AddCustomerShopBean;
import com.quasalin.project.bean.CustomerShopListBean;
import com.quasalin.project.bean.DeleteCustomerShopData;
import com.quasalin.project.bean.RefreshEvent;
import com.quasalin.project.http.HttpUrl;
import com.quasalin.project.http.MyHttpRequest;
import com.quasalin.project.utils.MyDialog;
import com.quasalin.project.utils.MySharedPreferences;
import com.orhanobut.logger.Logger;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.squareup.okhttp.FormEncodingBuilder;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

/**
 * 商户列表
 */

public class CustomerShopListActivity extends BaseActivity {
    private SmartRefreshLayout refreshLayout;
    private ListView lvCustomerShop;
    private ImageView ivAddCommucation;
    MyDialog addDialog;//添加门店弹窗
    /**
     * Stays null until the first response with code "00"; after that each successful load replaces
     * it, and the list adapter is built from this same list.
     */
    List<CustomerShopListBean.ResultValue> resultValueList;//门店列表数据
    /**
     * Inflated once and reused on every opening, so setDialog looks up its child views again on
     * each call.
     */
    View addView;
    MyDialog deleteDialog;//门店删除弹窗
    /**
     * Inflated once; setDialogDelete reattaches its button listeners on each long press.
     */
    View deleteView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_customer_shop_list);
        // Must run before initOnclick and initHtttpData, which use the views bound here.
        initView();
        initAddDialog();//添加门店弹窗
        initDeleteDialog();
        initOnclick();
        initHtttpData();
    }

    @Override
    public void initView() {
        ivAddCommucation = (ImageView) findViewById(R.id.ivAddCommucation);
        lvCustomerShop = (ListView) findViewById(R.id.lvCustomerShop);
        refreshLayout = (SmartRefreshLayout) findViewById(R.id.refreshLayout);
    }

    @Override
    public void initOnclick() {
        ivAddCommucation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // addView and addDialog are read at click time, so they only need to exist by the
                // first tap, not when this listener is registered.
                setDialog(addView, addDialog);

            }
        });
        //刷新列表
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshlayout) {
               // Reruns the same list request; handler cases 1 and 400 call finishRefresh, which
               // ends the pull-to-refresh animation.
               initHtttpData();
            }
        });
        lvCustomerShop.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Position i indexes resultValueList directly because the adapter was built from
                // that list.
                CustomerShopListBean.ResultValue resultValue = resultValueList.get(i);
                String customerShopIdStr = resultValue.customerShopId;
                String shopNameStr = resultValue.shopName;
                // The launching intent is reused as the result intent, so its existing extras go
                // back to the caller as well.
                Intent intent = getIntent();
                String tag = intent.getStringExtra("tag");
                // Only a launch without a "tag" extra treats a tap as a selection, returning
                // result code 1 with the shop id and name; with a tag set, a tap does nothing.
                if (tag == null){
                    intent.putExtra("customerShopId",customerShopIdStr);
                    intent.putExtra("shopName",shopNameStr);
                    setResult(1,intent);
                    finish();
                }

            }
        });
        lvCustomerShop.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> adapterView, View view, int i, long l) {
                CustomerShopListBean.ResultValue resultValue = resultValueList.get(i);

                String customerShopIdStr = resultValue.customerShopId;
                // Passes the tapped shop's id into the delete dialog, which sends it only if the
                // user confirms.
                setDialogDelete(deleteView,deleteDialog,customerShopIdStr);
                // Returning true consumes the long press, so the item click listener does not also
                // fire.
                return true;
            }
        });
    }

    @Override
    public void initHtttpData() {
        Map<String, String> map = MySharedPreferences.myLoginDataGet(CustomerShopListActivity.this);
        String customerIdStr = map.get("customerId");
        String useridStr = map.get("userid");
        // A missing or empty id falls back to "1", so a request is still sent without login data;
        // for example userid "7" with no customerId gives "?userId=7&customerId=1".
        if (customerIdStr == null || customerIdStr.equals("")){
            customerIdStr = "1";
        }
        if (useridStr == null || useridStr.equals("")){
            useridStr = "1";
        }
        if (customerIdStr != null && !(customerIdStr.equals(""))) {
            if (useridStr != null && !useridStr.equals("")) {
                // The ids are appended to the query string as they are.
                String url = HttpUrl.port + HttpUrl.customerShopList + "?userId="+useridStr+"&customerId="+customerIdStr;
                Logger.t("666").d("url>>>" + url);
                // The response reaches the handler with what 1.
                new MyHttpRequest().myHttpGet(url, null, false, this, handler, 1);
            } else {
                Toast.makeText(this, "useridStr为空", Toast.LENGTH_SHORT).show();
            }
        } else {
            Toast.makeText(this, "customerIdStr为空", Toast.LENGTH_SHORT).show();
        }


    }

    /**
     * 添加门店的弹窗
     */
    private void initAddDialog() {
        addView = LayoutInflater.from(CustomerShopListActivity.this).inflate(R.layout.dialog_layout, null);
        addDialog = new MyDialog(CustomerShopListActivity.this, addView);
        // Together with the next line, the dialog can be closed only by its own buttons, not by an
        // outside tap or the back key.
        addDialog.setCanceledOnTouchOutside(false);
        addDialog.setCancelable(false);
    }
    private void initDeleteDialog() {
        deleteView = LayoutInflater.from(CustomerShopListActivity.this).inflate(R.layout.dialog_layout_delete, null);
        deleteDialog = new MyDialog(CustomerShopListActivity.this, deleteView);
        deleteDialog.setCanceledOnTouchOutside(false);
        deleteDialog.setCancelable(false);
    }
    private void setDialog(View view, MyDialog dialog) {
        dialog.show();
        // This code never clears the field, so text typed earlier is still there when the dialog
        // is reopened.
        final EditText editText = (EditText) view.findViewById(R.id.etCustomerShopName);
        TextView tvCancel = (TextView) view.findViewById(R.id.tvCancel);
        // Listeners are set again on each call, replacing those from the previous opening.
        tvCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Guards dismiss against a dialog that is already closed.
                if (dialog.isShowing()) {
                    dialog.dismiss();
                }
            }
        });
        TextView tvServiceCall = (TextView) view.findViewById(R.id.tvServiceCall);
        tvServiceCall.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The dialog closes before the name is checked, so a rejected name still closes
                // it.
                if (dialog.isShowing()) {
                    dialog.dismiss();
                }
                // Trimming turns a name made only of spaces into "", which httpAddCustomerShop
                // rejects with a toast.
                String editTextStr = editText.getText().toString().trim();

                Logger.t("111").d("editTextStr" + editTextStr);

                httpAddCustomerShop(editTextStr);
            }
        });
    }

    /**
     * 添加门店
     *
     */
    private void httpAddCustomerShop(String shopNameStr) {
        String url = HttpUrl.port + HttpUrl.addCustomerShop;
        Map<String, String> map = MySharedPreferences.myLoginDataGet(CustomerShopListActivity.this);
        String customerIdStr = map.get("customerId");
        String useridStr = map.get("userid");
        // Unlike initHtttpData, there is no "1" fallback here: a missing customerId or userid
        // stops the add and shows a toast instead.
        if (customerIdStr != null && !(customerIdStr.equals(""))) {
            if (useridStr != null && !useridStr.equals("")) {
                if (shopNameStr != null && !shopNameStr.equals("")) {
                Logger.t("111").d("shopName" + shopNameStr + ">>>customerIdStr"+customerIdStr+">>>useridStr"+useridStr);

                    FormEncodingBuilder formEncodingBuilder = new FormEncodingBuilder();
                    formEncodingBuilder.add("shopName", shopNameStr);
                    formEncodingBuilder.add("customerId", customerIdStr);
                    formEncodingBuilder.add("userId", useridStr);

                    Logger.t("111").d("shopName" + shopNameStr + ">>>customerIdStr" + customerIdStr);

                    // POSTs the form; the response reaches the handler with what 2.
                    new MyHttpRequest().myHttpPost(url, formEncodingBuilder, getSupportFragmentManager(), false, this, handler, 2);
                } else {
                    Toast.makeText(this, "请输入正确的门店名称", Toast.LENGTH_SHORT).show();
                }
            } else {
                Toast.makeText(this, "userid是空", Toast.LENGTH_SHORT).show();
            }
        } else {
            Toast.makeText(this, "customerId是空", Toast.LENGTH_SHORT).show();
        }
    }
    private  void httpDeleteShop(String customerShopIdStr){
        Map<String, String> map = MySharedPreferences.myLoginDataGet(CustomerShopListActivity.this);
        String userId = map.get("userid");
        // The shop id is appended directly to the delete path rather than sent as a parameter.
        String url = HttpUrl.port+ HttpUrl.deleteCustomerShop+customerShopIdStr;
        FormEncodingBuilder formEncodingBuilder = new FormEncodingBuilder();
        // Only userId goes in the PUT body.
        formEncodingBuilder.add("userId",userId);
        // The PUT runs on a new thread; its result comes back through the handler with what 3, so
        // the UI work in the handler is not done on this thread.
        new Thread(){
            @Override
            public void run() {
                new MyHttpRequest().httpPut(url,formEncodingBuilder,handler,3,CustomerShopListActivity.this);
            }
        }.start();
    }
    private void setDialogDelete(View view,MyDialog dialog,String customerShopIdStr){
        dialog.show();
        TextView tvCancel = (TextView) view.findViewById(R.id.tvCancel);
        tvCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (dialog.isShowing()){
                    dialog.dismiss();
                }
            }
        });
        TextView tvServiceCall = (TextView) view.findViewById(R.id.tvServiceCall);
        // Replaced on every long press, so the confirm button always deletes the shop chosen most
        // recently.
        tvServiceCall.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (dialog.isShowing()){
                    dialog.dismiss();
                }
                httpDeleteShop(customerShopIdStr);
            }
        });
    }
    /**
     * Created with the no-argument constructor while the activity is built on the main thread, so
     * messages are handled on the main thread.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    //门店列表
                    refreshLayout.finishRefresh();
                    String jsonStr = (String) msg.obj;
                    Logger.t("111").d("打印返回数据" + jsonStr);
                    Gson gson = new Gson();
                    Type type = new TypeToken<CustomerShopListBean>() {
                    }.getType();
                    CustomerShopListBean customerShopListBean = gson.fromJson(jsonStr, type);
                    // Only "00" counts as success; any other code leaves the current list and
                    // adapter unchanged.
                    if (customerShopListBean.resultCode.equals("00")) {
                        resultValueList = customerShopListBean.resultValue;
                        // The cast relies on Gson filling List fields with ArrayList by default.
                        CustomerShopListAdapter customerShopListAdapter = new CustomerShopListAdapter((ArrayList<CustomerShopListBean.ResultValue>) resultValueList, CustomerShopListActivity.this);
                        lvCustomerShop.setAdapter(customerShopListAdapter);
                    }
                    break;

                //添加门店
                case 2:
                    String jsonStr1 = (String) msg.obj;
                    Logger.t("111").d("数据请求成功" + jsonStr1);
                    Gson gson1 = new Gson();
                    Type type1 = new TypeToken<AddCustomerShopBean>() {
                    }.getType();
                    AddCustomerShopBean addCustomerShopBean = gson1.fromJson(jsonStr1, type1);
                    if (addCustomerShopBean.resultCode.equals("00")) {
                        Toast.makeText(CustomerShopListActivity.this, "保存成功", Toast.LENGTH_SHORT).show();
                        //刷新门店列表
                        EventBus.getDefault().post(new RefreshEvent("刷新"));
                        initHtttpData();
                    } else {
                        // On failure the server's resultMsg is shown as given.
                        Toast.makeText(CustomerShopListActivity.this, "" + addCustomerShopBean.resultMsg, Toast.LENGTH_SHORT).show();
                    }
                    break;

                //删除门店
                case 3:
                    String jsonStr3  = (String) msg.obj;
                    Gson gson3  = new Gson();
                    Type type3  = new TypeToken<DeleteCustomerShopData>(){}.getType();
                    DeleteCustomerShopData deleteCustomerShopData = gson3.fromJson(jsonStr3, type3);
                    if (deleteCustomerShopData.resultCode.equals("00")){
                        // On success the server's own message is shown, not a fixed text.
                        Toast.makeText(CustomerShopListActivity.this, ""+deleteCustomerShopData.resultMsg, Toast.LENGTH_SHORT).show();
                        EventBus.getDefault().post(new RefreshEvent("刷新"));

                        initHtttpData();
                    }else {
                        Toast.makeText(CustomerShopListActivity.this, "删除失败", Toast.LENGTH_SHORT).show();

                    }
                    break;
                case 400:
                    // Ends any running refresh animation so the list does not stay stuck in the
                    // refreshing state.
                    refreshLayout.finishRefresh();
                    Toast.makeText(CustomerShopListActivity.this, "数据请求失败", Toast.LENGTH_SHORT).show();
                    break;
            }
        }
    };

}
