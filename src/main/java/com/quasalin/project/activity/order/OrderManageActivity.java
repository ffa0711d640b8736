/*
 * Holds one container that shows one of three order-list fragments at a time. initView puts the
 * not-outbound list in first, and the radio group's listener replaces the container's content
 * whenever another button is checked. Each switch builds a fresh fragment instance, so a list does
 * not keep its state when the user comes back to it.
 */
package com.quasalin.project.activity.order;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.widget.RadioGroup;

import com.quasalin.project.R;
import com.quasalin.project.base.BaseActivity;
import com.quasalin.project.fragment.order.HaveOutboundFragment;
import com.quasalin.project.fragment.order.NotOutboundFragment;
import com.quasalin.project.fragment.order.ParkOutboundFragment;

/**
 * 订单管理：未出库、部分出库、已出库三个页面切换
 */
public class OrderManageActivity extends BaseActivity {

    private RadioGroup rgOutbound;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_manage);
        initView();
        initOnclick();
        initHtttpData();
    }

    @Override
    public void initView() {
        rgOutbound = (RadioGroup) findViewById(R.id.rgOutbound);
        // The change listener only fires when the checked button changes, so this call is what
        // fills the container at start.
        showFragment(new NotOutboundFragment());
    }

    @Override
    public void initOnclick() {
        rgOutbound.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // A checked id other than the three buttons leaves the current fragment showing.
                switch (checkedId) {
                    case R.id.rbNotOutbound:
                        showFragment(new NotOutboundFragment());
                        break;
                    case R.id.rbParkOutbound:
                        showFragment(new ParkOutboundFragment());
                        break;
                    case R.id.rbHaveOutbound:
                        showFragment(new HaveOutboundFragment());
                        break;
                }
            }
        });
    }

    @Override
    public void initHtttpData() {

    }

    /**
     * replace drops whatever fragment flOutbound holds and adds the new one; commit schedules the
     * transaction to run on the main thread, not at once.
     */
    private void showFragment(Fragment fragment) {
        getSupportFragmentManager().beginTransaction().replace(R.id.flOutbound, fragment).commit();
    }
}
