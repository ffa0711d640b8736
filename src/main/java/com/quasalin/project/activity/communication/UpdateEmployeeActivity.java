/*
 * Edits an existing employee: the screen shows the employee's current details, lets the user
 * change them, and posts the changes as a form. onCreate requests the employee's details (reply
 * code 3) and the role list (reply code 1), and one shared handler routes every reply by its
 * msg.what code. The contact picker, the role picker and the shop list screen fill fields and the
 * shared sysRoleId, customerShopIdStr and isOpen. httpComplete checks the inputs in order and
 * posts the update (reply code 2). A successful update sets result 2, posts a RefreshEvent and
 * finishes.
 */
package com.quasalin.project.activity.communication;

import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.ContactsContract;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bigkoo.pickerview.OptionsPickerView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.quasalin.project.R;
import com.quasalin.project.base.BaseActivity;
import com.quasalin.project.bean.AddEmployeeBean;
import com.quasalin.project.bean.RefreshEvent;
import com.quasalin.project.bean.RolesBean;
import com.quasalin.project.bean.UserBean;
import com.quasalin.project.http.HttpUrl;
import com.quasalin.project.http.MyHttpRequest;
import com.quasalin.project.utils.MyOffKeyboard;
import com.quasalin.project.utils.MyRegExp;
import com.quasalin.project.utils.MySharedPreferences;
import com.quasalin.project.utils.MyUtil;
import com.orhanobut.logger.Logger;
import com.squareup.okhttp.FormEncodingBuilder;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

/**
 * 文件说明：修改员工信息
 */
public class UpdateEmployeeActivity extends BaseActivity {

    private EditText etName,etMobile,etPassword;
    private ImageView ivNameAndPhone,ivCustomerShop,ivLocked;
    /**
     * tvUsername is a TextView, not an input, so the username sent with the update is whatever the
     * user info reply put there.
     */
    private TextView tvUsername,tvPosition,tvCustomerShop,ivComplete,tvCancel;
    private RelativeLayout rlPosition, rlCustomerShop;

    /**
     * Set by the user info reply and by the role picker; the last of the two to run decides the
     * sysRoleId that is posted.
     */
    private String sysRoleId="2"; //职务名称id
    /**
     * Mirrors the lock switch image; httpComplete turns true into locked "2" and false into locked
     * "1".
     */
    private boolean isOpen=false; //开关默认关闭
    private OptionsPickerView pvNoLinkOptions;

    /**
     * Starts empty and is replaced only by a role reply whose resultCode is "00"; the role picker
     * reads it by index.
     */
    List<RolesBean.ResultValue> resultValueList = new ArrayList<>();
    ArrayList<String> positionList;
    /**
     * Filled either by the user info reply or by the shop list screen's result, and required
     * non-empty before the update is posted.
     */
    String customerShopIdStr;
    /**
     * Comes from the launching intent and is used both in the user info URL and as the sysUserId
     * form field.
     */
    String sysUserIdStr;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Views must be bound in initView before initOnclick attaches listeners to them, and
        // before any handler reply writes to them.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_update_employee);
        initView();
        initOnclick();
        initHtttpData();
    }

    @Override
    public void initView() {
        etName = (EditText) findViewById(R.id.etName);
        etMobile = (EditText) findViewById(R.id.etMobile);
        ivNameAndPhone= (ImageView) findViewById(R.id.ivNameAndPhone);
        tvUsername = (TextView) findViewById(R.id.tvUsername);
        etPassword = (EditText) findViewById(R.id.etPassword);
        etPassword.setText("123456"); //默认密码

        tvPosition = (TextView) findViewById(R.id.tvPosition);
        rlPosition = (RelativeLayout) findViewById(R.id.rlPosition);

        tvCustomerShop = (TextView) findViewById(R.id.tvCustomerShop);
        rlCustomerShop = (RelativeLayout) findViewById(R.id.rlCustomerShop);
        ivCustomerShop = (ImageView) findViewById(R.id.ivCustomerShop);

        ivLocked = (ImageView) findViewById(R.id.ivLocked);
        ivComplete= (TextView) findViewById(R.id.ivComplete);
        tvCancel = (TextView) findViewById(R.id.tvCancel);

        // The details request is sent here, before initHtttpData asks for roles, but each reply is
        // handled on its own, so neither depends on the other arriving first.
        sysUserIdStr = getIntent().getStringExtra("sysUserIdStr");
        httpUserInfo(sysUserIdStr);

    }

    @Override
    public void initOnclick() {
        // Request code 0; onActivityResult recognises the reply by resultCode RESULT_OK, not by
        // this code.
        ivNameAndPhone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //调出手机通讯录拿出选中的联系人号码
                startActivityForResult(new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI), 0);
            }
        });
        rlPosition.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //关闭软键盘
                MyOffKeyboard.offKeyboard(UpdateEmployeeActivity.this);
                //职务名称(网络) 下拉列表
                initNoLinkOptionsPicker();
            }
        });
        ivLocked.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Flips the local state and the image together; nothing is sent until the user
                // confirms.
                if (isOpen == true) {
                    ivLocked.setImageResource(R.mipmap.switch_off);
                    isOpen = false;
                    Logger.t("111").d("关闭" + isOpen);
                }  else {
                    ivLocked.setImageResource(R.mipmap.switch_on);
                    isOpen = true;
                    Logger.t("111").d("打开" + isOpen);
                }
            }
        });

        ivComplete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 确定网络请求
                httpComplete();
            }
        });
        tvCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });


        // Request code 1; the shop list screen answers with resultCode 1 and the extras
        // customerShopId and shopName.
        rlCustomerShop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(UpdateEmployeeActivity.this, CustomerShopListActivity.class);
                startActivityForResult(intent,1);
            }
        });


    }


    /**
     * A new picker is built on each tap from the current resultValueList, so roles that arrive
     * later appear on the next tap. If no role reply has arrived, the picker has no rows.
     */
    private void initNoLinkOptionsPicker() {
        pvNoLinkOptions = new OptionsPickerView.Builder(this, new OptionsPickerView.OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int options1, int options2, int options3, View v) {
                // options1 indexes both positionList and resultValueList, which line up because
                // positionList is built from resultValueList in the same order.
                tvPosition.setText(resultValueList.get(options1).name);
                sysRoleId = "" + resultValueList.get(options1).sysRoleId;
            }
        }).setSelectOptions(0).setOutSideCancelable(false).build();
        positionList = new ArrayList<>();
        for (RolesBean.ResultValue resultValue : resultValueList) {
            positionList.add(resultValue.name);
        }
        pvNoLinkOptions.setPicker(positionList);
        pvNoLinkOptions.show();
    }


    //可以获取到通讯录名字和号码
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Branches on resultCode only, so a shop result (1) and a contact result (RESULT_OK) are
        // told apart by the value the other screen set.
        Logger.t("111").d("resultCode>>>"+resultCode);
        if (data!=null){
            if (resultCode==1){
                // The shop list result carries the shop id and name; the id is kept for the form
                // and the name is only displayed.
                String customerShopId = data.getStringExtra("customerShopId").toString();
                String shopName = data.getStringExtra("shopName").toString();
                customerShopIdStr=customerShopId;
                tvCustomerShop.setText(""+shopName);
            }
        }

        // Contact pick: the first row of the picked contact gives the display name and _ID, and
        // the _ID is then used to look up that contact's phone rows.
        if (resultCode==RESULT_OK){
            ContentResolver contentResolver = getContentResolver();
            Uri contactData = data.getData();
            @SuppressWarnings("deprecation")
            Cursor cursor = managedQuery(contactData, null, null, null, null);
            cursor.moveToFirst();
            String username = cursor.getString(cursor.getColumnIndex(ContactsContract.PhoneLookup.DISPLAY_NAME));
            String contactId = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts._ID));
            Cursor phone = contentResolver.query(
                    ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null,
                    ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = ?",
                    new String[]{contactId}, null);

            // Each phone row overwrites the fields, so with several numbers the last row wins.
            // Spaces are removed, so "555 0100" becomes "5550100".
            while (phone.moveToNext()) {
                String usernumber = phone.getString(phone.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
                Log.i("TAG","usernumber"+usernumber +"username"+username);
                String usernumberStr = usernumber.replaceAll(" ","");
                String usernameStr=username.replaceAll(" ","");

                etName.setText(usernameStr);
                etMobile.setText(usernumberStr);
            }
            phone.close();
        }

    }



    /**
     * Collects the form values and runs the checks in a fixed order. The first failing check shows
     * its toast and stops the method, so nothing is posted.
     */
    private void httpComplete() {

        // The logged-in user's id is sent as updateUserId and the stored customerId as customerId.
        Map<String, String> map = MySharedPreferences.myLoginDataGet(this);
        String useridStr = map.get("userid");
        String customerIdStr = map.get("customerId");

        String realName = etName.getText().toString().trim();
        String mobile = etMobile.getText().toString().trim();
        String username = tvUsername.getText().toString().trim();
        String password = etPassword.getText().toString().trim();
        String customerShopId =customerShopIdStr;
        Logger.t("111").e("customerShopId>>>"+customerShopId);
        String customerId =customerIdStr;
        String createUserId =useridStr;
        String locked;
        // Same mapping the user info reply uses when it sets the switch: "2" means on and "1"
        // means off.
        if (isOpen==true){
           locked="2";
        }else {
           locked="1";
        }

        //公司Id为空时默认为1
        if (TextUtils.isEmpty(customerId)){
            customerId="1";
        }

        if (TextUtils.isEmpty(realName)) {
            Toast.makeText(this, "请输入姓名", Toast.LENGTH_SHORT).show();
        } else if (TextUtils.isEmpty(mobile)) {
            Toast.makeText(this, "请输入手机", Toast.LENGTH_SHORT).show();
        } else if (!MyRegExp.isMobileNO(mobile)) {
            Toast.makeText(this, "手机号格式不对", Toast.LENGTH_SHORT).show();
        } else if (TextUtils.isEmpty(username)) {
            Toast.makeText(this, "请输入用户名", Toast.LENGTH_SHORT).show();
        } else if (!MyUtil.isFormatUserName(username)) {
            Toast.makeText(this, "用户名只能是字母加数字", Toast.LENGTH_SHORT).show();
        } else if (TextUtils.isEmpty(password)) {
            Toast.makeText(this, "密码为空", Toast.LENGTH_SHORT).show();
        } else if (!MyUtil.isFormatPassWord(password)) {
            Toast.makeText(this, "密码不支持特殊符号", Toast.LENGTH_SHORT).show();
        } else if (TextUtils.isEmpty(sysRoleId)) {
            Toast.makeText(this, "请选择职务", Toast.LENGTH_SHORT).show();
        } else if (TextUtils.isEmpty(customerShopId)) {
            Toast.makeText(this, "请选择门店", Toast.LENGTH_SHORT).show();
        } else if (TextUtils.isEmpty(customerId)) {
            Toast.makeText(this, "公司id为空", Toast.LENGTH_SHORT).show();
        } else if (TextUtils.isEmpty(createUserId)) {
            Toast.makeText(this, "用户id为空", Toast.LENGTH_SHORT).show();
        } else if (TextUtils.isEmpty(locked)) {
            Toast.makeText(this, "", Toast.LENGTH_SHORT).show();
        } else if (TextUtils.isEmpty(sysUserIdStr)) {
            Toast.makeText(this, "sysUserIdStr为空", Toast.LENGTH_SHORT).show();
        }else {

            // Reached only when every check passes; the reply comes back to the handler with what
            // 2.
            String url = HttpUrl.port + HttpUrl.updateEmployee;
            FormEncodingBuilder formEncodingBuilder = new FormEncodingBuilder();
            formEncodingBuilder.add("username", username);
            formEncodingBuilder.add("sysUserId", sysUserIdStr);
            formEncodingBuilder.add("mobile", mobile);
            // A typed password is sent; the prefilled default leaves the employee's own as it is.
            if (!password.equals("123456")) formEncodingBuilder.add("password", password);
            formEncodingBuilder.add("locked", locked);
            formEncodingBuilder.add("sysRoleId", sysRoleId);
            formEncodingBuilder.add("customerShopId", customerShopId);
            formEncodingBuilder.add("customerId", customerId);
            formEncodingBuilder.add("updateUserId", createUserId);
            formEncodingBuilder.add("realName", realName);
            // Passing the fragment manager and the handler lets the helper run the request and
            // post the JSON string back as msg.obj.
            new MyHttpRequest().myHttpPost(url, formEncodingBuilder, getSupportFragmentManager(), false, this, handler, 2);
        }
    }


    @Override
    public void initHtttpData() {
        // The roles reply comes back with what 1 and fills resultValueList for the position
        // picker.
        String url = HttpUrl.port + HttpUrl.roles;
        Logger.t("111").d("url>>>"+url);
        new MyHttpRequest().myHttpGet(url, null, false, this, handler, 1);
    }

    //修改员工信息回显
    private void httpUserInfo(String sysUserId) {
        // The user id is appended directly to the path, so a null extra would put the text null
        // into the URL.
        String url = HttpUrl.port + HttpUrl.userInfo + sysUserId;
        Logger.t("111").d("打印路径>>>"+url);
        new MyHttpRequest().myHttpGet(url, null, false, this, handler, 3);
    }


    /**
     * Runs every reply on the thread that created it. Each case parses msg.obj with Gson into the
     * bean for that request.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1: //职务信息
                    String jsonStr = (String) msg.obj;
                    Gson gson=new Gson();
                    Type type = new TypeToken<RolesBean>() {}.getType();
                    RolesBean rolesBean=gson.fromJson(jsonStr,type);
                    // Only a "00" code replaces the list; other codes leave the picker with its
                    // previous roles.
                    if (rolesBean.resultCode.equals("00")){
                        resultValueList = rolesBean.resultValue;
                    }
                    break;

                case 2: //修改员工
                    String jsonStr1 = (String) msg.obj;
                    Logger.t("111").d("》》》"+jsonStr1);
                    Gson gson1=new Gson();
                    Type type1 = new TypeToken<AddEmployeeBean>() {}.getType();
                    AddEmployeeBean addEmployeeBean=gson1.fromJson(jsonStr1,type1);
                    // On "00" the launching intent is returned with result code 2, and a
                    // RefreshEvent lets other EventBus subscribers reload before this screen
                    // closes. Any other code shows the server's resultMsg and keeps the screen
                    // open.
                    if (addEmployeeBean.resultCode.equals("00")){
                        Toast.makeText(UpdateEmployeeActivity.this, "修改成功", Toast.LENGTH_SHORT).show();
                        Intent intent = getIntent();
                        UpdateEmployeeActivity.this.setResult(2, intent);
                        //通知刷新界面
                            EventBus.getDefault().post(new RefreshEvent("刷新"));
                        finish();
                    }else {
                        Toast.makeText(UpdateEmployeeActivity.this, ""+addEmployeeBean.resultMsg, Toast.LENGTH_SHORT).show();
                    }
                    break;

                case 3: //修改员工 拿到数据回显
                    String jsonStr3 = (String) msg.obj;
                    Gson gson3=new Gson();
                    Logger.t("111").d("gson3>>>"+jsonStr3);
                    Type type3 = new TypeToken<UserBean>() {}.getType();
                    UserBean userBean=gson3.fromJson(jsonStr3,type3);
                    // A reply without resultValue is ignored without a message; only a non-"00"
                    // code with a value shows the failure toast.
                    if (userBean.resultValue!=null){
                        if (userBean.resultCode.equals("00")){
                            String realName=userBean.resultValue.realName;
                            String mobile=userBean.resultValue.mobile;
                            String username= userBean.resultValue.username;
                            String sysRoleNameStr=userBean.resultValue.sysRoleName;
                            // Overwrites the default role and the shop id, so confirming without
                            // opening either picker resends the employee's current ones.
                            sysRoleId=userBean.resultValue.sysRoleId;
                            String shopName= userBean.resultValue.shopName;
                             customerShopIdStr= userBean.resultValue.customerShopId;
                            String locked=userBean.resultValue.locked;

                            // Values other than "1" or "2" leave the switch and isOpen as they
                            // were.
                            if (locked.equals("1")){
                                ivLocked.setImageResource(R.mipmap.switch_off);
                                isOpen = false;
                                Logger.t("111").d("关闭" + isOpen);
                            }else if (locked.equals("2")){
                                ivLocked.setImageResource(R.mipmap.switch_on);
                                isOpen = true;
                                Logger.t("111").d("打开" + isOpen);
                            }


                            // Concatenating with "" turns a null field into the text null rather
                            // than leaving the view empty.
                            etName.setText(realName+"");
                            etMobile.setText(mobile+"");
                            tvUsername.setText(username+"");
                            tvPosition.setText(sysRoleNameStr+"");
                            tvCustomerShop.setText(shopName+"");

                        }else {
                            Toast.makeText(UpdateEmployeeActivity.this, "数据请求失败", Toast.LENGTH_SHORT).show();
                        }
                    }
                    break;

                // A message with what 400 only shows a failure toast; no field or state changes.
                case 400:
                    Toast.makeText(UpdateEmployeeActivity.this, "数据请求失败", Toast.LENGTH_SHORT).show();
                    break;
            }
        }
    };



}
