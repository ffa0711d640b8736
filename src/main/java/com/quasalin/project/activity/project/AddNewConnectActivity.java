/*
 * Edits one project contact: a name, a mobile number and a role chosen from six fixed entries
 * built in onCreate, each with a label and a string id from 1 to 6. The launching intent may carry
 * name, phone, sysRoleId and sysStr. A non-empty name turns on edit mode and shows a delete
 * button, and a non-empty sysRoleId is kept as callerSysRoleId and decides the result code. The
 * current role lives in sysRoleId and sysStr, which initView, the roles handler, the picker and
 * its select callback all write. Completing returns the fields with code 6 or 7, confirming delete
 * returns code 8, and the system contact picker can prefill name and number.
 */
package com.quasalin.project.activity.project;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.ContactsContract;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.bigkoo.pickerview.OptionsPickerView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.quasalin.project.R;
import com.quasalin.project.base.BaseActivity;
import com.quasalin.project.bean.ConnectManBean;
import com.quasalin.project.bean.RolesBean;
import com.quasalin.project.http.HttpUrl;
import com.quasalin.project.http.MyHttpRequest;
import com.quasalin.project.utils.MyOffKeyboard;
import com.quasalin.project.utils.MyRegExp;
import com.quasalin.project.utils.OverridePendingTransitionUtils;
import com.quasalin.project.utils.PopupWindowUtils.CommonPopupWindow;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class AddNewConnectActivity extends BaseActivity implements View.OnClickListener, CommonPopupWindow.ViewInterface {

    private TextView tvPosition;
    private CommonPopupWindow popupWindow;
    private TextView deleteView;
    private TextView cancleTv;
    private TextView completeTv;
    private EditText nameEdit;
    private EditText phoneNubEdit;
    private LinearLayout addConnectMan;
    private EditText name;
    private EditText phoneNub;
    /**
     * Role entries in picker order; index i holds sysId i+1, so a picker option index maps
     * directly to an id.
     */
    private List<ConnectManBean> list;
    private OptionsPickerView pvNoLinkOptions;
    ArrayList<String> positionList;
    List<RolesBean.ResultValue> resultValueList;

    /**
     * Role label from the launching intent, restored whenever the role is reset to the caller's
     * values.
     */
    private String callerSysStr;
    /**
     * Role label returned as "sysStr"; it is kept in step with sysRoleId.
     */
    private String sysStr;

    /**
     * Starts as "1", the id of the first entry, so a new contact saved without a pick gets the
     * first role.
     */
    private String sysRoleId = "1";
    /**
     * Role id from the launching intent; when non-empty it marks edit mode, which selects result
     * code 7 instead of 6.
     */
    private String callerSysRoleId;
    /** Set once a role is picked, so that a reopened and cancelled picker keeps it. */
    private boolean rolePicked;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.item_addconnectman);
        // The six entries are added in the order the picker shows them. Their labels are repeated
        // in the switch in initView, so the two must change together.
        list = new ArrayList<>();
        ConnectManBean resultValue1 = new ConnectManBean();
        resultValue1.setName("项目经理");
        resultValue1.setSysId("1");
        list.add(resultValue1);

        ConnectManBean resultValue2 = new ConnectManBean();
        resultValue2.setName("装修设计");
        resultValue2.setSysId("2");
        list.add(resultValue2);

        ConnectManBean resultValue3 = new ConnectManBean();
        resultValue3.setName("装修监工");
        resultValue3.setSysId("3");
        list.add(resultValue3);

        ConnectManBean resultValue4 = new ConnectManBean();
        resultValue4.setName("木工");
        resultValue4.setSysId("4");
        list.add(resultValue4);

        ConnectManBean resultValue5 = new ConnectManBean();
        resultValue5.setName("电工");
        resultValue5.setSysId("5");
        list.add(resultValue5);

        ConnectManBean resultValue6 = new ConnectManBean();
        resultValue6.setName("其他");
        resultValue6.setSysId("6");
        list.add(resultValue6);

        initView();
        initOnclick();
    }

    @Override
    public void initView() {
        tvPosition = (TextView) findViewById(R.id.tvPosition);
        deleteView = (TextView) findViewById(R.id.item_addconnect_delete);
        cancleTv = (TextView) findViewById(R.id.tvCancel);
        completeTv = (TextView) findViewById(R.id.ivComplete);
        nameEdit = (EditText) findViewById(R.id.etName);
        phoneNubEdit = (EditText) findViewById(R.id.etMobile);
        addConnectMan = (LinearLayout) findViewById(R.id.item_addconnectman);

        Intent data = getIntent();
        // The delete popup is built only inside this block, by iniDialogBottom.
        if (data != null) {
            String name = data.getStringExtra("name");
            String phoneNub = data.getStringExtra("phone");
            callerSysRoleId = data.getStringExtra("sysRoleId");
            callerSysStr = data.getStringExtra("sysStr");

            // A non-empty name means an existing contact: the delete button appears and the fields
            // and role label are copied from the intent. Otherwise, sysStr starts at the first
            // entry's label.
            if (!TextUtils.isEmpty(name)) {
                deleteView.setVisibility(View.VISIBLE);
                nameEdit.setText(name);
                phoneNubEdit.setText(phoneNub);
                sysStr = callerSysStr;

            } else {
                sysStr = list.get(0).getName();
            }
            // The id must parse as an int. For 1 to 6 the label matches the entry with that sysId,
            // so "3" shows the third label. Any other number leaves the label unchanged but still
            // becomes sysRoleId.
            if (!TextUtils.isEmpty(callerSysRoleId)) {
                sysRoleId = callerSysRoleId;
                int i = Integer.parseInt(callerSysRoleId);
                switch (i) {
                    case 1:
                        tvPosition.setText("项目经理");
                        break;
                    case 2:
                        tvPosition.setText("装修设计");
                        break;
                    case 3:
                        tvPosition.setText("装修监工");
                        break;
                    case 4:
                        tvPosition.setText("木工");
                        break;
                    case 5:
                        tvPosition.setText("电工");
                        break;
                    case 6:
                        tvPosition.setText("其他");
                        break;
                }
            }

            iniDialogBottom();
        }
    }

    @Override
    public void initOnclick() {
        tvPosition.setOnClickListener(this);
        deleteView.setOnClickListener(this);
        cancleTv.setOnClickListener(this);
        completeTv.setOnClickListener(this);
        addConnectMan.setOnClickListener(this);
    }

    @Override
    public void initHtttpData() {
        // The handler treats what 1 as the roles JSON and 400 as a failed request.
        String url = HttpUrl.port + "/user/roles";
        new MyHttpRequest().myHttpGet(url, getSupportFragmentManager(), false, this, handler, 1);
    }

    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case 400:
                    Toast.makeText(AddNewConnectActivity.this, "数据请求失败", Toast.LENGTH_SHORT).show();
                    break;
                case 1:
                    String jsonStr = (String) msg.obj;
                    Gson gson = new Gson();
                    Log.i("TAG", ">>>" + jsonStr);
                    Type type = new TypeToken<RolesBean>() {
                    }.getType();
                    RolesBean rolesBean = gson.fromJson(jsonStr, type);
                    resultValueList = rolesBean.resultValue;
                    // After parsing, the role is reset as in the picker's unpicked case: the
                    // caller's id and label in edit mode, otherwise the first entry's label.
                    if (!TextUtils.isEmpty(callerSysRoleId)) {
                        sysRoleId = callerSysRoleId;
                        sysStr = callerSysStr;

                    } else {
                        sysStr = list.get(0).getName();
                    }
                    break;
            }
            // Returning false lets the Handler's own handleMessage run as well.
            return false;
        }
    });

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.item_addconnectman:
                // Opens the system contact picker with request code 0; the choice comes back
                // through onActivityResult.
                startActivityForResult(
                        new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI),
                        0);
                break;
            case R.id.item_addconnect_delete:
                // Shows the delete confirmation at the bottom and dims the window to half opacity;
                // the popup's dismiss listener restores it.
                popupWindow.showAtLocation(deleteView, Gravity.BOTTOM, 0, 0);
                backgroundAlpha(AddNewConnectActivity.this, 0.5f);
                break;
            case R.id.ivComplete:
                // The checks run in order: name, phone, then mobile pattern. The first that fails
                // shows a toast and breaks out without finishing.
                String name = nameEdit.getText().toString().trim();
                String phoneNub = phoneNubEdit.getText().toString().trim();
                if (TextUtils.isEmpty(name)) {
                    Toast.makeText(this, "请输入姓名", Toast.LENGTH_SHORT).show();
                    break;
                } else if (TextUtils.isEmpty(phoneNub)) {
                    Toast.makeText(this, "请输入手机号", Toast.LENGTH_SHORT).show();
                    break;
                } else {
                    boolean b = MyRegExp.isMobileNO(phoneNub);
                    if (!b) {
                        Toast.makeText(this, "请输入正确的手机号", Toast.LENGTH_SHORT).show();
                        break;
                    } else {
                        if (TextUtils.isEmpty(sysRoleId)) {
                            Toast.makeText(this, "请选择职务", Toast.LENGTH_SHORT).show();
                        }
                        Intent intent = new Intent();
                        intent.putExtra("name", name);
                        intent.putExtra("phone", phoneNub);
                        intent.putExtra("sysRoleId", sysRoleId);
                        intent.putExtra("sysStr", sysStr);
                        // Edit mode (caller id given) returns code 7, while a new contact returns
                        // 6.
                        if (!TextUtils.isEmpty(callerSysRoleId)) {
                            setResult(7, intent);
                        } else {
                            setResult(6, intent);
                        }
                        finish();
                        OverridePendingTransitionUtils.outAnim(AddNewConnectActivity.this);
                        break;
                    }
                }
            // Confirming delete returns code 8 with an empty intent and closes the screen with the
            // exit animation.
            case R.id.layout_commit_sure:
                Intent intent = new Intent();
                setResult(8, intent);
                finish();
                OverridePendingTransitionUtils.outAnim(AddNewConnectActivity.this);
                break;
            // The no and cancel buttons only close the popup, and its dismiss listener then
            // restores full opacity.
            case R.id.layout_commit_no:
                if (popupWindow.isShowing()) {
                    popupWindow.dismiss();
                }
                break;
            case R.id.layout_commit_cancle:
                if (popupWindow.isShowing()) {
                    popupWindow.dismiss();
                }
                break;
            case R.id.tvCancel:
                finish();
                OverridePendingTransitionUtils.outAnim(AddNewConnectActivity.this);
                break;
            case R.id.tvPosition:
                // The keyboard is hidden first, and a new picker is built on each tap.
                MyOffKeyboard.offKeyboard(this);
                initNoLinkOptionsPicker();
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any OK result is read as a contact URI; the request code is not compared.
        if (resultCode == Activity.RESULT_OK) {
            ContentResolver contentResolver = getContentResolver();
            Uri contactData = data.getData();
            Cursor cursor = managedQuery(contactData, null, null, null, null);
            // The display name and _ID come from the first row of the picked contact, and the _ID
            // then selects that contact's rows in the phone table.
            cursor.moveToFirst();
            String username = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));
            String contactId = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts._ID));
            //取得电话号码(可能存在多个号码)
            Cursor phone = contentResolver.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                    null,
                    ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = ?",
                    new String[]{contactId}, null);
            String usernumber;
            // A contact may have several numbers, and each pass overwrites both fields, so the
            // last number wins. Spaces are removed, so "123 456 7890" becomes "1234567890". With
            // no numbers, the fields keep their old text.
            while (phone.moveToNext()) {
                usernumber = phone
                        .getString(phone
                                .getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
                Log.i("TAG", "usernumber" + usernumber + "username" + username);
                String plainNumber = usernumber.replaceAll(" ", "");
                String plainName = username.replaceAll(" ", "");
                nameEdit.setText(plainName);
                phoneNubEdit.setText(plainNumber);
            }
            phone.close();
        }
    }

    /**
     * Builds the bottom popup from item_delete and wires its three buttons to onClick. However the
     * popup is dismissed, including by a touch outside, full window opacity is restored.
     */
    private void iniDialogBottom() {
        View view = View.inflate(this, R.layout.item_delete, null);
        popupWindow = new CommonPopupWindow.Builder(this)
                .setView(view)
                .setWidthAndHeight(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
                .setAnimationStyle(R.style.pop_bottom_top)
                .setViewOnclickListener(this)
                .setOutsideTouchable(true)
                .create();
        view.findViewById(R.id.layout_commit_sure).setOnClickListener(this);
        view.findViewById(R.id.layout_commit_no).setOnClickListener(this);
        view.findViewById(R.id.layout_commit_cancle).setOnClickListener(this);
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                // 恢复背景亮度
                backgroundAlpha(AddNewConnectActivity.this, 1f);
            }
        });
    }

    @Override
    public void getChildView(View view, int layoutResId) {

    }

    /**
     * 设置窗口背景的不透明度
     *
     * @param bgAlpha 不透明度
     */
    public void backgroundAlpha(Activity context, float bgAlpha) {
        // Writes alpha into the window attributes and turns on FLAG_DIM_BEHIND. A value of 0.5
        // dims the window while the popup shows, and 1 restores it.
        WindowManager.LayoutParams lp = context.getWindow().getAttributes();
        lp.alpha = bgAlpha; //0.0-1.0
        context.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND); //开启背景变暗
        context.getWindow().setAttributes(lp);
    }

    private void initNoLinkOptionsPicker() {
        // The callback indexes list with options1, stores that entry's label and id, and sets
        // rolePicked; for example, options1 4 gives sysRoleId "5". The picker opens on the first
        // entry each time and ignores outside taps.
        pvNoLinkOptions = new OptionsPickerView.Builder(this, new OptionsPickerView.OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int options1, int option2, int options3, View v) {
                tvPosition.setText(list.get(options1).getName());
                sysRoleId = list.get(options1).getSysId() + "";
                sysStr = list.get(options1).getName();
                rolePicked = true;
            }
        }).setSelectOptions(0).setOutSideCancelable(false).build();
        // Labels are rebuilt from list on each open, so they match the indexes the select callback
        // reads.
        positionList = new ArrayList<>();
        for (ConnectManBean resultValue : list) {
            positionList.add(resultValue.getName());
        }
        // Until a role is picked, opening the picker resets the role: to the caller's values in
        // edit mode, or the name to the first entry otherwise. After a pick, a cancelled picker
        // keeps the picked role, as its label shows.
        if (!rolePicked && !TextUtils.isEmpty(callerSysRoleId)) {
            sysRoleId = callerSysRoleId;
            sysStr = callerSysStr;
        } else if (!rolePicked) {
            sysStr = list.get(0).getName();
        }
        pvNoLinkOptions.setPicker(positionList);//添加数据
        pvNoLinkOptions.show();
    }



}
