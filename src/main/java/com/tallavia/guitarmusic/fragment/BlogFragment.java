/*
 * Shows a tabbed feed whose topic tabs are fetched from the API the first time the fragment is
 * selected, with toolbar shortcuts to search, rankings, a singer list and an add-post popup.
 * onCreateView only inflates the layout and wires the views. onSelect calls loadTopics while the
 * inherited inited flag is false. The subscriber in loadTopics builds the pager adapter, links the
 * tabs to the pager and forwards every page selection to the adapter.
 */
package com.tallavia.guitarmusic.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.tallavia.guitarmusic.R;
import com.tallavia.guitarmusic.activity.BlogRankingActivity;
import com.tallavia.guitarmusic.activity.SearchActivity;
import com.tallavia.guitarmusic.activity.SingRankingActivity;
import com.tallavia.guitarmusic.activity.SingerListActivity;
import com.tallavia.guitarmusic.api.ApiHandleUtil;
import com.tallavia.guitarmusic.api.ApiManager;
import com.tallavia.guitarmusic.bean.TabTopic;
import com.garvorio.base.fragment.SelectableFragment;
import com.garvorio.base.util.CommonUtil;
import com.garvorio.base.util.ParamsHolder;

import app.guitar.core.adapter.TopicPagerAdapter;
import app.guitar.core.popup.AddBlogPopup;

import java.util.ArrayList;
import java.util.List;

import rx.Subscriber;

public class BlogFragment extends SelectableFragment implements View.OnClickListener {

	public TabLayout tabLayout;
	public ViewPager viewPager;
	public View addBlogView, searchView, rankingView, hotSingView, singerView;
	public TopicPagerAdapter adapter;

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
		// The layout is inflated with a null parent, so no container is used to resolve the root's
		// layout params.
		View rootView = inflater.inflate(R.layout.fragment_blog, null);
		CommonUtil.setToolBarPaddingAndHeight(getActivity(),rootView.findViewById(R.id.toolbar));
		addBlogView = rootView.findViewById(R.id.addBlog);
		addBlogView.setOnClickListener(this);
		searchView = rootView.findViewById(R.id.searchView);
		searchView.setOnClickListener(this);
		rankingView = rootView.findViewById(R.id.rankingView);
		rankingView.setOnClickListener(this);
		hotSingView = rootView.findViewById(R.id.hotSingView);
		hotSingView.setOnClickListener(this);
		singerView = rootView.findViewById(R.id.singerView);
		singerView.setOnClickListener(this);
		viewPager = (ViewPager) rootView.findViewById(R.id.viewpager);
		tabLayout = (TabLayout) rootView.findViewById(R.id.sliding_tabs);
		return rootView;
	}

	@Override
	public void onSelect() {
		// loadTopics is asynchronous and sets nothing here, so the tabs only appear later, when
		// the subscriber's onNext runs.
		if (!inited) {
			loadTopics();
		}
		super.onSelect();
	}

	public final void loadTopics() {
		ApiManager.getInstance(getActivity()).getFriendCircleTopics(new Subscriber<List<TabTopic>>() {

			@Override
			public void onNext(List<TabTopic> topics) {
				// When the flag is set and the channel matches, topics with any of three fixed
				// titles are dropped and the rest keep their order; for example, five topics with
				// two matching titles give three tabs.
				if(ParamsHolder.isAdvClose && "tencent".equals(CommonUtil.getUmengChanel(getActivity()))) {
					List<TabTopic> newTopics = new ArrayList<>();
					for (TabTopic topic : topics) {
						if(!"推荐".equals(topic.getTitle()) && !"教程".equals(topic.getTitle()) && !"原创".equals(topic.getTitle())) {
							newTopics.add(topic);
						}
					}
					adapter = new TopicPagerAdapter(getActivity(), newTopics);
				}else {
					adapter = new TopicPagerAdapter(getActivity(), topics);
				}
				viewPager.setAdapter(adapter);
				// The tabs are linked after the adapter is set, so they are built from its pages.
				tabLayout.setupWithViewPager(viewPager);
				// Page 0 is selected by hand because onPageSelected is not fired for the page that
				// is showing at first.
				adapter.selectPage(0);
				viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener(){

					@Override
					public void onPageScrollStateChanged(int arg0) {

					}

					@Override
					public void onPageScrolled(int arg0, float arg1, int arg2) {

					}

					@Override
					public void onPageSelected(int pos) {
						// The adapter field is read when the callback runs, so it refers to the
						// adapter set in onNext.
						adapter.selectPage(pos);
					}});
			}

			@Override
			public void onCompleted() {

			}

			@Override
			public void onError(Throwable e) {
				// On failure no adapter is set, so the pager stays empty and inited is left
				// unchanged by this code.
				ApiHandleUtil.httpException(e, getActivity(), true);
			}

		});
	}

	@Override
	public void onClick(View v) {
		// Each clicked view is matched by identity against the views stored in onCreateView.
		if (v == addBlogView) {
			AddBlogPopup popup = new AddBlogPopup(getActivity());
			popup.prepare();
			popup.showAsDropDown(addBlogView);
		} else if (v == searchView) {
			startActivity(new Intent(getActivity(), SearchActivity.class));
		} else if (v == rankingView) {
			startActivity(new Intent(getActivity(), BlogRankingActivity.class));
		} else if (v == hotSingView) {
			startActivity(new Intent(getActivity(), SingRankingActivity.class));
		} else if (v == singerView) {
			startActivity(new Intent(getActivity(), SingerListActivity.class));
		}
	}
}
