/*
 * Runs a keyword search screen: saved-history and hot-keyword chips show until a search starts,
 * then a tabbed result pager takes over, with pages 0, 1 and 2 mapped to SearchType TAPS, ALL and
 * USER. Every way into a search goes through onClick(searchBtn): the search button, the keyboard's
 * search action, a chip tap, or a "searchKeyword" intent extra. That path resolves the keyword,
 * records it in history and calls selectTab. selectTab is the one place that keeps searchType, the
 * visible page and the adapter's query in step, and page swipes call it too. History is one
 * SharedPreferences string joined with "_@_".
 */
package com.tallavia.guitarmusic.activity;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.tallavia.guitarmusic.R;
import com.tallavia.guitarmusic.adapter.SearchResultAdapter;
import com.tallavia.guitarmusic.api.ApiManager;
import com.tallavia.guitarmusic.audioplayer.AudioPlayerController;
import com.tallavia.guitarmusic.bean.SearchType;
import com.tallavia.guitarmusic.util.AuditModeUtil;
import com.garvorio.base.activity.BaseAppCompatActivity;
import com.garvorio.base.util.CommonUtil;
import com.garvorio.base.util.InputMethodUtil;
import com.garvorio.base.view.FlowLayout;

import java.util.List;

import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * 搜索页
 *
 */
public class SearchActivity extends BaseAppCompatActivity implements View.OnClickListener, TextView.OnEditorActionListener {
    public View resultLayout, keywordLayout, searchBtn, backImage, clearTv;
    public SearchType searchType;
    public FlowLayout hotKeywordLayout, hisKeywordLayout;
    public EditText searchEdit;
    /**
     * searchKeyword is the keyword the caller passed in. keyword is the query last sent to the
     * adapter. recommendKeyword is a suggested query that is shown as the hint and searched when
     * the box is left empty.
     */
    public String searchKeyword, keyword,recommendKeyword;
    public SearchResultAdapter pagerAdapter;
    public TabLayout tabLayout;
    public ViewPager viewPager;
    /**
     * Held so that onDestroy can unsubscribe the hot-keyword request; loadHotKeywords assigns it
     * from onCreate.
     */
    public Subscription hotKeywordsSubscription;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // An absent "searchType" extra falls back to TAPS, so the hint and the tab mapping below
        // never see a null type.
        searchType = (SearchType) getIntent().getSerializableExtra("searchType");
        if(searchType==null){
            searchType= SearchType.TAPS;
        }
        recommendKeyword=getIntent().getStringExtra("recommendKeyword");
        setContentView(R.layout.activity_search);
        CommonUtil.setToolBarPaddingAndHeight(SearchActivity.this, findViewById(R.id.toolbar));

        searchEdit = findViewById(R.id.searchEdit);
        searchEdit.setOnEditorActionListener(this);
        // When a recommended keyword is passed, the hint shows it. onClick searches that same
        // keyword when the box is empty, so a bare tap searches for what the hint shows.
        if(!TextUtils.isEmpty(recommendKeyword)){
            searchEdit.setHint(recommendKeyword);
        }else {
            searchEdit.setHint(searchType.name);
        }
        searchBtn = findViewById(R.id.searchBtn);
        searchBtn.setOnClickListener(this);
        backImage = findViewById(R.id.backImage);
        backImage.setOnClickListener(this);

        hotKeywordLayout = findViewById(R.id.hotKeywordLayout);
        hisKeywordLayout = findViewById(R.id.hisKeywordLayout);
        keywordLayout = findViewById(R.id.keywordLayout);
        resultLayout = findViewById(R.id.resultLayout);
        clearTv = findViewById(R.id.clearTv);
        clearTv.setOnClickListener(this);

        AudioPlayerController audioPlayBar=findViewById(R.id.audioPlayBar);
        tabLayout=findViewById(R.id.tabLayout);
        viewPager=findViewById(R.id.viewPager);
        pagerAdapter=new SearchResultAdapter(this);
        viewPager.setAdapter(pagerAdapter);
        tabLayout.setupWithViewPager(viewPager);
        // In audit mode only the tab strip is hidden; the pager and its swipes still work.
        if(AuditModeUtil.isAuditMode(this)){
            tabLayout.setVisibility(View.GONE);
        }
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Swiping to a page reruns that page's search with the current keyword and updates
                // searchType through selectTab.
                selectTab(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        // History chips fill at once, while hot chips arrive later from an asynchronous request.
        loadHistoryKeywords();
        loadHotKeywords();

        searchKeyword = getIntent().getStringExtra("searchKeyword");
        if (!TextUtils.isEmpty(searchKeyword)) {
            keyword = searchKeyword;
            searchEdit.setText(searchKeyword);
            // Reuses the button path, so an incoming keyword is saved to history and searched
            // exactly like a typed one.
            onClick(searchBtn);
        }


    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops delivery of the hot keywords if that request is still pending, so onNext cannot
        // add chips to a destroyed screen.
        hotKeywordsSubscription.unsubscribe();
    }

    @Override
    public void onClick(View v) {
        if (v == backImage) {
            InputMethodUtil.setSoftInputShow(this, false, searchEdit);
            finish();
            return;
        }
        if (v == searchBtn) {
            InputMethodUtil.setSoftInputShow(this, false, searchEdit);
            keyword = searchEdit.getText().toString();
            // An empty box falls back to recommendKeyword. The toast appears and the search stops
            // only when that is empty too.
            if(keyword==null||keyword.equals("")){
                keyword=recommendKeyword;
            }
            if (TextUtils.isEmpty(keyword)) {
                Toast.makeText(this, "请输入搜索内容", Toast.LENGTH_SHORT).show();
                return;
            }
            keywordLayout.setVisibility(View.GONE);
            resultLayout.setVisibility(View.VISIBLE);
            saveKeyword(keyword);

            // Maps searchType to its pager position: ALL goes to 1, USER to 2, and TAPS or any
            // other type to 0. This must stay the inverse of selectTab's mapping.
            int index=0;
            if(searchType==SearchType.ALL){
                index=1;
            }
            if(searchType==SearchType.USER){
                index=2;
            }

            selectTab(index);
        }
        if (v == clearTv) {
            clearHistory();
            hisKeywordLayout.removeAllViews();
        }
    }

    public final void loadHotKeywords() {
        hotKeywordsSubscription = ApiManager.getInstance(this).getApiManagerService().getHotKeywords().
                subscribeOn(Schedulers.io()).
                observeOn(AndroidSchedulers.mainThread()).
                subscribe(new Subscriber<List<String>>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        e.printStackTrace();
                    }

                    @Override
                    public void onNext(List<String> hotKeywords) {
                        // Each hot keyword becomes a chip that writes its text into the box and
                        // runs the normal search path.
                        for (final String hotKeyword : hotKeywords) {
                            ViewGroup v = (ViewGroup) LayoutInflater.from(SearchActivity.this).
                                    inflate(R.layout.item_keyword, null);
                            TextView tv = v.findViewById(R.id.tv);
                            tv.setText(hotKeyword);

                            v.findViewById(R.id.tv).setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    searchEdit.setText(hotKeyword);
                                    SearchActivity.this.onClick(searchBtn);
                                }
                            });
                            hotKeywordLayout.addView(v);
                        }
                        // The keyboard opens only when no keyword was passed in, because a passed
                        // keyword has already started a search.
                        if (TextUtils.isEmpty(searchKeyword)) {
                            InputMethodUtil.setSoftInputShow(SearchActivity.this, true, searchEdit);
                        }
                    }
                });
    }

    public final void loadHistoryKeywords() {
        SharedPreferences sp = getSharedPreferences("search_keyword", Context.MODE_PRIVATE);
        String keywords = sp.getString("keywords", "");
        // Entries come newest first, as saveKeyword writes them. Empty pieces, such as the stored
        // empty string left after clearHistory, are skipped below.
        String[] savedKeywords = keywords.split("_@_");
        if (savedKeywords.length > 0) {
            for (final String keyword : savedKeywords) {
                if (TextUtils.isEmpty(keyword)) {
                    continue;
                }
                ViewGroup v = (ViewGroup) LayoutInflater.from(SearchActivity.this).
                        inflate(R.layout.item_keyword, null);
                TextView tv = v.findViewById(R.id.tv);
                tv.setText(keyword);
                tv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        searchEdit.setText(keyword);
                        SearchActivity.this.onClick(searchBtn);
                    }
                });
                hisKeywordLayout.addView(v);
            }

        }
    }

    /**
     * Prepends keyword to the stored history and keeps at most five entries: the new one plus the
     * first four old ones. For stored "a_@_b_@_c_@_d_@_e" and keyword "f", the result is
     * "f_@_a_@_b_@_c_@_d". A keyword already present returns early, which leaves the order
     * unchanged. commit writes synchronously.
     */
    public final void saveKeyword(String keyword) {
        SharedPreferences sp = getSharedPreferences("search_keyword", Context.MODE_PRIVATE);
        String keywords = sp.getString("keywords", "");
        if (!TextUtils.isEmpty(keywords)) {
            String[] savedKeywords = keywords.split("_@_");
            for (String s : savedKeywords) {
                if (keyword.equals(s)) {
                    return;
                }
            }
            int size = savedKeywords.length;
            if (savedKeywords.length > 4) {
                size = 4;
            }
            for (int i = 0; i < size; i++) {
                keyword = keyword + "_@_" + savedKeywords[i];
            }
        }

        SharedPreferences.Editor editor = sp.edit();
        editor.putString("keywords", keyword);
        editor.commit();
    }

    /**
     * Empties only the stored history; the clearTv handler removes the chips itself, so the screen
     * and storage agree.
     */
    public final void clearHistory() {
        SharedPreferences sp = getSharedPreferences("search_keyword", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString("keywords", "");
        editor.commit();
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // Returning false leaves the editor's default handling of the action in place.
        if (actionId == EditorInfo.IME_ACTION_SEARCH) {
            onClick(searchBtn);
        }
        return false;
    }
    /**
     * Sets searchType from the page index (0 TAPS, 1 ALL, 2 USER; any other value leaves it
     * unchanged). It then moves the pager to that page and asks the adapter to search it with the
     * current keyword.
     */
    public final void selectTab(int i){
        if(i==0){
            searchType=SearchType.TAPS;
        }
        if(i==1){
            searchType=SearchType.ALL;
        }
        if(i==2){
            searchType=SearchType.USER;
        }

        viewPager.setCurrentItem(i);
        pagerAdapter.search(i,keyword);
    }

}
