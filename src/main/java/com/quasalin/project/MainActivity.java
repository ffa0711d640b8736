/*
 * Hosts the app's bottom tab bar and swaps three fragments, project, contacts and mine, inside one
 * container. onCreate goes on only when external storage reports mounted. It then starts an update
 * check, binds views, shows only the tabs whose labels appear in the list from MyUtil.getInclude,
 * and picks a starting tab. Every tab change, whether from code or from a radio button, goes
 * through changeTab. changeTab keys each fragment by the string form of its button id and keeps
 * the shown one in a field. The activity also hides the keyboard on touches outside a focused
 * EditText, and it needs two back presses within two seconds to exit.
 */
package com.quasalin.project;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Environment;
import android.os.IBinder;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.quasalin.project.application.ProjectManageApplication;
import com.quasalin.project.base.BaseActivity;
import com.quasalin.project.fragment.communication.CommucationFragment;
import com.quasalin.project.fragment.mine.MineFragment;
import com.quasalin.project.fragment.project.ProjectFragment;
import com.quasalin.project.utils.MyUtil;
import com.quasalin.project.utils.UpdateManager;
import com.orhanobut.logger.Logger;

import java.util.List;

public class MainActivity extends BaseActivity implements RadioGroup.OnCheckedChangeListener{

    /***************************  组件  *****************************/
    private RadioGroup radioGroup;//底部按钮
    /**
     * onCreate hides each button and makes it visible only when its Chinese label is in the
     * permission list; that visibility is read again to choose the first tab.
     */
    private RadioButton projectBt, connectManBt, mineBt;

    /**
     * 退出时间
     */
    private long exitTime = 0;

    /**************************  变量  *****************************/
    private FragmentManager manager;
    /**
     * The fragment currently shown in the container; changeTab hides it before showing another and
     * then replaces it. It is null until the first changeTab call.
     */
    private Fragment fragment;

    @SuppressLint("ResourceType")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // View binding, listener setup and tab selection all run only when the storage state reads
        // mounted; otherwise the view fields stay null and only a toast appears.
        if(Environment.getExternalStorageState().toLowerCase().equals("mounted")){
            //升级更新版本
            UpdateManager updateManager = new UpdateManager(MainActivity.this);
            updateManager.checkUpdate();

            // initView already adds and shows the project fragment before tab visibility is known,
            // so the checks below may hide it again by switching tabs.
            initView();
            //拿到权限列表
            List<String> stringList = MyUtil.getInclude(this);
            Logger.t("111").d("stringList>>>"+stringList);
            // All three tabs are hidden first so that only tabs named in the list end up visible;
            // an empty list leaves every tab hidden.
            projectBt.setVisibility(View.GONE);
            mineBt.setVisibility(View.GONE);
            connectManBt.setVisibility(View.GONE);

            for (int i = 0; i < stringList.size(); i++) {
                Log.i("TAG", ">>>>>"+stringList.get(i)+"<<<<<");
            }

            if (stringList.contains("工程")) {
                projectBt.setVisibility(View.VISIBLE);
            }

            if (stringList.contains("我的")) {
                mineBt.setVisibility(View.VISIBLE);
            }

            if (stringList.contains("通讯录")) {
                connectManBt.setVisibility(View.VISIBLE);
            }

            // The listener is attached before the radioGroup.check calls below, so those calls
            // also reach onCheckedChanged and changeTab.
            initOnclick();
            initHtttpData();


            // Starting tab: with project and contacts both hidden, open mine; with only project
            // hidden, open contacts; with only contacts hidden, open project. When both are
            // visible no branch runs, and the project fragment added by initView stays shown.
            if (projectBt.getVisibility() == View.GONE && connectManBt.getVisibility() == View.GONE) {
                changeTab(""+R.id.activity_main_mine);
                radioGroup.check(R.id.activity_main_mine);
            }else if(projectBt.getVisibility() == View.GONE) {
                changeTab("" + R.id.activity_main_message);
                radioGroup.check(R.id.activity_main_message);
            } else if (connectManBt.getVisibility() == View.GONE) {
                changeTab("" + R.id.activity_main_project);
                radioGroup.check(R.id.activity_main_project);
            }

        } else {
            Toast.makeText(MainActivity.this, "没有发现sd卡", Toast.LENGTH_SHORT).show();
        }

    }

    @Override
    public void initView() {
        radioGroup = (RadioGroup) findViewById(R.id.activity_main_radiogroup);
        //初始化fragment管理器
        manager = getSupportFragmentManager();
        //默认显示项目
        projectBt = (RadioButton) findViewById(R.id.activity_main_project);
        connectManBt = (RadioButton) findViewById(R.id.activity_main_message);
        mineBt = (RadioButton) findViewById(R.id.activity_main_mine);
        // Shows the project fragment as the default; onCreate may switch away from it afterwards.
        changeTab(String.valueOf(R.id.activity_main_project));
    }

    @Override
    public void initOnclick() {
        radioGroup.setOnCheckedChangeListener(this);
    }

    @Override
    public void initHtttpData() {

    }

    @Override
    public void onCheckedChanged(RadioGroup radioGroup, int i) {
        // The checked button's id becomes the fragment tag, so each button maps to one fragment in
        // the manager.
        String tag = String.valueOf(i);
        Logger.t("111").d("tag>>>"+tag);
        changeTab(tag);
    }

    //切换tab
    private void changeTab(String tag) {

            //将点击的id转换为Int类型
            int id = Integer.parseInt(tag);
            //获取到对应的fragment
            Fragment fragmentByTag = manager.findFragmentByTag(tag);
            // No fragment is stored under this tag yet, so the code builds the one for this id,
            // adds it with the tag and hides whichever fragment is current. For example, the first
            // tap on mine adds a MineFragment tagged String.valueOf(R.id.activity_main_mine).
            if (fragmentByTag == null) {
                //储存之后的fragment对象
                Fragment f = null;
                switch (id) {
                    case R.id.activity_main_project:
                        f = new ProjectFragment();
                        break;
                    case R.id.activity_main_message:
                        f = new CommucationFragment();
                        break;
                    case R.id.activity_main_mine:
                        f = new MineFragment();
                }
                //开启事务
                FragmentTransaction fragmentTransaction = manager.beginTransaction();
                //添加之后commit
                fragmentTransaction.add(R.id.activity_main_framlayout, f, tag);
                if (fragment != null) {
                    //隐藏上一个页面
                    fragmentTransaction.hide(fragment);
                }
                // commitAllowingStateLoss lets the switch go through even after the activity state
                // has been saved, but such a change may not be restored later.
                fragmentTransaction.commitAllowingStateLoss();
                fragment = f;

            } else {
                //如果发现它不是null，就表明他在管理器管理的内部，只是隐藏了
                if (fragment != null) {
                    //之前显示过，要将之前显示的页面隐藏，并且显示一个按下来的页面
                    //开启事物，隐藏上一个页面
                    FragmentTransaction fragmentTransaction = manager.beginTransaction();
                    // The tab was opened before, so its fragment is already in the manager: the
                    // current one is hidden and the stored one shown in a single transaction.
                    fragmentTransaction.hide(fragment);
                    //显示页面
                    fragmentTransaction.show(manager.findFragmentByTag(tag));
                    fragmentTransaction.commitAllowingStateLoss();
                }
                //更换当前的fragment
                fragment = manager.findFragmentByTag(tag);
            }
    }

    /**
     * 触摸收起键盘
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Only ACTION_DOWN is checked, and the event is always passed on to super, so the tap
        // still reaches its target after the keyboard closes.
        if (ev.getAction() == MotionEvent.ACTION_DOWN){
            View v = getCurrentFocus();
            if (isShouldHideKeyboard(v, ev)){
                hideKeyboard(v.getWindowToken());
            }
        }
        return super.dispatchTouchEvent(ev);
    }

    /**
     * 判断是否需要隐藏键盘（焦点在输入框且点击在输入框外）
     */
    private boolean isShouldHideKeyboard(View v,MotionEvent event) {
        // This applies only when the focused view is an EditText; any other focus, or none, keeps
        // the keyboard.
        if (v != null && (v instanceof EditText)) {
            int[] l = { 0, 0 };
            v.getLocationInWindow(l);
            int left = l[0];
            int top = l[1];
            int bottom = top + v.getHeight();
            int right = left + v.getWidth();
            // Bounds come from the view's window location plus its size, with strict comparisons,
            // so a touch exactly on an edge counts as outside. Example: left 100, top 200, width
            // 300, height 80 give right 400 and bottom 280; a touch at (250, 240) returns false,
            // one at (250, 300) returns true.
            if (event.getX() > left && event.getX() < right
                    && event.getY() > top && event.getY() < bottom) {
                return false;
            } else {
                return true;
            }
        }
        return false;
    }

    /**
     * 隐藏软键盘
     */
    private void hideKeyboard(IBinder token) {
        if (token != null) {
            InputMethodManager im = (InputMethodManager) this
                    .getSystemService(INPUT_METHOD_SERVICE);
            // HIDE_NOT_ALWAYS hides the keyboard unless it was opened with SHOW_FORCED.
            im.hideSoftInputFromWindow(token,
                    InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }


    /**
     * 连续按两次返回键退出程序
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if(keyCode == KeyEvent.KEYCODE_BACK){

            // exitTime starts at 0, so the first back press always shows the hint. Example: a
            // press at time t records t; another at t+1500 ms finishes, while one at t+2500 ms
            // shows the hint again and records that time.
            if((System.currentTimeMillis()-exitTime) > 2000){
                Toast.makeText(MainActivity.this, "再按一次退出程序", Toast.LENGTH_SHORT).show();
                exitTime = System.currentTimeMillis();
            }else {
                finish();
            }
            // Returning true consumes the back key, so the default back handling never runs for
            // it.
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Runs the application's finishAll after this activity is destroyed, including after the
        // double back press above.
        ProjectManageApplication.finishAll();
    }

}
