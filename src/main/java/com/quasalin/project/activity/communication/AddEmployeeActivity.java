/*
 * Collects the details of a new employee account and posts them to the server. onCreate binds the
 * form and requests the role list; the handler's case 1 parses the reply into resultValueList. The
 * position picker and the submit step both read that list to turn a role name into sysRoleId. The
 * shop comes back from CustomerShopListActivity, and the name and phone come from the system
 * contact picker, both through onActivityResult. Submitting validates each field in order and
 * posts the form. Case 2 handles the reply: on success the screen returns result 1, posts a
 * RefreshEvent and closes.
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

public class AddEmployeeActivity extends BaseActivity {

    private EditText etName,etMobile,etUsername,etPassword;
    private ImageView ivNameAndPhone;
    private TextView tvPosition,tvCustomerShop;
    private RelativeLayout rlPosition,rlCustomerShop;
    private ImageView ivCustomerShop;//门店图标
    private ImageView ivLocked;//锁定
    private TextView ivComplete,tvCancel;
    /**
     * 职务
     */
    private String positionName;
    /**
     * Role id sent with the form. It starts at "2" and keeps that value when neither the picker
     * nor a name match in httpComplete replaces it.
     */
    private String sysRoleId = "2";
    /**
     * 是否被打开
     */
    private boolean isOpen = false;
    private OptionsPickerView pvNoLinkOptions;
    ArrayList<String> positionList;
    /**
     * Roles from the last successful roles request, in server order; the picker's options and its
     * selected index both use this same order.
     */
    List<RolesBean.ResultValue> resultValueList = new ArrayList<>();
    /**
     * Shop id to submit. It is set from the launch intent and replaced when a shop is picked; it
     * is null when neither supplied one, and then submission stops with a toast.
     */
    String customerShopIdStr;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_employee);

        initView();
        initOnclick();
        initHtttpData();
    }

    @Override
    public void initView() {
        etName = (EditText) findViewById(R.id.etName);
        etMobile = (EditText) findViewById(R.id.etMobile);//手机号
        ivNameAndPhone = (ImageView) findViewById(R.id.ivNameAndPhone);//获取通讯录信息
        etUsername = (EditText) findViewById(R.id.etUsername);//用户名
        etPassword = (EditText) findViewById(R.id.etPassword);//密码
        // The password field starts with a preset value, so that value is submitted unless the
        // user edits it.
        etPassword.setText("123456");
        tvPosition = (TextView) findViewById(R.id.tvPosition);//职务
        rlPosition = (RelativeLayout) findViewById(R.id.rlPosition);//职务条目
        tvCustomerShop = (TextView) findViewById(R.id.tvCustomerShop);//门店
        rlCustomerShop = (RelativeLayout) findViewById(R.id.rlCustomerShop);//门店条目
        ivCustomerShop = (ImageView) findViewById(R.id.ivCustomerShop);//门店图标
        ivLocked = (ImageView) findViewById(R.id.ivLocked);//锁定

        ivComplete = (TextView) findViewById(R.id.ivComplete);
        tvCancel = (TextView) findViewById(R.id.tvCancel);

        Intent intent = getIntent();
        // Extras from the launching screen: a position name, a shop id and a shop name. Only
        // non-empty names replace the layout text.
        positionName = intent.getStringExtra("type");
        customerShopIdStr = intent.getStringExtra("customerShopId");
        String shopname = intent.getStringExtra("shopname");
        if (positionName != null && !positionName.equals("")) {
            tvPosition.setText(positionName);
        }

        if (shopname != null && !shopname.equals("")) {
            tvCustomerShop.setText(shopname);
        }

    }

    @Override
    public void initOnclick() {
        //选择通讯录的名字和电话
        ivNameAndPhone.setOnClickListener(new View.OnClickListener() {
            // Request code 0 opens the system contact picker; onActivityResult tells this reply
            // apart by RESULT_OK, not by the request code.
            @Override
            public void onClick(View v) {
                //跳到通讯录页面选择联系人
                startActivityForResult(new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI), 0);
            }
        });
        //选择职务名
        rlPosition.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                MyOffKeyboard.offKeyboard(AddEmployeeActivity.this);

                // The picker is rebuilt on every tap, so it always reflects the current
                // resultValueList; before the roles reply arrives it has no options.
                initNoLinkOptionsPicker();
            }
        });
        //锁定按钮
        ivLocked.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The switch image and isOpen flip together, so the icon matches the locked value
                // sent later.
                if (isOpen) {
                    ivLocked.setImageResource(R.mipmap.switch_off);
                    isOpen = false;
                    Logger.t("111").d("关闭" + isOpen);
                }else {
                    ivLocked.setImageResource(R.mipmap.switch_on);
                    isOpen = true;
                    Logger.t("111").d("打开" + isOpen);
                }
            }
        });
        //添加完成按钮
        ivComplete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                httpComplete();
            }
        });
        //取消按钮
        tvCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();

            }
        });
        rlCustomerShop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(AddEmployeeActivity.this, CustomerShopListActivity.class);
                // Request code 1; onActivityResult accepts CustomerShopListActivity's reply when
                // its result code is 1.
                startActivityForResult(intent, 1);
            }
        });
    }

    @Override
    public void initHtttpData() {
        String url = HttpUrl.port+HttpUrl.roles;
        Logger.t("111").d("url>>>"+url);
        // A GET with no form that passes handler and 1, which matches the case in handleMessage
        // that parses RolesBean.
        new MyHttpRequest().myHttpGet(url,null,false,this,handler,1);
    }

    /**
     * 点击完成按钮
     */
    private void httpComplete() {
        // Reads the logged-in user id and company id saved at login; they become createUserId and
        // customerId.
        Map<String,String> map = MySharedPreferences.myLoginDataGet(AddEmployeeActivity.this);
        String useridStr = map.get("userid");
        String customerIdStr = map.get("customerId");

        String realName = etName.getText().toString().trim();
        String mobile = etMobile.getText().toString().trim();
        String username = etUsername.getText().toString().trim();
        String password = etPassword.getText().toString().trim();
        String customerShopId;
        String customerId;
        String createUserId;
        String locked = "";
        // On submit, the shown position text decides the role, not the picker index.
        positionName = tvPosition.getText().toString().trim();
        // resultValueList stays empty until the roles response returns "00". The last role whose
        // name equals the shown position sets sysRoleId. If none matches, the earlier value stays.
        for (RolesBean.ResultValue resultValue:resultValueList) {
           if (positionName.equals(resultValue.name)) {
               sysRoleId = resultValue.sysRoleId;
           }else if (positionName.equals(resultValue.name)) {
               sysRoleId = resultValue.sysRoleId;
           }else if (positionName.equals(resultValue.name)) {
               sysRoleId = resultValue.sysRoleId;
           }else if (positionName.equals(resultValue.name)) {
               sysRoleId = resultValue.sysRoleId;
           }
        }

        customerShopId = customerShopIdStr;
        Logger.t("111").e("customerShopId>>>"+customerShopId);
        customerId = customerIdStr;
        createUserId = useridStr;

        if (isOpen) {
            locked = "2";
        }else {
            locked = "1";
        }

        // An empty company id falls back to "1".
        if (TextUtils.isEmpty(customerId)) {
            customerId = "1";
        }

        // The checks run in order, and the first failure shows its toast and sends nothing.
        // Example: a filled-in name with an empty mobile stops at 请输入手机, whatever the later fields
        // hold.
        if (TextUtils.isEmpty(realName)) {
            Toast.makeText(AddEmployeeActivity.this, "请输入姓名", Toast.LENGTH_SHORT).show();
        } else if (TextUtils.isEmpty(mobile)) {
            Toast.makeText(AddEmployeeActivity.this, "请输入手机", Toast.LENGTH_SHORT).show();
        } else if (!MyRegExp.isMobileNO(mobile)) {
            Toast.makeText(AddEmployeeActivity.this, "手机号格式不对", Toast.LENGTH_SHORT).show();
        } else if (TextUtils.isEmpty(username)) {
            Toast.makeText(AddEmployeeActivity.this, "请输入用户名", Toast.LENGTH_SHORT).show();
        } else if (!MyUtil.isFormatUserName(username)) {
            Toast.makeText(AddEmployeeActivity.this, "用户名只能是字母加数字", Toast.LENGTH_SHORT).show();
        } else if (TextUtils.isEmpty(password)) {
            Toast.makeText(AddEmployeeActivity.this, "密码为空", Toast.LENGTH_SHORT).show();
        } else if (!MyUtil.isFormatPassWord(password)) {
            Toast.makeText(AddEmployeeActivity.this, "密码不支持特殊符号", Toast.LENGTH_SHORT).show();
        } else if (TextUtils.isEmpty(sysRoleId)) {
            Toast.makeText(AddEmployeeActivity.this, "请选择职务", Toast.LENGTH_SHORT).show();
        } else if (TextUtils.isEmpty(customerShopId)) {
            Toast.makeText(AddEmployeeActivity.this, "请选择门店", Toast.LENGTH_SHORT).show();
        } else if (TextUtils.isEmpty(customerId)) {
            Toast.makeText(AddEmployeeActivity.this, "公司id为空", Toast.LENGTH_SHORT).show();
        } else if (TextUtils.isEmpty(createUserId)) {
            Toast.makeText(AddEmployeeActivity.this, "用户id为空", Toast.LENGTH_SHORT).show();
        } else if (TextUtils.isEmpty(locked)) {
            Toast.makeText(AddEmployeeActivity.this, "", Toast.LENGTH_SHORT).show();
        } else {
            String url = HttpUrl.port+HttpUrl.addEmployee;
            FormEncodingBuilder formEncodingBuilder = new FormEncodingBuilder();
            formEncodingBuilder.add("realName",realName);
            formEncodingBuilder.add("mobile",mobile);
            formEncodingBuilder.add("username",username);
            formEncodingBuilder.add("password",password);
            formEncodingBuilder.add("sysRoleId",sysRoleId);
            formEncodingBuilder.add("customerShopId",customerShopId);
            formEncodingBuilder.add("customerId",customerId);
            formEncodingBuilder.add("createUserId",createUserId);
            formEncodingBuilder.add("locked",locked);

            // Posts the form fields together with the shop, company and creator ids; handler case
            // 2 parses the reply as AddEmployeeBean.
            new MyHttpRequest().myHttpPost(url,formEncodingBuilder,getSupportFragmentManager(),false,this,handler,2);

        }
    }

    /**
     * 选择职务名
     */
    private void initNoLinkOptionsPicker() {
        //条件选择器的初始化
        pvNoLinkOptions = new OptionsPickerView.Builder(AddEmployeeActivity.this, new OptionsPickerView.OnOptionsSelectListener() {
            // options1 indexes resultValueList directly. This works because positionList is built
            // from that list in the same order.
            @Override
            public void onOptionsSelect(int options1, int option2, int options3, View v) {
                //返回的分别是三个级别的选中位置
                tvPosition.setText(resultValueList.get(options1).name);
                sysRoleId = "" + resultValueList.get(options1).sysRoleId;
                Logger.t("111").d("职务："+resultValueList.get(options1).name+">>>sysRoleId:"+sysRoleId);
            }
        }).setSelectOptions(0).setOutSideCancelable(false).build();

        //条件选择器的数据加载
        positionList = new ArrayList<>();
        for (RolesBean.ResultValue resultValue:resultValueList) {
            positionList.add(resultValue.name);
        }
        pvNoLinkOptions.setPicker(positionList);
        positionName = tvPosition.getText().toString().trim();
        // Preselects the option whose name equals the shown position. With duplicates the last
        // match wins, and with no match the first option stays selected. Example: names A, B, C
        // with shown text B select index 1.
        for (int i = 0;i<resultValueList.size();i++) {
            if (positionName.equals(resultValueList.get(i).name)) {
                pvNoLinkOptions.setSelectOptions(i);
            }
        }
        pvNoLinkOptions.show();
    }

    private Handler handler = new Handler(){
        public void handleMessage(Message msg) {
            switch (msg.what){
                // Message codes: 1 is the roles reply, 2 is the add reply, and 400 shows a
                // request-failure toast.
                case 1:
                    String jsonStr = (String) msg.obj;
                    Gson gson = new Gson();
                    Type type = new TypeToken<RolesBean>(){}.getType();
                    RolesBean rolesBean = gson.fromJson(jsonStr,type);
                    // Only resultCode "00" stores the list. Any other code leaves the previous
                    // list, or the empty one before any success.
                    if (rolesBean.resultCode.equals("00")) {
                        resultValueList = rolesBean.resultValue;
                    }

                    break;
                case 2:
                    String jsonStr1 = (String)msg.obj;
                    Logger.t("888").d("》》》"+jsonStr1);
                    Gson gson1 = new Gson();
                    Type type1 = new TypeToken<AddEmployeeBean>(){}.getType();
                    AddEmployeeBean addEmployeeBean = gson1.fromJson(jsonStr1,type1);
                    // On "00", returns result 1 with the launching intent as data, posts a
                    // RefreshEvent for subscribers to reload, then closes. Any other code shows
                    // the server's resultMsg and keeps the form open.
                    if (addEmployeeBean.resultCode.equals("00")) {
                        Toast.makeText(AddEmployeeActivity.this, "添加成功", Toast.LENGTH_SHORT).show();
                        Intent intent = getIntent();
                        setResult(1, intent);
                        EventBus.getDefault().post(new RefreshEvent("刷新"));
                        finish();
                    }else {
                        Toast.makeText(AddEmployeeActivity.this, "" + addEmployeeBean.resultMsg, Toast.LENGTH_SHORT).show();
                    }
                    break;
                case 400:
                    Toast.makeText(AddEmployeeActivity.this, "数据请求失败", Toast.LENGTH_SHORT).show();
                    break;
            }

            }
    };



    protected void onActivityResult(int requestCode, int resultCode,
                                    Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Logger.t("111").d("resultCode>>>"+resultCode);
        // Shop list reply: only result code 1 with data is accepted, and the extras are read as
        // customerShopId and shopName.
        if (data != null && resultCode == 1) {
            String customerShopId = data.getStringExtra("customerShopId")
                    .toString();
            String shopName = data.getStringExtra("shopName").toString();

            customerShopIdStr = customerShopId;
            tvCustomerShop.setText("" + shopName);
        }

        //返回值为-1代表选择联系人成功
        if (resultCode == RESULT_OK) {
            // 得到内容窗口的对象
            ContentResolver contentResolver = getContentResolver();
            // 得到手机的联系人路径
            Uri contactData = data.getData();
            // Contact picker reply: reads the chosen contact's display name and id, then queries
            // its phone rows by contact_id. managedQuery leaves this cursor to the activity to
            // manage, while phoneCursor is closed below.
            Cursor contactCursor = managedQuery(contactData, null, null, null, null);
            //开始查询
            contactCursor.moveToFirst();
            String username = contactCursor.getString(contactCursor.getColumnIndex("display_name"));
            //联系人id
            String contactId = contactCursor.getString(contactCursor.getColumnIndex("_id"));
            //按联系人id查询电话号码集合
            Cursor phoneCursor = contentResolver.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null, "contact_id = ?", new String[]{contactId}, null);

            //遍历电话结果集
            while (phoneCursor.moveToNext()) {
                // 获取到那一个号码
                String usernumber = phoneCursor.getString(phoneCursor.getColumnIndex("data1"));
                // Spaces are stripped from both values, so "12 34 56" becomes "123456". Each phone
                // row overwrites both fields, so the last number returned is the one kept.
                Log.i("TAG", "usernumber"+usernumber+"username"+username);

                //去掉字符串中的空格
                String usernumberStr = usernumber.replaceAll(" ","");
                String usernameStr = username.replaceAll(" ","");

                etName.setText(usernameStr);
                etMobile.setText(usernumberStr);
                        }
            // Closed after the loop; a contact with no phone rows leaves both fields unchanged.
            phoneCursor.close();
                    }

    }
}
