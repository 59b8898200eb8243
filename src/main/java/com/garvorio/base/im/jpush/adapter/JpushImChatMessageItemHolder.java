/*
 * Binds one chat message into a row with two mirrored layouts: layout1 for other users and layout2
 * for the current user, chosen by comparing user names. updateItemUI sets the time and the side.
 * setupLayout then fills the text or the image and starts the avatar load. For images,
 * setImageForView loads the thumbnail, sizes the view through setPictureScale and setDensity, and
 * wires a tap that opens ViewPagerForChatImageActivity. Every async callback checks boundMessage,
 * which updateItemUI sets first.
 */
package com.garvorio.base.im.jpush.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import cn.jpush.im.android.api.callback.DownloadCompletionCallback;
import cn.jpush.im.android.api.callback.GetAvatarBitmapCallback;
import cn.jpush.im.android.api.content.ImageContent;
import cn.jpush.im.android.api.content.TextContent;
import cn.jpush.im.android.api.enums.ContentType;
import cn.jpush.im.android.api.model.Message;
import cn.jpush.im.android.api.model.UserInfo;

import com.garvorio.base.R;
import com.garvorio.base.photobrowser.demo.ViewPagerForChatImageActivity;
import com.garvorio.base.util.ConstantManager;
import com.garvorio.base.util.ImageHelper;
import com.garvorio.base.util.RelativeDateFormat;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;

public class JpushImChatMessageItemHolder extends RecyclerView.ViewHolder {

    public View layout1;
    public ImageView icon1;
    public TextView contentTv1;
    public TextView timeTv;

    public View layout2;
    public ImageView icon2;
    public TextView contentTv2;

    public Context context;
    public ImageView imageView1;
    public ImageView imageView2;
    // The message last bound; callbacks for an earlier one arrive late and are dropped.
    private Message boundMessage;
    public JpushImChatMessageItemHolder(View convertView, Context context) {
        super(convertView);
        this.context = context;
        layout1 = convertView.findViewById(R.id.layout1);
        icon1 = (ImageView) convertView.findViewById(R.id.icon1);
        contentTv1 = (TextView) convertView.findViewById(R.id.contentTv1);
        timeTv = (TextView) convertView.findViewById(R.id.timeTv);
        layout2 = convertView.findViewById(R.id.layout2);
        icon2 = (ImageView) convertView.findViewById(R.id.icon2);
        contentTv2 = (TextView) convertView.findViewById(R.id.contentTv2);

        imageView1 = (ImageView) convertView.findViewById(R.id.imageView1);
        imageView2 = (ImageView) convertView.findViewById(R.id.imageView2);
    }

    /**
     * Only delegates to updateItemUI.
     */
    public void setData(Message message, UserInfo myInfo, Message previousMessage) {
        updateItemUI(message, myInfo, previousMessage);
    }

    public void updateItemUI(final Message message, final UserInfo myInfo, Message previousMessage){
        // Must be assigned before any request below starts; otherwise callbacks from this bind
        // would be compared with the old message and dropped.
        boundMessage = message;

        Date createTime = new Date(message.getCreateTime());
        timeTv.setText(RelativeDateFormat.formatForChat(createTime));
        // Both sides are cleared because only the chosen side is filled.
        contentTv1.setText("");
        contentTv2.setText("");

        // The time is hidden when the previous message is less than 300000 ms (5 minutes) older.
        // Worked example: a 299000 ms gap hides the time, and a gap of exactly 300000 ms shows it.
        if(previousMessage != null && message.getCreateTime() - previousMessage.getCreateTime() < 1000*60*5) {
            timeTv.setVisibility(View.GONE);
        } else {
            timeTv.setVisibility(View.VISIBLE);
        }

        // When the user names match, the right-hand views (layout2, icon2, imageView2, contentTv2)
        // are used.
        if (myInfo.getUserName().equals(message.getFromUser().getUserName())) {
            //自己发的消息显示在右边
            layout1.setVisibility(View.GONE);
            layout2.setVisibility(View.VISIBLE);
            setupLayout(message,icon2,imageView2,contentTv2);
            icon2.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    try {
                        // The profile activity is looked up by class name from ConstantManager.
                        // After the prefix is removed, the rest of the user name must be a number
                        // for parseLong.
                        Intent intent = new Intent(context,Class.forName(ConstantManager.getInstance().getPersonalActivity()));
                        long userId = Long.parseLong(myInfo.getUserName().replace("kuqiao_",""));
                        intent.putExtra("userId",userId);
                        context.startActivity(intent);
                    } catch (ClassNotFoundException e) {
                        e.printStackTrace();
                    }
                }
            });
        } else {
            //别人发的消息显示在左边
            layout1.setVisibility(View.VISIBLE);
            layout2.setVisibility(View.GONE);
            setupLayout(message,icon1,imageView1,contentTv1);
            icon1.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    try {
                        // The left avatar opens the profile of the message's target info cast to
                        // UserInfo, not of getFromUser().
                        UserInfo userInfo = (UserInfo) message.getTargetInfo();
                        Intent intent = new Intent(context,Class.forName(ConstantManager.getInstance().getPersonalActivity()));
                        long userId = Long.parseLong(userInfo.getUserName().replace("kuqiao_",""));
                        intent.putExtra("userId",userId);
                        context.startActivity(intent);
                    } catch (ClassNotFoundException e) {
                        e.printStackTrace();
                    }
                }

            });


        }
    }

    /**
     * Text and image visibility are set independently on every bind, so a recycled row never keeps
     * the other type's view. The avatar shows the default icon until the callback brings it.
     */
    private void setupLayout(final Message message, final ImageView avatarView, final ImageView contentImageView, TextView contentTextView){
        if (message.getContentType() == ContentType.text) {
            contentTextView.setText(((TextContent) message.getContent()).getText());
            contentTextView.setVisibility(View.VISIBLE);
        } else {
            contentTextView.setVisibility(View.GONE);
        }
        if (message.getContentType() == ContentType.image) {
            contentImageView.setVisibility(View.VISIBLE);
            // Reached only for image messages, after the image view is made visible.
            setImageForView(message, contentImageView);
        } else {
            contentImageView.setVisibility(View.GONE);
        }

        avatarView.setImageResource(R.drawable.jpush_im_header_default);
        message.getFromUser().getAvatarBitmap(new GetAvatarBitmapCallback() {

            @Override
            public void gotResult(int responseCode, String responseMessage, Bitmap avatarBitmap) {
                // The bitmap is applied only on code 0; otherwise the default icon is shown.
                if(message != boundMessage){
                    return;
                }
                if(responseCode == 0){
                    avatarView.setImageBitmap(avatarBitmap);
                }else{
                    avatarView.setImageResource(R.drawable.jpush_im_header_default);
                }
            }
        });
    }


    private void setImageForView(final Message msg, final ImageView contentIV) {
        contentIV.setVisibility(View.VISIBLE);
        // A recycled row drops the earlier message's picture, its pending load and its tap.
        ImageHelper.getInstance(context).getLoader().cancelDisplayTask(contentIV);
        contentIV.setImageDrawable(null);
        contentIV.setOnClickListener(null);
        if (msg.getContentType() == ContentType.image) {
            ImageContent imgContent = (ImageContent)msg.getContent();
            // This request only displays the thumbnail. The branch below also sizes the view and
            // sets the tap, either from a local path or from its own download callback.
            imgContent.downloadThumbnailImage(msg, new DownloadCompletionCallback() {
                @Override
                public void onComplete(int responseCode,
                                       String responseMessage, final File file) {
                    if(responseCode == 0 && msg == boundMessage){
                        ImageHelper.getInstance(context).displayLocalImage(file.getPath(), contentIV);
                    }
                }
            });
            final ImageContent imgContent1 = (ImageContent)msg.getContent();
            // When this extra is present, setDensity uses a fixed 200 by 200 size no matter what
            // the image measures.
            final String jiguang = imgContent1.getStringExtra("jiguang");
            String localPath = imgContent1.getLocalThumbnailPath();
            // With no local thumbnail yet, sizing, display and the tap wait for the download;
            // otherwise they happen at once from the local path.
            if(localPath == null){
                imgContent1.downloadThumbnailImage(msg, new DownloadCompletionCallback() {
                    @Override
                    public void onComplete(int responseCode,
                                           String responseMessage, final File file) {
                        if(responseCode == 0 && msg == boundMessage){
                            setPictureScale(jiguang,msg,file.getPath(),contentIV);
                            ImageHelper.getInstance(context).displayLocalImage(file.getPath(), contentIV);
                            setImageViewClckListener(contentIV,msg,imgContent1,file.getPath());
                        }
                    }
                });
            }else{
                setPictureScale(jiguang,msg,localPath,contentIV);
                ImageHelper.getInstance(context).displayLocalImage(localPath, contentIV);
                setImageViewClckListener(contentIV,msg,imgContent1,localPath);
            }
        }
    }

    /**
     * The activity receives the message and its content through its static fields, so they must be
     * set before startActivity and are overwritten by the next tap.
     */
    private void setImageViewClckListener(ImageView myContentIV, final Message msg,final ImageContent imgContent1, final String filepath){
        myContentIV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ArrayList<String> urls = new ArrayList<>();
                // The viewer gets a one-item list holding the local thumbnail path, and it starts
                // at index 0.
                urls.add(filepath);

                ViewPagerForChatImageActivity.imageContent = imgContent1;
                ViewPagerForChatImageActivity.message = msg;

                Intent intent = new Intent(context, ViewPagerForChatImageActivity.class);
                intent.putExtra("urls", urls);
                intent.putExtra("index", 0);
                intent.putExtra("songName", "__");
                context.startActivity(intent);
            }
        });
    }

    private ImageView setPictureScale(String jiguangExtra, Message msg, String localPath, ImageView view) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // Only the dimensions are decoded and no pixels are allocated. If decoding fails, outWidth
        // and outHeight are -1, which setDensity maps to 100 by 150.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(localPath, options);
        double width = options.outWidth;
        double height = options.outHeight;
        return setDensity(jiguangExtra, msg, width, height, view);
    }

    private ImageView setDensity(String jiguangExtra, Message msg, double imageWidth, double imageHeight, ImageView view) {
        // The checks run in order, and the first match wins. Worked examples: 400x1000 gives
        // 550x250; 300x600 gives 300x450; 30x400 gives 200x300; 10x10 gives 100x150. A 20x300
        // image matches none of them and keeps the 300x450 default.
        double width=300,height=450;
        if (jiguangExtra != null) {
            width=200;
            height=200;
        }else{
            if (imageWidth > 350) {
                width=550;
                height=250;
            }else if (imageHeight > 450) {
                width=300;
                height=450;
            }else if (imageWidth < 50 && imageWidth > 20
                    || imageHeight < 50 && imageHeight > 20) {
                width=200;
                height=300;
            }else if (imageWidth < 20 || imageHeight < 20) {
                width=100;
                height=150;
            }
        }
        // The existing params are changed in place and applied again; the values are pixels.
        ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
        layoutParams.width=(int)width;
        layoutParams.height=(int)height;
        view.setLayoutParams(layoutParams);
        return view;
    }

}
