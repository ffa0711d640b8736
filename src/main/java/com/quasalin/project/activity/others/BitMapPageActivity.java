package com.quasalin.project.activity.others;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.quasalin.project.R;
import com.quasalin.project.base.BaseActivity;

import java.util.ArrayList;

/**
 * 查看大图（Bitmap）：IMGLIST 为图片列表，CHOOSEPOSITION 为打开时的位置，点击图片返回
 */
public class BitMapPageActivity extends BaseActivity {
    private ViewPager viewPager;
    private ArrayList<Bitmap> bitmaps;

    @SuppressWarnings("unchecked")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bitmap_page);
        bitmaps = (ArrayList<Bitmap>) getIntent().getSerializableExtra("IMGLIST");
        if (bitmaps == null) {
            bitmaps = new ArrayList<>();
        }
        initView();
        initOnclick();
        initHtttpData();
    }

    @Override
    public void initView() {
        viewPager = (ViewPager) findViewById(R.id.activity_bitmap_page_pager);
        viewPager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return bitmaps.size();
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                ImageView imageView = new ImageView(BitMapPageActivity.this);
                imageView.setImageBitmap(bitmaps.get(position));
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
        viewPager.setCurrentItem(getIntent().getIntExtra("CHOOSEPOSITION", 0));
    }

    @Override
    public void initOnclick() {
    }

    @Override
    public void initHtttpData() {
    }
}
