/*
 * Full-screen pager for a list of images passed in the intent. onCreate reads the list into urls
 * before initView builds the adapter, whose pages are plain ImageViews filled by the overridable
 * showImage. The start page comes from the intent, and an index label is kept in step with the
 * current page through the page-change listener. Tapping any image closes the screen.
 */
package com.quasalin.project.activity.others;

import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.quasalin.project.R;
import com.quasalin.project.base.BaseActivity;
import com.quasalin.project.http.HttpUrl;

import java.util.ArrayList;

/**
 * 查看大图：IMGLIST 为服务器图片路径（前缀 HttpUrl.imgPort），CHOOSEPOSITION 为打开时的位置，点击图片返回
 */
public class ImagePagerActivity extends BaseActivity {
    private ViewPager viewPager;
    private TextView indexTv;
    /**
     * Wildcard-typed and protected so a subclass can keep other item types and read them in
     * showImage; it must be set before initView, because getCount reads it, so IMGLIST must be
     * present.
     */
    protected ArrayList<?> urls;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_pager);
        urls = (ArrayList<?>) getIntent().getSerializableExtra("IMGLIST");
        initView();
        initOnclick();
        initHtttpData();
    }

    @Override
    public void initView() {
        viewPager = (ViewPager) findViewById(R.id.activity_image_pager_pager);
        indexTv = (TextView) findViewById(R.id.activity_image_pager_index);
        viewPager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return urls.size();
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                // Pages are built on demand and removed again in destroyItem; the returned view is
                // also the key that isViewFromObject compares.
                ImageView imageView = new ImageView(ImagePagerActivity.this);
                showImage(imageView, position);
                imageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        finish();
                    }
                });
                container.addView(imageView);
                return imageView;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }
        });
        // Defaults to page 0 when the extra is absent. The page listener is only added later in
        // initOnclick, so this jump does not update the label and showIndex is called by hand.
        int position = getIntent().getIntExtra("CHOOSEPOSITION", 0);
        viewPager.setCurrentItem(position);
        showIndex(position);
    }

    protected void showImage(ImageView imageView, int position) {
        // The stored path is a server path, so it is prefixed with HttpUrl.imgPort; Glide loads it
        // asynchronously into the view.
        Glide.with(this).load(HttpUrl.imgPort + urls.get(position)).into(imageView);
    }

    private void showIndex(int position) {
        // Shows the 1-based page over the total, e.g. position 2 of 5 items gives "3/5".
        indexTv.setText((position + 1) + "/" + urls.size());
    }

    @Override
    public void initOnclick() {
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                showIndex(position);
            }
        });
    }

    @Override
    public void initHtttpData() {
    }
}
