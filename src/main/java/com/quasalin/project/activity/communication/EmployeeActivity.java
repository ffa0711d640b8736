/*
 * Shows one employee's details, fetched by the user id passed in the launching intent, and lets
 * the current user edit that employee, hand over their work, or delete them. initView starts the
 * details request, and every network reply returns to the shared handler: `what` 1 is details, 2
 * is handover, 3 is delete and 400 is failure. The details reply fills the role name, role id and
 * shop id fields that the handover and delete clicks later read, so those actions behave correctly
 * only after it has arrived. Handover takes two steps: HandOverActivity returns the chosen
 * colleague's id, then onActivityResult sends the handover PUT.
 */
package com.quasalin.project.activity.communication;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.quasalin.project.R;
import com.quasalin.project.base.BaseActivity;
import com.quasalin.project.bean.DelEmployee;
import com.quasalin.project.bean.HandoverWorkBean;
import com.quasalin.project.bean.RefreshEvent;
import com.quasalin.project.bean.UserBean;
import com.quasalin.project.http.HttpUrl;
import com.quasalin.project.http.MyHttpRequest;
import com.quasalin.project.utils.MySharedPreferences;
import com.quasalin.project.utils.MyUtil;
import com.orhanobut.logger.Logger;
import com.squareup.okhttp.FormEncodingBuilder;

import java.lang.reflect.Type;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class EmployeeActivity extends BaseActivity {

    private TextView tvUpdata,tvName,tvPhone,userName,tvPosition,tvMenDian,tvIsLogin,tvShanChu;
    private RelativeLayout rlJiaoJie;
    private LinearLayout llJiaoJie;
    /**
     * Id of the colleague chosen in HandOverActivity; assigned in onActivityResult just before the
     * handover request is sent.
     */
    private String beHandoverId="";
    /**
     * Filled from the details reply and forwarded to HandOverActivity, which uses it to filter its
     * contact list.
     */
    private String sysRoleId="";
    /**
     * Filled from the details reply; while it is null or empty the handover click shows a toast
     * instead of opening the picker.
     */
    private String customerShopId="";
    /**
     * Role name from the details reply, compared with the administrator role name. It starts
     * empty, so a delete click made before the reply arrives goes straight to the delete request.
     */
    String sysRoleNameStr="";
    /**
     * The displayed employee's user id from the launching intent; it is used for the details URL,
     * the delete URL and as the handing-over id.
     */
    private String  sysUserIdStr;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_employee);
        initView();
        initOnclick();
        // This method is empty here; the first request is started from initView instead.
        initHtttpData();
    }

    @Override
    public void initView() {
        tvUpdata=(TextView)findViewById(R.id.tvUpdata);
        tvName=(TextView)findViewById(R.id.tvName);
        tvPhone=(TextView)findViewById(R.id.tvPhone);
        userName=(TextView)findViewById(R.id.userName);
        tvPosition=(TextView)findViewById(R.id.tvPosition);
        tvMenDian=(TextView)findViewById(R.id.tvMenDian);
        tvIsLogin=(TextView)findViewById(R.id.tvIsLogin);
        rlJiaoJie=(RelativeLayout)findViewById(R.id.rlJiaoJie);
        llJiaoJie=(LinearLayout)findViewById(R.id.llJiaoJie);
        llJiaoJie=(LinearLayout)findViewById(R.id.llJiaoJie);
        tvShanChu=(TextView)findViewById(R.id.tvShanChu);
        Intent intent=getIntent();
        // The values of this extra and of realNameStr are read but not kept.
        intent.getStringExtra("sysRoleName");
       sysUserIdStr=intent.getStringExtra("sysUserIdStr");
         intent.getStringExtra("realNameStr");
       // The reply reaches handler as what 1 and fills both the views and the role and shop
       // fields.
       httpUserInfo(sysUserIdStr);

    }

    @Override
    public void initOnclick() {
        tvUpdata.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reuses the launching intent so UpdateEmployeeActivity receives the same extras,
                // including sysUserIdStr; request code 2.
                Intent intent=getIntent();
                intent.setClass(EmployeeActivity.this,UpdateEmployeeActivity.class);
                startActivityForResult(intent,2);
            }
        });
        llJiaoJie.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent=new Intent();
                intent.setClass(EmployeeActivity.this,HandOverActivity.class);
                intent.putExtra("sysUserId",sysUserIdStr);
                // HandOverActivity builds its list query from role and shop, so the picker is
                // opened only once a shop id has been loaded.
                if(customerShopId!=null&&!customerShopId.equals("")){
                    intent.putExtra("sysRoleId",sysRoleId);
                    intent.putExtra("customerShopId",customerShopId);
                    startActivityForResult(intent,1);
                }else {
                    Toast.makeText(EmployeeActivity.this,"不能交接",Toast.LENGTH_SHORT).show();
                }
            }
        });
        tvShanChu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Refuses deletion by role name as well as hiding the view, so a click made while
                // the view is still visible is also blocked.
                if(sysRoleNameStr.equals("管理员")){
                    Toast.makeText(EmployeeActivity.this,"不能删除管理员",Toast.LENGTH_SHORT).show();
                }else {
                    httpPutShanChu();
                }
            }
        });
    }

    @Override
    public void initHtttpData() {

    }
    /**
     * A Handler built with no Looper argument binds to the creating thread's Looper, here the main
     * thread, so the UI updates below run there even when the PUT requests were started on worker
     * threads.
     */
    private Handler handler=new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what){
                case 1:
                    String jsonStr= (String) msg.obj;
                    Gson gson=new Gson();
                    Type type=new TypeToken<UserBean>(){}.getType();
                    UserBean userBean=gson.fromJson(jsonStr,type);
                    // A reply without resultValue is ignored with no message; resultCode is
                    // checked only inside this branch.
                    if(userBean.resultValue!=null){
                        //执行ui操作
                        if(userBean.resultCode.equals("00")){
                            String name = userBean.resultValue.realName;
                            String mobile = userBean.resultValue.mobile;
                            String username = userBean.resultValue.username;
                            sysRoleNameStr = userBean.resultValue.sysRoleName;
                            // Administrators cannot be handed over or deleted, so those two
                            // actions are hidden for them.
                            if(sysRoleNameStr.equals("管理员")){
                                llJiaoJie.setVisibility(View.GONE);
                                tvShanChu.setVisibility(View.GONE);
                            }else {
                                llJiaoJie.setVisibility(View.VISIBLE);
                                tvShanChu.setVisibility(View.VISIBLE);
                            }
                            sysRoleId = userBean.resultValue.sysRoleId;
                            String shopName = userBean.resultValue.shopName;
                            customerShopId = userBean.resultValue.customerShopId;
                            Logger.t("111").d("customerShopId>>>"+customerShopId);
                             String locked= userBean.resultValue.locked;
                            tvName.setText(name+"");
                            tvPhone.setText(mobile+"");
                            userName.setText(username+"");
                            tvPosition.setText(""+sysRoleNameStr);
                            tvMenDian.setText(shopName);
                            // A locked value of "1" and a value of "2" show opposite labels; any
                            // other value leaves the previous text in place.
                            if(locked.equals("1")){
                                tvIsLogin.setText("否");
                            }else if(locked.equals("2")){
                                tvIsLogin.setText("是");
                            }
                            if(sysRoleNameStr.equals("管理员")){
                                // The edit action is hidden for administrators too; for other
                                // roles the permission checks below override this setting.
                                tvUpdata.setVisibility(View.GONE);
                            }else {
                                tvUpdata.setVisibility(View.VISIBLE);
                            }
                        }else {
                            Toast.makeText(EmployeeActivity.this,"数据请求失败",Toast.LENGTH_SHORT).show();
                        }
                        // For any role but the administrator the permission checks run last, so
                        // they decide the final visibility of these three views.
                        if(!sysRoleNameStr.equals("管理员")){
                            isPermission("修改员工",tvUpdata);
                            isPermission("交接工作",llJiaoJie);
                            isPermission("删除员工",tvShanChu);
                        }
                    }
                    break;
                case 2:
                    String jsonStr2= (String) msg.obj;
                    Logger.t("111").d("返回数据"+jsonStr2);
                    Gson gson2=new Gson();
                    Type type2=new TypeToken<HandoverWorkBean>(){}.getType();
                    HandoverWorkBean handoverWorkBean=gson2.fromJson(jsonStr2,type2);
                    if(handoverWorkBean.resultCode.equals("00")){
                    Toast.makeText(EmployeeActivity.this,"交接成功",Toast.LENGTH_SHORT).show();
                        // Posts a RefreshEvent on the default EventBus so any subscriber can
                        // reload after a successful handover; this screen itself stays open.
                        EventBus.getDefault().post(new RefreshEvent("刷新"));

                    }else {
                        Toast.makeText(EmployeeActivity.this,handoverWorkBean.resultMsg+"",Toast.LENGTH_SHORT).show();
                    }
                    break;
                case 3:
                    String jsonStr3= (String) msg.obj;
                    Gson gson3=new Gson();
                    Type type3=new TypeToken<DelEmployee>(){}.getType();
                    DelEmployee delEmployee=gson3.fromJson(jsonStr3,type3);
                    if(delEmployee.resultCode.equals("00")){
                        Toast.makeText(EmployeeActivity.this,"删除成功",Toast.LENGTH_SHORT).show();
                        // Result code 1 with the launching intent tells the caller the employee
                        // was deleted, and finish closes this screen.
                        setResult(1,getIntent());
                        finish();
                    }else {
                        Toast.makeText(EmployeeActivity.this,delEmployee.resultMsg+"",Toast.LENGTH_SHORT).show();
                    }
                    break;
                // what 400 is treated as a failed request for any of the three calls.
                case 400:
                    Toast.makeText(EmployeeActivity.this,"数据请求失败",Toast.LENGTH_SHORT).show();
                    break;
            }
        }
    };
    private void httpUserInfo(String sysUserId){

        // The user id is appended directly to the path, so a null id yields the literal text
        // "null" in the URL.
        String url= HttpUrl.port+ HttpUrl.userInfo+sysUserId;
        Logger.t("111").d("打印路径>>>"+url);
        new MyHttpRequest().myHttpGet(url,null,false,EmployeeActivity.this,handler,1);
    }
    /**
     * handoverId is the employee on this screen and beHandoverId is the colleague receiving the
     * work. userId is the logged-in user read from shared preferences.
     */
    private void httpJiaoJie(String handoverId, final String beHandoverId){
        String userId=MySharedPreferences.myLoginDataGet(this).get("userid");
        final String url= HttpUrl.port+ HttpUrl.handoverWork;
        Logger.t("888").d(">>>"+url);
        final FormEncodingBuilder formEncodingBuilder2=new FormEncodingBuilder();
        formEncodingBuilder2.add("beHandoverId",beHandoverId);
        formEncodingBuilder2.add("handoverId",handoverId);
        formEncodingBuilder2.add("userId",userId);
        // The PUT is started on a new thread; its reply is delivered to handler as what 2.
        new Thread() {
            @Override
            public void run() {
                new MyHttpRequest().httpPut(url,formEncodingBuilder2,handler,2,EmployeeActivity.this);
            }
        }.start();
    }

    private void httpPutShanChu(){

        // The logged-in user is sent as currentUserId while the target employee's id goes in the
        // URL. The reply arrives as what 3.
        final String userid = MySharedPreferences.myLoginDataGet(this).get("userid");
        final String url= HttpUrl.port+HttpUrl.delEmployee+sysUserIdStr;
        final FormEncodingBuilder  formEncodingBuilder=new FormEncodingBuilder();
        formEncodingBuilder.add("currentUserId",userid);

        new Thread() {
            @Override
            public void run() {
            new MyHttpRequest().httpPut(url,formEncodingBuilder,handler,3,EmployeeActivity.this);
        }
    }.start();
}

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Dispatch uses resultCode only; requestCode is not checked. Result 1 carries the chosen
        // colleague's id and triggers the handover, while result 2 reloads the details.
        if (data != null && resultCode == 1) {
            beHandoverId = data.getStringExtra("sysUserId");
            httpJiaoJie(sysUserIdStr,beHandoverId);
        }else if(data!=null&&resultCode==2){

            httpUserInfo(sysUserIdStr);
        }

    }
    //权限
    private void isPermission(String str,View view){
        List<String> permissionList = MyUtil.getInclude(this);
        if(permissionList.contains(str)){
            view.setVisibility(View.VISIBLE);
        }else {
            view.setVisibility(View.GONE);
        }
    }
}
