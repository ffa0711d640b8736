/*
 * Builds a two-pane ordering screen where a side list of types steers a product list and a cart
 * tracks what has been picked. initView loads the products into list and derives typeList, and
 * initOnclick then wires the adapters created there. The ContentAdapter and SelectAdapter
 * callbacks all edit the same shared state: list, selectList, selectGoodsNum and selectPrice.
 * After each change they refresh the count and cost labels and call isShow. The cart icon toggles
 * a bottom sheet of selected items whose add, minus and clear actions copy num back into list, and
 * submit opens OrderSubmitActivity.
 */
package com.quasalin.project.activity.order;

import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.flipboard.bottomsheet.BottomSheetLayout;
import com.quasalin.project.R;
import com.quasalin.project.adapter.ContentAdapter;
import com.quasalin.project.adapter.SelectAdapter;
import com.quasalin.project.adapter.TypeAdapter;
import com.quasalin.project.base.BaseActivity;
import com.quasalin.project.bean.MyContent;
import com.quasalin.project.view.curves.BallView;
import com.orhanobut.logger.Logger;

import java.util.ArrayList;
import java.util.List;

public class OrderQuickActivity extends BaseActivity {

    private Context context;
    private EditText etSeek;
    private ImageView ivClear;
    ListView lvSelectGoods;
    private ImageView imgCart;
    private TextView tvSubmit;
    private TextView tvCartCount;
    private TextView tvCost;
    private LinearLayout llJiage;
    /**
     * Full product list shown by contentAdapter. selectList holds references to these same
     * MyContent objects, so a num stored on one is seen through the other.
     */
    List<MyContent> list = new ArrayList<>();
    /**
     * Type names in the order their runs first appear in list. Position i here matches row i of
     * lvType.
     */
    List<String> typeList = new ArrayList<>();
    private ListView lvType;
    private ListView lvTest;

    private BottomSheetLayout bottomSheetLayout;
    private View bottomSheet;
    private SelectAdapter selectAdapter;

    /**
     * One entry per picked product, shared with the SelectAdapter of the bottom sheet.
     */
    private List<MyContent> selectList = new ArrayList<>();
    /**
     * Running count of units picked; isShow switches the cart look on whether this is zero.
     */
    private int selectGoodsNum = 0;
    /**
     * Running total of price over every unit picked, in the same units as MyContent.price.
     */
    private int selectPrice = 0;

    ContentAdapter contentAdapter;
    TypeAdapter typeAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_quick);
        // Pans the window instead of resizing it when the keyboard opens for etSeek.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        // initView must run first, because initOnclick registers listeners on contentAdapter and
        // the views that initView creates and finds.
        initView();
        initOnclick();
        initHtttpData();
    }

    @Override
    public void initView() {
        context = this;
        bottomSheetLayout = (BottomSheetLayout) findViewById(R.id.bottomSheetLayout);

        lvType = (ListView) findViewById(R.id.lvType);
        lvTest = (ListView) findViewById(R.id.lvTest);
        imgCart = (ImageView) findViewById(R.id.imgCart);
        tvCartCount = (TextView) findViewById(R.id.tvCartCount);
        tvCost = (TextView) findViewById(R.id.tvCost);
        llJiage = (LinearLayout) findViewById(R.id.llJiage);
        tvSubmit = (TextView) findViewById(R.id.tvSubmit);
        etSeek = (EditText) findViewById(R.id.etSeek);
        ivClear = (ImageView) findViewById(R.id.ivClear);
        //加载数据
        list.addAll(getData());
        contentAdapter = new ContentAdapter(list, context);
        lvTest.setAdapter(contentAdapter);

        // Keeps a type only when it differs from the previous item's type, collapsing each run.
        // With getData, index 0 adds the first type and index 11 adds the second, giving five
        // entries. A type split over two separate runs would be listed twice.
        for (int i = 0; i < list.size(); i++) {
            if (i == 0) {
                typeList.add(list.get(i).type);
            } else {
                String lastType = list.get(i - 1).type;
                String type = list.get(i).type;
                if (!type.equals(lastType)) {
                    typeList.add(type);
                }
            }
        }
        typeAdapter = new TypeAdapter(typeList, context);
        lvType.setAdapter(typeAdapter);

    }

    @Override
    public void initOnclick() {

        lvType.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Scrolls the product list to the first item of the tapped type. For example, with
                // getData, tapping position 1 selects index 11.
                String typeT = typeList.get(position);
                for (int i = 0; i < list.size(); i++) {
                    String type = list.get(i).type;
                    if (typeT.equals(type)) {
                        Logger.t("111").d("typeT>>>" + typeT + "type>>>" + type);
                        lvTest.setSelection(i);
                        break;
                    }
                }
            }
        });

        lvTest.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                Logger.t("111").d("调用了>>>" + list.get(firstVisibleItem).type);
                // Highlights the type of the top visible product, keeping lvType in step as the
                // user scrolls lvTest.
                String type = list.get(firstVisibleItem).type;
                typeAdapter.select(type);
            }
        });


        //添加
        contentAdapter.setAddCount(new ContentAdapter.ListenAddCount() {
            @Override
            public void addCount(View button, int position) {
                // Starts the flying-ball animation from the tapped button to the cart before the
                // totals change.
                setCurves(button);

                contentAdapter.notifyDataSetChanged();
                selectGoodsNum++;
                tvCartCount.setText("" + selectGoodsNum);
                // Each add raises the total by that product's price. With getData's price of 20,
                // three adds give count 3 and cost 60.
                int price = list.get(position).price;
                selectPrice = selectPrice + price;
                tvCost.setText("" + selectPrice);
                Logger.t("111").d("position" + position);
                // An item that contains already reports as present is not added again, so repeated
                // adds of one product leave one entry.
                if (selectList.contains(list.get(position))) {
                    for (MyContent myContent : list) {
                        if (myContent.id == list.get(position).id) {
                            myContent.num = list.get(position).num;
                        }
                    }
                } else {
                    selectList.add(list.get(position));
                }
                isShow();
            }
        });

        //减少
        contentAdapter.setMinusCount(new ContentAdapter.ListenMinusCount() {
            @Override
            public void minusCount(View button, int position) {
                contentAdapter.notifyDataSetChanged();
                // Mirrors the add path. From count 3 and cost 60, one minus gives 2 and 40.
                selectGoodsNum--;
                tvCartCount.setText("" + selectGoodsNum);
                int price = list.get(position).price;
                selectPrice = selectPrice - price;
                tvCost.setText("" + selectPrice);

                if (selectList.contains(list.get(position))) {
                    for (MyContent myContent : list) {
                        if (myContent.id == list.get(position).id) {
                            myContent.num = list.get(position).num;
                        }
                    }
                }

                // Drops entries whose num has reached zero, so the sheet lists only products still
                // picked.
                for (int i = 0; i < selectList.size(); i++) {
                    if (selectList.get(i).num == 0) {
                        selectList.remove(i);
                    }
                }
                isShow();
            }
        });


        //显示底部
        imgCart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showBottomSheet();
            }
        });

        ivClear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clears the search field only; the lists are untouched.
                etSeek.setText("");
            }
        });


        etSeek.setOnKeyListener(new View.OnKeyListener() {

            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Acts only on the key-down of Enter. Non-empty trimmed text shows a toast and
                // consumes the key. Any other key, or empty text, returns false so the EditText
                // handles it normally.
                if ((keyCode == KeyEvent.KEYCODE_ENTER) && (event.getAction() == KeyEvent.ACTION_DOWN)) {
                    String content = etSeek.getText().toString().trim();
                    if (content != null && !content.equals("")) {
                        String data = etSeek.getText().toString().trim();
                        Toast.makeText(context, "查找成功" + data, Toast.LENGTH_SHORT).show();
                        return true;
                    }
                    return false;
                }
                return false;
            }
        });

        tvSubmit.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The intent carries no extras, so none of the cart state is handed to the next
                // screen.
                Intent intent = new Intent(OrderQuickActivity.this, OrderSubmitActivity.class);
                startActivity(intent);
            }
        });

    }


    //加入购物车——抛物线动画
    private void setCurves(View btnStart) {
        // Both points come from getLocationInWindow, and the ball is added to the decor view, so
        // start and end share one coordinate frame.
        int[] start = new int[2];
        btnStart.getLocationInWindow(start);

        int[] end = new int[2];
        imgCart.getLocationInWindow(end);

        Point startPoint = new Point(start[0], start[1]);
        Point endPoint = new Point(end[0], end[1]);

        // 创建BallView
        BallView ballView = new BallView(context);

        // 开始动画 设置坐标
        ballView.startAnimation(startPoint, endPoint);

        // 获取根视图
        ViewGroup rootView = (ViewGroup) getWindow().getDecorView();
        rootView.addView(ballView);

    }


    /**
     * Builds 50 items with ids 0–49, each priced 20. They are grouped by id range: 0–10 (11
     * items), 11–20, 21–30 and 31–40 get one type each, and 41–49 (9 items) get the fifth.
     */
    private List<MyContent> getData() {

        List<MyContent> list = new ArrayList<>();
        for (int i = 0; i < 50; i++) {
            MyContent myContent = new MyContent();
            myContent.id = i;
            myContent.name = "内容内容内容内容内容内容内容内容内容" + i;
            myContent.price = 20;
            if (i <= 10) {
                myContent.type = "类型0";
            } else if (i > 10 && i <= 20) {
                myContent.type = "类型1";
            } else if (i > 20 && i <= 30) {
                myContent.type = "类型2";
            } else if (i > 30 && i <= 40) {
                myContent.type = "类型3";
            } else if (i > 40 && i <= 50) {
                myContent.type = "类型4";
            } else if (i > 50 && i <= 100) {
                myContent.type = "类型5";
            }
            list.add(myContent);
        }
        return list;
    }

    @Override
    public void initHtttpData() {

    }


    // Show BottomSheet
    private void showBottomSheet() {
        // A fresh sheet view, adapter and set of listeners are built on every tap, even when the
        // tap only dismisses.
        bottomSheet = createBottomSheetView();

        if (bottomSheetLayout.isSheetShowing()) {

            bottomSheetLayout.dismissSheet();
        } else {
            // Opens the sheet only when something is picked; tapping the cart with an empty
            // selection does nothing.
            if (selectList.size() > 0) {
                bottomSheetLayout.showWithSheetView(bottomSheet);
            }
        }
    }


    private View createBottomSheetView() {
        Logger.t("111").d("createBottomSheetView>>>>");
        // The decor view supplies layout params, but attachToRoot is false, so BottomSheetLayout
        // attaches the view when it is shown.
        final View view = LayoutInflater.from(this)
                .inflate(R.layout.layout_bottom_sheet,
                        (ViewGroup) getWindow().getDecorView(), false);
        lvSelectGoods = (ListView) view.findViewById(R.id.lvSelectGoods);
        TextView tvClear = (TextView) view.findViewById(R.id.tvClear);
        //绑定数据
        selectAdapter = new SelectAdapter(selectList, context);
        lvSelectGoods.setAdapter(selectAdapter);

        selectAdapter.selectAdd(new SelectAdapter.SelectAddListen() {
            @Override
            public void addListen(View view, int position) {
                selectAdapter.notifyDataSetChanged();
                // Copies the sheet row's num to the product with the same id in list, so both
                // lists agree before contentAdapter redraws.
                for (int i = 0; i < list.size(); i++) {
                    if (list.get(i).id == selectList.get(position).id) {
                        list.get(i).num = selectList.get(position).num;
                    }
                }
                contentAdapter.notifyDataSetChanged();
                selectGoodsNum++;
                tvCartCount.setText("" + selectGoodsNum);
                int price = selectList.get(position).price;
                selectPrice = selectPrice + price;
                tvCost.setText(selectPrice + "");
                isShow();
            }
        });

        selectAdapter.selectMinus(new SelectAdapter.SelectMinusListen() {
            @Override
            public void minusListen(View view, int position) {
                // Same id-based copy of num as the add path, done before any zero-count entry is
                // removed.
                for (int i = 0; i < list.size(); i++) {
                    if (list.get(i).id == selectList.get(position).id) {
                        list.get(i).num = selectList.get(position).num;
                    }
                }
                contentAdapter.notifyDataSetChanged();
                selectGoodsNum--;
                tvCartCount.setText("" + selectGoodsNum);
                // The price is read by position before the removal loop below, which could shift
                // positions. The guard stops the total being lowered once it is already zero.
                if (selectPrice > 0) {
                    int price = selectList.get(position).price;
                    selectPrice = selectPrice - price;
                    tvCost.setText("" + selectPrice);

                }

                for (int i = 0; i < selectList.size(); i++) {
                    if (selectList.get(i).num == 0) {
                        selectList.remove(i);
                    }
                }
                selectAdapter.notifyDataSetChanged();

                // Closes the sheet once the last picked product has been removed.
                if (bottomSheetLayout.isSheetShowing()) {
                    if (selectList.size() == 0) {
                        bottomSheetLayout.dismissSheet();
                    }
                }
                isShow();
            }
        });

        tvClear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing empties the selection, zeroes both totals and resets num on every
                // product. The main list then shows nothing picked.
                selectList.clear();
                selectAdapter.notifyDataSetChanged();
                if (bottomSheetLayout.isSheetShowing()) {
                    if (selectList.size() == 0) {
                        bottomSheetLayout.dismissSheet();
                    }
                }

                selectGoodsNum = 0;
                tvCartCount.setText("" + selectGoodsNum);
                selectPrice = 0;
                tvCost.setText("" + selectPrice);

                for (int i = 0; i < list.size(); i++) {
                    list.get(i).num = 0;
                }
                contentAdapter.notifyDataSetChanged();
                isShow();
            }
        });
        return view;
    }

    //控制按钮等是否显示
    private void isShow() {

        // Keys only on selectGoodsNum. Zero shows the off icon, hides the count and price, and
        // greys the submit button; any other value reverses all four.
        if (selectGoodsNum == 0) {
            imgCart.setImageResource(R.mipmap.icon_cart_off);
            tvCartCount.setVisibility(View.GONE);
            llJiage.setVisibility(View.GONE);
            tvSubmit.setBackgroundColor(getResources().getColor(R.color.b6));
        } else {
            imgCart.setImageResource(R.mipmap.icon_cart_on);
            tvCartCount.setVisibility(View.VISIBLE);
            llJiage.setVisibility(View.VISIBLE);
            tvSubmit.setBackgroundColor(getResources().getColor(R.color.red));
        }
    }
}
