/*
 * Shows a user's profile, chosen by the "userId" intent extra. The header holds the avatar, a
 * blurred backdrop, the name, level, counts and login time, and below it a ViewPager of four tabs
 * whose pages load only when selected. The user is fetched once into the user field, and clicks
 * that need it check for null while it loads. Tapping the header opens EditInfoActivity with
 * request code 200, and onActivityResult merges the edited fields back and redraws. Follow,
 * unfollow and chat act on that same user, and the follow button changes only after the server
 * accepts.
 */
package com.tallavia.guitarmusic.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.tallavia.guitarmusic.R;
import com.tallavia.guitarmusic.api.ApiHandleUtil;
import com.tallavia.guitarmusic.api.ApiManager;
import com.tallavia.guitarmusic.bean.User;
import com.tallavia.guitarmusic.core.Sex;
import com.tallavia.guitarmusic.view.LevelView;
import com.garvorio.base.activity.BaseAppCompatActivity;
import com.garvorio.base.im.jpush.entity.JpushImUser;
import com.garvorio.base.im.jpush.service.JpushImService;
import com.garvorio.base.util.ConstantManager;
import com.garvorio.base.util.RelativeDateFormat;

import app.guitar.common.adapter.PersonalPagerAdapter;
import com.tallavia.guitarmusic.login.LoginGuard;
import com.tallavia.guitarmusic.util.AuditModeUtil;
import app.guitar.common.helper.ImAppKeys;
import app.guitar.common.helper.AvatarLoader;
import app.guitar.common.image.BitmapUtil;

import rx.Subscriber;

public class PersonalActivity extends BaseAppCompatActivity implements View.OnClickListener {

    private View backImage;
    /**
     * This is -1 when the intent has no "userId"; the value is passed unchanged to the pager
     * adapter, the info request and the follow calls.
     */
    private Long userId;
    private PersonalPagerAdapter pagerAdapter;
    private ViewPager viewPager;
    private TabLayout tabLayout;
    private TextView signTv;


    private View topLayout;
    private ImageView topBackImage;
    private ImageView header;
    private TextView userNameTv;
    private LevelView levelView;
    private ImageView sexLabel;
    private TextView loginTimeTv;
    private TextView viewCountTv;
    private TextView chatBtn;
    private View viewCountLayout;
    private View careLayout;
    private TextView careBtn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // On Android 6 and later the content is laid out behind the status bar, with stable
        // insets.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            getWindow().getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        }
        setContentView(R.layout.activity_personal);
        backImage = findViewById(R.id.backImage);
        backImage.setOnClickListener(this);

        userId = getIntent().getLongExtra("userId", -1);
        tabLayout = (TabLayout) findViewById(R.id.tabLayout);

        viewPager = (ViewPager) findViewById(R.id.viewPager);

        signTv = (TextView) findViewById(R.id.signTv);

        topLayout = findViewById(R.id.topLayout);
        topLayout.setOnClickListener(this);
        topBackImage = (ImageView) findViewById(R.id.topBackImage);
        header = (ImageView) findViewById(R.id.header);
        userNameTv = (TextView) findViewById(R.id.userNameTv);
        levelView = (LevelView) findViewById(R.id.levelView);
        sexLabel = (ImageView) findViewById(R.id.sexLabel);
        loginTimeTv = (TextView) findViewById(R.id.loginTime);
        viewCountTv = (TextView) findViewById(R.id.viewCountTv);
        careLayout = findViewById(R.id.careLayout);

        careBtn = (TextView) findViewById(R.id.careBtn);
        careBtn.setOnClickListener(this);
        chatBtn = (TextView) findViewById(R.id.chatBtn);
        chatBtn.setOnClickListener(this);

        // In audit mode the chat button is hidden, and nothing on this screen shows it again.
        if (AuditModeUtil.isAuditMode(this)) {
            chatBtn.setVisibility(View.GONE);
        }

        viewCountLayout = findViewById(R.id.viewCountLayout);
        viewCountLayout.setOnClickListener(this);

        // loadPage is called only when a page becomes selected, so each page fetches its data on
        // demand.
        pagerAdapter = new PersonalPagerAdapter(this, userId);
        viewPager.setAdapter(pagerAdapter);
        tabLayout.setupWithViewPager(viewPager);
        // The listener is registered before setCurrentItem, so a jump to a nonzero starting page
        // loads that page through onPageSelected.
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                pagerAdapter.loadPage(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        int position = getIntent().getIntExtra("pageType", 0);
        // setCurrentItem(0) on a pager already at 0 does not call onPageSelected, so page 0 is
        // loaded here directly. A pageType of 2, for example, skips this and is loaded by the
        // listener instead.
        if (position == 0) {
            pagerAdapter.loadPage(0);
        }
        viewPager.setCurrentItem(position);

        loadUserInfo();

    }

    /**
     * This stays null until loadUserInfo succeeds; onClick and onActivityResult both read it.
     */
    private User user;

    private void loadUserInfo() {
        // onNext stores the user and fills the header. On error, ApiHandleUtil handles it and user
        // stays null, so the null checks in onClick keep applying.
        ApiManager.getInstance(this).getUserInfo(userId, new Subscriber<User>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable error) {
                ApiHandleUtil.httpException(error, PersonalActivity.this, true);
            }

            @Override
            public void onNext(User user) {
                PersonalActivity.this.user = user;

                AvatarLoader.loadAvatar(PersonalActivity.this, user, header);
                loadCoverImage(user);

                userNameTv.setText(user.getName());
                levelView.setLevel(user.getLevel(), user.getLevelName());
                viewCountTv.setText("来访：" + user.getViewCount());

                // Each tab title puts the count above the label; 12 posts shows as "12" and then
                // "帖子". This needs at least four tabs, because getTabAt returns null past the tab
                // count.
                tabLayout.getTabAt(0).setText(user.getBlogCount() + "\n帖子");
                tabLayout.getTabAt(1).setText(user.getCollectCount() + "\n收藏");
                tabLayout.getTabAt(2).setText(user.getCareCount() + "\n关注");
                tabLayout.getTabAt(3).setText(user.getFansCount() + "\n粉丝");

                // Missing data leaves the views as the layout set them: no login time, an empty
                // description or a non-female sex changes nothing.
                if (user.getLoginTime() != null) {
                    loginTimeTv.setText(RelativeDateFormat.
                            format(user.getLoginTime()) + "登录");
                }

                if (!TextUtils.isEmpty(user.getDescription())) {
                    signTv.setText(user.getDescription());
                }
                if (user.getSex() == Sex.FEMALE) {
                    sexLabel.setImageResource(R.drawable.sex_women);
                }

                // The follow controls are shown only on someone else's profile, and the button
                // text follows the cared flag.
                if (!user.getMine()) {
                    careLayout.setVisibility(View.VISIBLE);
                    if (user.getCared()) {
                        careBtn.setText("已关注");
                    } else {
                        careBtn.setText("+关注");
                    }
                }
            }
        });
    }

    /**
     * Picks one image for the blurred backdrop: the cover path first, then the avatar, then the QQ
     * head URL. If none is set, the backdrop is left unchanged.
     */
    public void loadCoverImage(User user) {

        String coverImageUrl = "";
        if (!TextUtils.isEmpty(user.getCoverPath())) {
            // A relative path is joined to the file base URL with a suffix that asks for a 150x100
            // JPEG at quality 70. An avatar that is already an absolute http URL is used as it is.
            coverImageUrl = ConstantManager.getInstance().getQiniuFileBaseUrl() + user.getCoverPath()
                    + "?imageView2/1/w/150/h/100/format/jpg/q/70";
        } else if (!TextUtils.isEmpty(user.getHeader())) {
            if (user.getHeader().startsWith("http") || user.getHeader().startsWith("https")) {
                coverImageUrl = user.getHeader();
            } else {
                coverImageUrl = ConstantManager.getInstance().getQiniuFileBaseUrl() + user.getHeader()
                        + "?imageView2/1/w/150/h/100/format/jpg/q/70";
            }
        } else if (!TextUtils.isEmpty(user.getQqHeadUrl())) {
            coverImageUrl = user.getQqHeadUrl();
        }
        if (!TextUtils.isEmpty(coverImageUrl)) {
            final String url = coverImageUrl;
            // Downloading and blurring run on a new thread, and only setting the bitmap goes back
            // to the UI thread. A null download or any exception while blurring leaves the
            // backdrop as it was.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    Bitmap bitmap = BitmapUtil.downloadBitmap(url);
                    if (bitmap != null) {

                        try {
                            final Bitmap blurred = BitmapUtil.blur(PersonalActivity.this, bitmap, 3);
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    topBackImage.setImageBitmap(blurred);

                                }
                            });
                        } catch (Exception e) {

                        }
                    }
                }
            }).start();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 200 matches the request code used when opening EditInfoActivity, and only resultCode 1
        // is treated as a saved edit.
        if (requestCode == 200 && resultCode == 1) {
            // Only the editable fields are copied into the loaded user, so counts, cared state and
            // id from the server are kept, and the UI is redrawn from the merged object. Unlike
            // loadUserInfo, an empty description is written too, which clears the sign text.
            User reUser = (User) data.getSerializableExtra("reUser");
            user.setHeader(reUser.getHeader());
            user.setName(reUser.getName());
            user.setAge(reUser.getAge());
            user.setSex(reUser.getSex());
            user.setCoverPath(reUser.getCoverPath());
            user.setStar(reUser.getStar());
            user.setDescription(reUser.getDescription());

            AvatarLoader.loadAvatar(this, user, header);
            this.loadCoverImage(user);
            this.userNameTv.setText(user.getName());
            this.signTv.setText(user.getDescription());
        }
    }

    @Override
    public void onClick(View v) {
        if (v == backImage) {
            finish();
        } else if (v == topLayout) {
            if (user == null) {
                Toast.makeText(this, "还在加载用户资料，请稍候", Toast.LENGTH_SHORT).show();
                return;
            }
            Intent intent = new Intent(PersonalActivity.this, EditInfoActivity.class);
            intent.putExtra("user", user);
            startActivityForResult(intent, 200);
        } else if (v == chatBtn) {
            //打开IM会话
            if (user == null) {
                Toast.makeText(this, "还在加载用户资料，请稍候", Toast.LENGTH_SHORT).show();
                return;
            }
            // checkLogin gates the chat; when it returns false, nothing more happens here.
            if (LoginGuard.getInstance(this).checkLogin()) {
                JpushImUser imUser = new JpushImUser();
                imUser.setUserName("kuqiao_" + user.getId());//默认这样，不要改
                imUser.setNickName(user.getName());
                // An appType of 0 picks the primary IM app key; any other value picks the
                // secondary one.
                imUser.setAppKey(user.getAppType() == 0 ? ImAppKeys.PRIMARY_APP_KEY : ImAppKeys.SECONDARY_APP_KEY);
                imUser.setHeaderUrl(user.getUserHeaderUrl());
                JpushImService.getInstance(this).startConversationActivity(imUser);
            }

        } else if (v == careBtn) {
            if (user.getMine()) {
                return;
            }
            // The button label and cared flag change only in onNext, after the server confirms, so
            // a failed request leaves both as they were. Following requires checkLogin, while
            // unfollowing sends its request directly.
            if (!user.getCared()) {
                if (LoginGuard.getInstance(this).checkLogin()) {
                    ApiManager.getInstance(this).createUserCare(userId, new Subscriber<String>() {
                        @Override
                        public void onCompleted() {

                        }

                        @Override
                        public void onError(Throwable error) {
                            ApiHandleUtil.httpException(error, PersonalActivity.this, true);
                        }

                        @Override
                        public void onNext(String s) {
                            user.setCared(true);
                            careBtn.setText("已关注");
                        }
                    });
                }
            } else {
                ApiManager.getInstance(this).cancelUserCare(userId, new Subscriber<String>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable error) {
                        ApiHandleUtil.httpException(error, PersonalActivity.this, true);
                    }

                    @Override
                    public void onNext(String s) {
                        careBtn.setText("+关注");
                        user.setCared(false);
                    }
                });
            }
        } else if (v == viewCountLayout) {
            Intent intent = new Intent(this, UserViewListActivity.class);
            // The same userId that loaded this profile selects whose visitor list is opened.
            intent.putExtra("userId", userId);
            startActivity(intent);
        }
    }
}
