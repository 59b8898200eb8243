/*
 * Shows blog rankings in tabs. A BlogRankingPagerAdapter feeds a ViewPager linked to a TabLayout,
 * and each page selection is passed to the adapter's select method through onTabSelected. The type
 * extra chooses the starting page.
 */
package com.tallavia.guitarmusic.activity;

import android.os.Bundle;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.tallavia.guitarmusic.R;
import com.garvorio.base.activity.BaseAppCompatActivity;
import com.garvorio.base.util.CommonUtil;

import com.guitarmusic.ui.adapter.BlogRankingPagerAdapter;

public class BlogRankingActivity extends BaseAppCompatActivity implements View.OnClickListener {

    public View backView;
    public TabLayout tabLayout;
    public ViewPager viewPager;

    public BlogRankingPagerAdapter pagerAdapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Defaults to 0 when absent, and is read before the layout is set.
        int type = getIntent().getIntExtra("type",0);
        setContentView(R.layout.activity_blog_ranking);
        CommonUtil.setToolBarPaddingAndHeight(this,findViewById(R.id.toolbar));
        backView = findViewById(R.id.backImage);
        backView.setOnClickListener(this);

        tabLayout=findViewById(R.id.tabLayout);
        viewPager=findViewById(R.id.viewPager);

        pagerAdapter = new BlogRankingPagerAdapter(this);
        viewPager.setAdapter(pagerAdapter);
        // The tabs take their titles and count from the pager adapter.
        tabLayout.setupWithViewPager(viewPager);

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {

            }

            @Override
            public void onPageSelected(int i) {
                onTabSelected(i);
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });

        // 当前页为第0页时手动选中
        if (type == 0){
            viewPager.setCurrentItem(type);
        } else if (type == 1){
            // Type values do not map to pages in order: 1 opens page 2, 2 opens page 3 and 3 opens
            // page 1. Moving away from page 0 fires onPageSelected, which calls select.
            viewPager.setCurrentItem(2);
        } else if (type == 2){
            viewPager.setCurrentItem(3);
        } else if (type == 3){
            viewPager.setCurrentItem(1);
        }
        // Page 0 is already current, so setCurrentItem(0) raises no selection event and select has
        // to be called directly.
        if (type == 0){
            onTabSelected(type);
        }


    }

    public final void onTabSelected(int position){
        pagerAdapter.select(position);
    }

    @Override
    public void onClick(View v) {
        if (v == backView){
            finish();
        }
    }
}
