package com.tallavia.guitarmusic.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.tallavia.guitarmusic.R;
import com.tallavia.guitarmusic.activity.DownloadSongsActivity;
import com.tallavia.guitarmusic.activity.FeedbackActivity;
import com.tallavia.guitarmusic.activity.LoginActivity;
import com.tallavia.guitarmusic.activity.MessageListActivity;
import com.tallavia.guitarmusic.activity.PersonalActivity;
import com.tallavia.guitarmusic.activity.SettingActivity;
import com.tallavia.guitarmusic.api.ApiHandleUtil;
import com.tallavia.guitarmusic.api.ApiManager;
import com.tallavia.guitarmusic.bean.AppVersion;
import com.tallavia.guitarmusic.bean.MessageNotRead;
import com.tallavia.guitarmusic.bean.User;
import com.tallavia.guitarmusic.view.LevelView;
import com.tallavia.guitarmusic.view.SupportUsDialog;
import com.garvorio.base.bean.Identity;
import com.garvorio.base.fragment.SelectableFragment;
import com.garvorio.base.im.jpush.listener.OnJpushUnreadMessageCountChangeListener;
import com.garvorio.base.im.jpush.service.JpushImService;
import com.garvorio.base.util.CommonUtil;
import com.garvorio.base.util.ConstantManager;

import com.tallavia.guitarmusic.login.LoginGuard;
import com.tallavia.guitarmusic.util.AuditModeUtil;
import app.guitar.common.helper.AvatarLoader;
import app.guitar.core.popup.AddBlogPopup;

import rx.Subscriber;

/**
 * The "mine" tab: shows the logged-in user's profile and counts, or a login prompt, and links to
 * messages, downloads, sharing, settings, feedback and support. Login state is tracked through
 * local broadcasts and the JPush unread-count listener.
 */
public class MineFragment extends SelectableFragment implements View.OnClickListener, OnJpushUnreadMessageCountChangeListener {

    public TextView goToLoginText;
    public ImageView headerImage;
    public TextView nameText;
    public LevelView levelView;
    public TextView signText;
    public TextView blogCountText;
    public TextView careCountText;
    public TextView fansCountText;
    public TextView connectionCountText;
    public TextView messageNotReadCountText;


    public TextView friendMessageCountText;

    public View headerLayout;
    public View userInfoLayout;
    public View blogCountLayout;
    public View careCountLayout;
    public View fansCountLayout;

    public View friendMessageLayout;
    public View messageLayout;
    public View shareLayout;
    public View settingLayout;

    public View downloadLayout;

    public View feedbackLayout;
    public View collectionLayout;
    public View supportLayout;
    public View addBlogView;

    public OnMessageClickListener messageClickListener;

    public interface OnMessageClickListener {
        void onMessageListClick();
    }

    public BroadcastReceiver loginReceiver;
    public BroadcastReceiver logoutReceiver;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The tab is built by reflection (MainActionbarUtil), so its host activity is the listener.
        if (context instanceof OnMessageClickListener) {
            messageClickListener = (OnMessageClickListener) context;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_mine, null);
        // Adjusts the toolbar's padding and height before the views are bound.
        CommonUtil.setToolBarPaddingAndHeight(getActivity(), view.findViewById(R.id.toolbar));
        headerImage = view.findViewById(R.id.header);
        addBlogView = view.findViewById(R.id.addBlog);
        addBlogView.setOnClickListener(this);
        headerLayout = view.findViewById(R.id.headerLayout);
        headerLayout.setOnClickListener(this);
        nameText = view.findViewById(R.id.nameTv);
        levelView = view.findViewById(R.id.levelView);
        signText = view.findViewById(R.id.signTv);
        goToLoginText = view.findViewById(R.id.goToLoginTv);
        userInfoLayout = view.findViewById(R.id.userInfoLayout);
        blogCountText = view.findViewById(R.id.blogCountTv);
        careCountText = view.findViewById(R.id.careCountTv);
        fansCountText = view.findViewById(R.id.fansCountTv);
        fansCountLayout = view.findViewById(R.id.fansCountLayout);
        fansCountLayout.setOnClickListener(this);
        blogCountLayout = view.findViewById(R.id.blogCountLayout);
        blogCountLayout.setOnClickListener(this);
        careCountLayout = view.findViewById(R.id.careCountLayout);
        careCountLayout.setOnClickListener(this);
        friendMessageLayout = view.findViewById(R.id.friendMessageLayout);
        friendMessageLayout.setOnClickListener(this);
        messageLayout = view.findViewById(R.id.messageLayout);
        messageLayout.setOnClickListener(this);
        downloadLayout = view.findViewById(R.id.downloadLayout);
        downloadLayout.setOnClickListener(this);
        collectionLayout = view.findViewById(R.id.collectionLayout);
        collectionLayout.setOnClickListener(this);
        connectionCountText = view.findViewById(R.id.connectionCountTv);
        shareLayout = view.findViewById(R.id.shareLayout);
        shareLayout.setOnClickListener(this);
        settingLayout = view.findViewById(R.id.settingLayout);
        settingLayout.setOnClickListener(this);
        friendMessageCountText = view.findViewById(R.id.friendMessageCountTv);
        messageNotReadCountText = view.findViewById(R.id.messageNotReadCountTv);
        feedbackLayout = view.findViewById(R.id.feedbackLayout);
        feedbackLayout.setOnClickListener(this);
        supportLayout = view.findViewById(R.id.supportLayout);
        supportLayout.setOnClickListener(this);
        registerLoginReceivers();
        // Registers for JPush unread-count changes; updates arrive in
        // onJpushUnreadMessageCountChange.
        JpushImService.getInstance(getActivity()).addOnJpushUnreadMessageCountChangeListener(this);
        // Audit mode hides the add-blog button, header, message entries, top area and
        // personal-page buttons.
        if (AuditModeUtil.isAuditMode(getActivity())) {
            addBlogView.setVisibility(View.GONE);
            headerLayout.setVisibility(View.GONE);
            messageLayout.setVisibility(View.GONE);
            view.findViewById(R.id.topLayout).setVisibility(View.GONE);
            friendMessageLayout.setVisibility(View.GONE);
            View personalPageBtn = view.findViewById(R.id.personalPageBtn);
            View rightBtn = view.findViewById(R.id.right);
            personalPageBtn.setVisibility(View.GONE);
            rightBtn.setVisibility(View.GONE);
        }
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        // Unregisters the two receivers that onCreateView registers through
        // registerLoginReceivers, and the unread-count listener, so each created view is paired
        // with exactly one registration of each.
        getActivity().unregisterReceiver(loginReceiver);
        getActivity().unregisterReceiver(logoutReceiver);
        JpushImService.getInstance(getActivity()).unreadCountListeners.remove(this);
        super.onDestroyView();
    }

    @Override
    public void onJpushUnreadMessageCountChange(final int unreadCount) {
        // The unread-count callback may arrive off the main thread, so the badge is updated via
        // runOnUiThread; a count of zero or less hides it.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (unreadCount > 0) {
                    friendMessageCountText.setVisibility(View.VISIBLE);
                    friendMessageCountText.setText(unreadCount + "");
                } else {
                    friendMessageCountText.setVisibility(View.GONE);
                }
            }
        });
    }

    @Override
    public void onSelect() {
        // Loads user state only while inited is false; after that, login and logout broadcasts and
        // onActivityResult keep the page current.
        if (!inited) {
            refreshUserState();
        }
        super.onSelect();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Refreshes the profile after any result, whatever the request or result code, so counts
        // changed in PersonalActivity (request 200) show on return.
        super.onActivityResult(requestCode, resultCode, data);
        refreshUserInfo();
    }

    public final void refreshUserState() {
        if (LoginGuard.getInstance(getActivity()).isLogin()) {
            goToLoginText.setVisibility(View.GONE);
            userInfoLayout.setVisibility(View.VISIBLE);
            User user = LoginGuard.getInstance(getActivity()).getUser();
            AvatarLoader.loadAvatar(getActivity(), user, headerImage);
            nameText.setText(user.getName());
            levelView.setLevel(user.getLevel(), user.getLevelName());
            // An empty description leaves the sign text as it was rather than blanking it.
            if (!TextUtils.isEmpty(user.getDescription())) {
                signText.setText(user.getDescription());
            }
            refreshUserInfo();
        } else {
            goToLoginText.setVisibility(View.VISIBLE);
            userInfoLayout.setVisibility(View.GONE);
        }
        // The unread-message badge is only ever shown here, when the count is above zero; it is
        // hidden when the message entry is clicked. Request errors are ignored and leave the badge
        // unchanged.
        if (LoginGuard.getInstance(getActivity()).isLogin()) {
            ApiManager.getInstance(getActivity()).getMessageNotReadCount(new Subscriber<MessageNotRead>() {
                @Override
                public void onCompleted() {

                }

                @Override
                public void onError(Throwable e) {

                }

                @Override
                public void onNext(MessageNotRead messageNotRead) {
                    if (messageNotRead.getCount() > 0) {
                        messageNotReadCountText.setVisibility(View.VISIBLE);
                        messageNotReadCountText.setText(messageNotRead.getCount() + "");
                    }
                }
            });
        }
    }

    public void refreshUserInfo() {
        if (LoginGuard.getInstance(getActivity()).isLogin()) {
            Identity identity = LoginGuard.getInstance(getActivity()).getUser();
            // Logged in but with no stored user: nothing can be fetched without an id, so return.
            if (identity == null) {
                return;
            }
            ApiManager.getInstance(getActivity()).getUserInfo(identity.getId(), new Subscriber<User>() {
                @Override
                public void onCompleted() {

                }

                @Override
                public void onError(Throwable e) {

                }

                @Override
                public void onNext(User user) {
                    AvatarLoader.loadAvatar(getActivity(), user, headerImage);
                    nameText.setText(user.getName());
                    levelView.setLevel(user.getLevel(), user.getLevelName());
                    if (!TextUtils.isEmpty(user.getDescription())) {
                        signText.setText(user.getDescription());
                    }
                    blogCountText.setText(user.getBlogCount() + "");
                    careCountText.setText(user.getCareCount() + "");
                    fansCountText.setText(user.getFansCount() + "");
                    connectionCountText.setText(user.getCollectCount() + "");
                }
            });

        }
    }

    /**
     * Builds and registers the login and logout receivers; the action strings must match those
     * used by the broadcasts' senders.
     */
    public final void registerLoginReceivers() {
        // 创建广播接收者对象
        loginReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                refreshUserState();
            }
        };
        logoutReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Restores the logged-out look: login prompt visible, default avatar and the blog,
                // care and fans counts reset to 0.
                userInfoLayout.setVisibility(View.GONE);
                goToLoginText.setVisibility(View.VISIBLE);
                headerImage.setImageResource(R.drawable.header_default);
                blogCountText.setText("" + 0);
                careCountText.setText("" + 0);
                fansCountText.setText("" + 0);
            }
        };
        // 注册捕获广播
        getActivity().registerReceiver(loginReceiver, new IntentFilter("action_login_success"));
        getActivity().registerReceiver(logoutReceiver, new IntentFilter("action_logout"));
    }

    @Override
    public void onClick(View view) {
        // Not logged in opens LoginActivity directly; when logged in, audit mode makes this tap do
        // nothing.
        if (view == headerLayout) {
            // 头像
            if (!LoginGuard.getInstance(getActivity()).isLogin()) {
                //未登录
                getActivity().startActivity(new Intent(getActivity(), LoginActivity.class));
            } else if (!AuditModeUtil.isAuditMode(getActivity())) {
                startPersonalActivity(0);
            }
        } else if (view == blogCountLayout) {
            // pageType chooses the PersonalActivity tab: 0 blogs, 1 collections, 2 care, 3 fans.
            startPersonalActivity(0);
        } else if (view == careCountLayout) {
            startPersonalActivity(2);
        } else if (view == fansCountLayout) {
            startPersonalActivity(3);
        } else if (view == friendMessageLayout) {
            if (LoginGuard.getInstance(getActivity()).checkLogin()) {
                JpushImService.getInstance(getActivity()).startConversationListActivity();
            }
        } else if (view == messageLayout) {
            if (LoginGuard.getInstance(getActivity()).checkLogin()) {
                // Hidden as soon as the list is opened, before any server state changes.
                messageNotReadCountText.setVisibility(View.INVISIBLE);
                startActivity(new Intent(getActivity(), MessageListActivity.class));
            }
            // The listener is called even when checkLogin fails.
            if (messageClickListener != null) {
                messageClickListener.onMessageListClick();
            }
        } else if (view == collectionLayout) {
            startPersonalActivity(1);
        }
        else if (view == downloadLayout) {
            startActivity(new Intent(getActivity(), DownloadSongsActivity.class));
        } else if (view == shareLayout) {
            // The share text needs the latest version's file path, appended to the Qiniu base URL,
            // so the chooser only opens once the request succeeds; failures go to ApiHandleUtil.
            ApiManager.getInstance(getActivity()).getLatestVersion(new Subscriber<AppVersion>() {
                @Override
                public void onCompleted() {

                }

                @Override
                public void onError(Throwable e) {
                    ApiHandleUtil.httpException(e, getActivity(), true);
                }

                @Override
                public void onNext(AppVersion appVersion) {
                    Intent intent = new Intent(Intent.ACTION_SEND);
                    intent.setType("text/plain");
                    intent.putExtra(Intent.EXTRA_SUBJECT, "分享");
                    intent.putExtra(Intent.EXTRA_TEXT, "我正在使用【" + CommonUtil.getAppName(getActivity()) + "】，真的是一款非常优秀的应用，你也一起来试试吧^_^。 "+ConstantManager.getInstance().getQiniuFileBaseUrl()+appVersion.getFilePath());
                    startActivity(Intent.createChooser(intent, "分享"+CommonUtil.getAppName(getActivity())));
                }
            });
        } else if (view == feedbackLayout) {
            startActivity(new Intent(getActivity(), FeedbackActivity.class));
        } else if (view == settingLayout) {
            startActivity(new Intent(getActivity(), SettingActivity.class));
        } else if (view == addBlogView) {
            // A new popup is built on every tap and anchored below the add button.
            AddBlogPopup popWindows = new AddBlogPopup(getActivity());
            popWindows.prepare();
            popWindows.showAsDropDown(addBlogView);
        } else if (view == supportLayout) {
            new SupportUsDialog(getActivity()).show();
        }
    }

    /**
     * Opens the current user's personal page on the given tab; checkLogin gates it, and request
     * code 200 routes the return through onActivityResult.
     */
    public final void startPersonalActivity(int pageType) {
        if (LoginGuard.getInstance(getActivity()).checkLogin()) {
            Intent intent = new Intent(getActivity(), PersonalActivity.class);
            intent.putExtra("userId", LoginGuard.getInstance(getActivity()).getUser().getId());
            intent.putExtra("pageType", pageType);
            startActivityForResult(intent, 200);
        }
    }

}
