/*
 * Hosts a ranking list titled "优秀作品". It builds a BlogListViewForSingRanking in code, places it
 * inside resultLayout and starts its first load, and the back button closes the screen.
 */
package com.tallavia.guitarmusic.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tallavia.guitarmusic.R;
import com.tallavia.guitarmusic.view.BlogListViewForSingRanking;
import com.garvorio.base.activity.BaseAppCompatActivity;
import com.garvorio.base.util.CommonUtil;

public class SingRankingActivity extends BaseAppCompatActivity implements View.OnClickListener {
    public View backImage;
    public RelativeLayout resultLayout;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sing_ranking);
        CommonUtil.setToolBarPaddingAndHeight(SingRankingActivity.this, findViewById(R.id.toolbar));
        backImage = findViewById(R.id.backImage);
        backImage.setOnClickListener(this);

        resultLayout = (RelativeLayout) findViewById(R.id.resultLayout);
        BlogListViewForSingRanking mBlogListViewForSingRanking = new BlogListViewForSingRanking(SingRankingActivity.this);
        resultLayout.addView(mBlogListViewForSingRanking);
        // Loading starts only after the list has been added to resultLayout.
        mBlogListViewForSingRanking.loadIfNotInitialized();

        TextView title_tv=(TextView)findViewById(R.id.titleTv);
        title_tv.setText("优秀作品");

    }

    @Override
    public void onClick(View v) {
        if(v==backImage){
            finish();
        }
    }
}
