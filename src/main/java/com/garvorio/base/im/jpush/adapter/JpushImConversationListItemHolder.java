/*
 * Fills one conversation row with the latest message preview, its time, an unread badge, and the
 * peer's name and avatar. setData records boundConversation first. When the peer has no avatar
 * URL, it fetches fresh user info through JMessageClient.getUserInfo before calling updateItemUI.
 * It also installs taps that open the chat or the peer's profile. updateItemUI loads the avatar
 * bitmap asynchronously. Both async callbacks compare their conversation with boundConversation,
 * so a recycled row ignores results for a conversation it no longer shows.
 */
package com.garvorio.base.im.jpush.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import cn.jpush.im.android.api.JMessageClient;
import cn.jpush.im.android.api.callback.GetAvatarBitmapCallback;
import cn.jpush.im.android.api.callback.GetUserInfoCallback;
import cn.jpush.im.android.api.content.TextContent;
import cn.jpush.im.android.api.enums.ContentType;
import cn.jpush.im.android.api.model.Conversation;
import cn.jpush.im.android.api.model.Message;
import cn.jpush.im.android.api.model.UserInfo;

import com.garvorio.base.R;
import com.garvorio.base.im.jpush.entity.JpushImUser;
import com.garvorio.base.im.jpush.service.JpushImService;
import com.garvorio.base.util.ConstantManager;
import com.garvorio.base.util.RelativeDateFormat;

import java.util.Date;

public class JpushImConversationListItemHolder extends RecyclerView.ViewHolder {

    public View layout;
    public ImageView icon;
    public TextView nameTv;
    public TextView timeTv;
    public TextView messageTv;
    public TextView messageCountTv;

    public Context context;
    // The conversation last bound; callbacks for an earlier one arrive late and are dropped.
    private Conversation boundConversation;
    public JpushImConversationListItemHolder(View convertView,Context context) {
        super(convertView);
        this.context = context;
        layout = convertView.findViewById(R.id.layout1);
        icon = (ImageView) convertView.findViewById(R.id.icon);
        nameTv = (TextView) convertView.findViewById(R.id.nameTv);
        timeTv = (TextView) convertView.findViewById(R.id.timeTv);
        messageTv = (TextView) convertView.findViewById(R.id.messageTv);
        messageCountTv = (TextView) convertView.findViewById(R.id.messageCountTv);
    }
    public void setData(final Conversation conversation) {
        boundConversation = conversation;
        // Only single-user conversations have a UserInfo target; any other is drawn as null.
        final UserInfo targetUserInfo = conversation.getTargetInfo() instanceof UserInfo ? (UserInfo) conversation.getTargetInfo() : null;
        // User info is fetched again only when the cached avatar is empty. The error code isn't
        // checked, and a null updatedInfo makes updateItemUI draw the default icon and an empty
        // name.
        if(targetUserInfo != null && TextUtils.isEmpty(targetUserInfo.getAvatar())){
            JMessageClient.getUserInfo(targetUserInfo.getUserName(), targetUserInfo.getAppKey(), new GetUserInfoCallback() {
                @Override
                public void gotResult(int error_code, String error_message, UserInfo updatedInfo) {
                    if(conversation == boundConversation){
                        updateItemUI(conversation,updatedInfo);
                    }
                }
            });
        }else{
            updateItemUI(conversation,targetUserInfo);
        }
        if(targetUserInfo != null){
            layout.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // The chat is opened with the peer's name, nickname and app key. The unread
                    // count is then set to 0, and the badge is hidden without rebinding the row.
                    JpushImUser user = new JpushImUser();
                    user.setUserName(targetUserInfo.getUserName());
                    user.setNickName(targetUserInfo.getNickname());
                    user.setAppKey(targetUserInfo.getAppKey());

                    JpushImService.getInstance(context).startConversationActivity(user);
                    JpushImService.getInstance(context).setConversationUnreadCount(conversation, 0);
                    messageCountTv.setVisibility(View.INVISIBLE);
                }
            });

            icon.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    try {
                        Intent intent = new Intent(context,Class.forName(ConstantManager.getInstance().getPersonalActivity()));
                        // After the prefix is removed, the rest of the user name must be a number
                        // for parseLong.
                        long userId = Long.parseLong(targetUserInfo.getUserName().replace("kuqiao_",""));
                        intent.putExtra("userId",userId);
                        context.startActivity(intent);
                    } catch (ClassNotFoundException e) {
                        e.printStackTrace();
                    }
                }
            });
        }else{
            // A recycled row keeps no taps of the conversation it showed before.
            layout.setOnClickListener(null);
            icon.setOnClickListener(null);
        }
    }

    public void updateItemUI(final Conversation conversation, UserInfo targetUserInfo) {
        Log.e("peace","jpush updateItemUI icon="+icon+"conversion="+conversation.getId());
        Message lastMessage = conversation.getLatestMessage();
        // A conversation without messages is drawn blank with the default icon, and the method
        // returns before the time and the name lookup.
        if(lastMessage == null){
            icon.setImageResource(R.drawable.jpush_im_header_default);
            nameTv.setText("");
            messageTv.setText("");
            messageCountTv.setVisibility(View.INVISIBLE);
            return;
        }
        // The preview is the text for text messages, a fixed label for images, and empty for any
        // other type.
        if(lastMessage.getContentType() == ContentType.text){
            messageTv.setText(((TextContent)lastMessage.getContent()).getText());
        }else if(lastMessage.getContentType() == ContentType.image){
            messageTv.setText("[图片]");
        }else{
            messageTv.setText("");
        }
        timeTv.setText(RelativeDateFormat.formatForChat(new Date(conversation.getLatestMessage().getCreateTime())));
        // INVISIBLE keeps the badge's space in the layout, so the row doesn't shift when the count
        // reaches 0.
        if(conversation.getUnReadMsgCnt()>0){
            messageCountTv.setVisibility(View.VISIBLE);
            messageCountTv.setText(""+conversation.getUnReadMsgCnt());
        }else{
            messageCountTv.setVisibility(View.INVISIBLE);
        }

        // Runs after the preview, time and badge are already set, so a row without user info still
        // shows them.
        if(targetUserInfo == null){
            icon.setImageResource(R.drawable.jpush_im_header_default);
            nameTv.setText("");
            return;
        }
        Log.e("peace","jpush targetUserInfo id="+targetUserInfo.getUserName() +" nickname="+targetUserInfo.getNickname() +" avater= "+targetUserInfo.getAvatar());
        nameTv.setText(targetUserInfo.getNickname());
        // An empty avatar URL shows the default icon without any network request.
        if(!TextUtils.isEmpty(targetUserInfo.getAvatar())){
            targetUserInfo.getAvatarBitmap(new GetAvatarBitmapCallback() {
                @Override
                public void gotResult(int status, String desc, Bitmap bitmap) {

                    if(conversation != boundConversation){
                        return;
                    }
                    // Status 0 means the bitmap arrived; any other status falls back to the
                    // default icon.
                    if(status == 0)
                    {
                        icon.setImageBitmap(bitmap);
                    }else{
                        Log.e("peace","jpush getAvatarBitmap desc="+desc);
                        icon.setImageResource(R.drawable.jpush_im_header_default);
                    }
                }
            });
        }else{
            icon.setImageResource(R.drawable.jpush_im_header_default);
        }
    }
}
