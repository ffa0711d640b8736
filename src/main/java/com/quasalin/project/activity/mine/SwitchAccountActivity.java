/*
 * Lists the accounts saved in the local SQLite table and lets the user switch to one of them, add
 * a new account or go back. initView reads the rows once into userDataList, and both the adapter
 * and the item click listener use that list by row position. Picking an account other than the
 * logged-in one clears the stored login data and opens SecondLoginActivity with that account's
 * username, company and role. It then calls ProjectManageApplication.finishAll. Adding an account
 * also clears the login data and calls finishAll, but opens LoginActivity instead. The handler
 * reacts only to the request-failure code 400.
 */
package com.quasalin.project.activity.mine;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.quasalin.project.R;
import com.quasalin.project.adapter.SwitchAccountAdapter;
import com.quasalin.project.application.ProjectManageApplication;
import com.quasalin.project.base.BaseActivity;
import com.quasalin.project.bean.CompanyName;
import com.quasalin.project.bean.UserData;
import com.quasalin.project.db.MySQLiteDatabase;
import com.quasalin.project.http.HttpUrl;
import com.quasalin.project.http.MyHttpRequest;
import com.quasalin.project.utils.MySharedPreferences;
import com.quasalin.project.utils.MyUtil;
import com.orhanobut.logger.Logger;

import java.util.ArrayList;
import java.util.List;

public class SwitchAccountActivity extends BaseActivity {
    private LinearLayout llBack;
    private TextView tvNewAccount;
    private ListView lvSwitch;
    List<CompanyName.ResultValue> allData= new ArrayList<>();
    /**
     * Accounts read from the local database in initView; the adapter and the item click listener
     * both index into this same list by the tapped row position.
     */
    ArrayList<UserData> userDataList;
    SwitchAccountAdapter switchAccountAdapter;
    /**
     * Only what code 400 is handled, with a request-failure toast; every other message is ignored.
     */
    private Handler handler =new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what){
                case 400:
                    Toast.makeText(SwitchAccountActivity.this, "数据请求失败", Toast.LENGTH_SHORT).show();
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_switch_account);
        initView();
        initOnclick();
        initHtttpData();
    }

    @Override
    public void initView() {
        llBack= (LinearLayout) findViewById(R.id.llBack);
        tvNewAccount= (TextView) findViewById(R.id.tvNewAccount);
        lvSwitch= (ListView) findViewById(R.id.lvSwitch);
        // The list must be loaded before the adapter is built, because the adapter is constructed
        // with this list.
        userDataList=MySQLiteDatabase.findData(this);
         switchAccountAdapter=new SwitchAccountAdapter(userDataList,this);
        lvSwitch.setAdapter(switchAccountAdapter);

        // Logs every stored account's fields and, for the account whose username is admin, sets
        // customerId to an empty string. This changes the list entries themselves, so later reads
        // by position see the blank value.
        for (int i=0;i<userDataList.size();i++){
            Logger.t("111").d("111===================================="+i);
            Log.d("111","userid>"+userDataList.get(i).userid);
            Log.d("111","username>"+userDataList.get(i).username);
            Log.d("111","userStatus>"+userDataList.get(i).userStatus);
            Log.d("111","rolename>"+userDataList.get(i).rolename);
            Log.d("111","roleStatus>"+userDataList.get(i).roleStatus);
            Log.d("111","customerId>"+userDataList.get(i).customerId);
            Log.d("111","customerShopId>"+userDataList.get(i).customerShopId);
            Log.d("111","companyName>"+userDataList.get(i).companyName);
            Log.d("111",">>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>");

            if (userDataList.get(i).username.equals("admin")){
                userDataList.get(i).customerId="";
            }
        }
    }

    /**
     * Builds a GET url with the ids as the customerIds query parameter and hands it to
     * MyHttpRequest together with this activity's handler and code 1.
     */
    private void httpCompanyName(String customerIds) {
        String url=HttpUrl.port+HttpUrl.companyName+"?customerIds="+customerIds;
        Logger.t("111").d("url>>>"+url);
        new MyHttpRequest().myHttpGet(url, getSupportFragmentManager(),false,this,handler,1);
    }

    @Override
    public void initOnclick() {
        // 回退到上一个界面
        llBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The tag extra records whether this screen was opened from SecondLoginActivity;
                // in that case back reopens that screen before finishing. A missing extra is null
                // and takes the plain finish path.
                String tag=getIntent().getStringExtra("tag");
                if (tag!=null&&tag.equals("SecondLoginActivity")){
                    startActivity(new Intent(SwitchAccountActivity.this,SecondLoginActivity.class));
                    finish();
                }else {
                    finish();
                }
            }
        });
        //切换 选中账号
        lvSwitch.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Compares the tapped account's username with the one in the saved login data; for
                // example, tapping admin while logged in as admin only shows the current-account
                // toast.
                String username=userDataList.get(i).username;
                String usernameStr= MySharedPreferences.myLoginDataGet(SwitchAccountActivity.this).get("username");
                //非当前账号
                if (!(username.equals(usernameStr))){
                    Intent intent=new Intent(SwitchAccountActivity.this,SecondLoginActivity.class);
                    String companyName=userDataList.get(i).companyName;
                    String rolename=userDataList.get(i).rolename;
                    // An account with no company name is sent with companyName set to admin, and
                    // the role name is converted by MyUtil.myRoleName before it goes into the
                    // intent.
                    if (companyName==null){companyName="admin";}
                    rolename= MyUtil.myRoleName(rolename);
                    intent.putExtra("username",username);
                    intent.putExtra("companyName",companyName);
                    intent.putExtra("rolename",rolename);
                    Logger.t("111").d("username>>>"+username+">>>companyName>>>"+companyName+">>>rolename>>"+rolename);
                    //登录之前先将数据清空
                    MyUtil.offLoginData(SwitchAccountActivity.this);
                    // SecondLoginActivity is started with the username, companyName and rolename
                    // extras, and finishAll is called only after it.
                    startActivity(intent);
                    ProjectManageApplication.finishAll();
                }else {
                    //当前账号
                    Toast.makeText(SwitchAccountActivity.this, "当前账号", Toast.LENGTH_SHORT).show();
                }

            }
        });
        //添加新账号
        tvNewAccount.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Unlike the account switch above, this path calls finishAll before starting
                // LoginActivity.
                MyUtil.offLoginData(SwitchAccountActivity.this);//清空当前系统数据
                ProjectManageApplication.finishAll();
                startActivity(new Intent(SwitchAccountActivity.this,LoginActivity.class));
            }
        });
    }

    @Override
    public void initHtttpData() {
    }
}
