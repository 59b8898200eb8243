/*
 * Collects a post's title, text and attachments (images, one video, one audio clip and one GTP tab
 * file) and publishes it through ApiManager.createBlog. Pickers and camera capture come back
 * through onActivityResult, and each chosen path is wrapped in a QiniuFile held in imageFiles,
 * videoFile, audioFile or gtpFile. Pressing publish validates input, optionally compresses the
 * video with an ffmpeg command loaded from system config, and then uploadAll sends each attachment
 * through VideoUploadTask. When UploadResultCallback sees allUploadsFinished, it calls
 * publishBlog, which turns the same QiniuFiles into BlogItems keyed by upload name. The intent
 * extra "type" (0, 1 or 2) picks which fields are shown and required.
 */
package com.tallavia.guitarmusic.activity;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.tallavia.guitarmusic.R;
import com.tallavia.guitarmusic.api.ApiHandleUtil;
import com.tallavia.guitarmusic.api.ApiManager;
import com.tallavia.guitarmusic.bean.Blog;
import com.tallavia.guitarmusic.bean.BlogItem;
import com.tallavia.guitarmusic.bean.QiniuFile;
import com.tallavia.guitarmusic.core.BlogType;
import com.garvorio.base.activity.BaseAppCompatActivity;
import com.garvorio.base.bean.SystemConfig;
import com.garvorio.base.dialog.ListDialog;
import com.garvorio.base.util.CommonUtil;
import com.garvorio.base.util.ConstantManager;
import com.garvorio.base.util.FileUtils;
import com.garvorio.base.util.GetPathFromUri;
import com.garvorio.base.util.ImageHelper;
import com.garvorio.base.util.ParamsHolder;
import com.garvorio.base.util.PhotoSelectUtil;
import com.garvorio.base.util.SdcardUtil;
import com.garvorio.base.util.VideoCompressUtil;
import com.garvorio.base.util.VideoUtil;
import com.garvorio.base.view.DragGridView;
import com.yancy.imageselector.ImageSelector;

import app.guitar.common.adapter.BlogImageAdapter;
import app.guitar.common.upload.QiniuUploadHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONObject;

import rx.Subscriber;

public class BlogEditActivity extends BaseAppCompatActivity implements
        View.OnClickListener {

    /**
     * Default compression command, replaced by the server's "cmdtext" in loadCompressConfig. The
     * constant 650 concatenates into "-b:v 650k". The double-brace placeholders are not filled
     * here; the whole template is passed as-is to VideoCompressUtil.compressVideoLow.
     */
    public String ffmpegCmd = "ffmpeg -threads 8 -y -i {{srcPath}} -strict -2 -vcodec libx264 -preset ultrafast -r 18 -acodec aac -ar 44100 -ac 2 -b:a 96k -b:v "
            + 650
            + "k "
            + "-s "
            + "{{resultWidth}}x{{resultHeight}} "
            + "-aspect "
            + "{{resultWidth}}:{{resultHeight}} " + "{{destPath}}";

    public EditText titleEdit, contentEdit, singerNameEdit;
    public View singerLine;

    public TextView titleTv;

    public View backImage;

    /**
     * Attached images in grid order. Dragging reorders this list, and publishBlog emits items in
     * the same order. Every entry must finish uploading before the post is created.
     */
    public List<QiniuFile> imageFiles = new ArrayList<>();

    /**
     * Holds at most one video, one audio and one GTP attachment; null means none is attached.
     * Adding a new one replaces the reference, and the delete dialogs set it back to null.
     */
    public QiniuFile videoFile, audioFile, gtpFile;

    public View imageBtn, videoBtn, audioBtn, gtpBtn, gtpLayout;

    public TextView gtpPathTv;

    public TextView publishBtn;

    public BlogImageAdapter imageAdapter;

    // 图片预览相关
    public View previewLayout;
    public ImageView previewImg;
    public Button previewDeleteBtn, previewCancelBtn;

    /**
     * Fixed output of video compression. On success, videoFile's path is switched to this file, so
     * each compression overwrites the previous result.
     */
    public String tmpVideoPath = SdcardUtil.tmpDir + "/tmp.mp4";

    /**
     * Overwritten in onCreate from the intent. The values 0, 1 and 2 select the feeling,
     * guitar-music and sing layouts and BlogType values.
     */
    public int blogType = (Short) BlogType.FEELING.getValue();

    /**
     * Shared dialog whose data and click listener are reset on every video-button press.
     */
    public ListDialog selectDialog;
    public View videoLayout;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A missing extra gives 0, the plain post layout. Values other than 0, 1 or 2 keep the
        // layout's default title, and publishBlog then sets no BlogType.
        blogType = getIntent().getIntExtra("type", 0);

        setContentView(R.layout.activity_blog_edit);
        videoLayout = findViewById(R.id.videoLayout);
        // Hides the whole video section only when the ad-close flag is set and the channel string
        // matches that one literal.
        if (ParamsHolder.isAdvClose
                && "tencent".equals(CommonUtil.getUmengChanel(this))) {
            videoLayout.setVisibility(View.GONE);
        }
        CommonUtil.setToolBarPaddingAndHeight(this, findViewById(R.id.toolbar));
        selectDialog = new ListDialog(this, "请选择", 1);

        titleEdit = ((EditText) findViewById(R.id.titleEdit));
        singerLine = findViewById(R.id.singerLine);
        singerNameEdit = (EditText) findViewById(R.id.singerNameEdit);
        contentEdit = ((EditText) findViewById(R.id.contentEdit));
        backImage = findViewById(R.id.backImage);
        backImage.setOnClickListener(this);
        titleTv = ((TextView) findViewById(R.id.titleTv));

        previewLayout = findViewById(R.id.previewLayout);
        previewImg = ((ImageView) findViewById(R.id.previewImg));
        previewDeleteBtn = ((Button) findViewById(R.id.previewDeleteBtn));
        previewDeleteBtn.setOnClickListener(this);
        previewCancelBtn = ((Button) findViewById(R.id.previewCancelBtn));
        previewCancelBtn.setOnClickListener(this);
        gtpLayout = findViewById(R.id.gtpLayout);

        // Type 1 reuses the title field for the song name and reveals the singer and GTP rows,
        // which validateInput then requires.
        if (blogType == 0) {
            titleTv.setText("写说说");
        } else if (blogType == 1) {
            titleTv.setText("上传歌谱");
            titleEdit.setHint("歌曲名称*");
            singerNameEdit.setVisibility(View.VISIBLE);
            singerLine.setVisibility(View.VISIBLE);
            gtpLayout.setVisibility(View.VISIBLE);
        } else if (blogType == 2) {
            titleTv.setText("发弹唱");
        }

        publishBtn = ((TextView) findViewById(R.id.publishBtn));
        publishBtn.setOnClickListener(this);
        imageBtn = findViewById(R.id.imageBtn);
        imageBtn.setOnClickListener(this);
        videoBtn = findViewById(R.id.videBtn);
        videoBtn.setOnClickListener(this);
        audioBtn = findViewById(R.id.audioBtn);
        audioBtn.setOnClickListener(this);
        gtpBtn = findViewById(R.id.gtpBtn);
        gtpBtn.setOnClickListener(this);
        gtpPathTv = (TextView) findViewById(R.id.gtpPathTv);
        initImageGrid();

        // Until loadCompressConfig's onNext runs, ffmpegCmd holds the default template.
        QiniuUploadHelper.getInstance(this).prepare();
        loadCompressConfig();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Fetches the compression setting under a key from ConstantManager, whose value is parsed as
     * JSON. Only "cmdtext" is kept, but getInt("bitrate") runs first and throws if that key is
     * missing or not a number, so such a config leaves ffmpegCmd unchanged. A null config or a
     * parse error is likewise ignored.
     */
    public final void loadCompressConfig() {
        ApiManager.getInstance(this).getSystemConfigByNmae(
                ConstantManager.getInstance().getVideoCompressKey(),
                new Subscriber<SystemConfig>() {

                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        e.printStackTrace();
                        e.printStackTrace();
                    }

                    @Override
                    public void onNext(SystemConfig t) {
                        if (t != null) {
                            try {
                                JSONObject obj = new JSONObject(t.getValue());
                                obj.getInt("bitrate");
                                ffmpegCmd = obj
                                        .getString("cmdtext");
                                Log.e("peace", "cmdtext=" + ffmpegCmd);
                                obj.getString("way");
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }

                });
    }

    /**
     * Binds the grid to imageFiles itself, so adding or removing entries and then calling
     * notifyDataSetChanged is what updates the grid.
     */
    public void initImageGrid() {
        DragGridView dragGridView = (DragGridView) this
                .findViewById(R.id.dragGridView);
        imageAdapter = new BlogImageAdapter(this, imageFiles);
        dragGridView.setAdapter(imageAdapter);
        dragGridView.setOnChangeListener(new DragGridView.OnChanageListener() {

            @Override
            public void onChange(int from, int to) {
                // Swaps the two positions rather than moving one item: dragging from 0 to 2 in [A,
                // B, C] gives [C, B, A].
                Collections.swap(imageFiles, from, to);
                imageAdapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * True only when every attached file has its finish flag set. Absent single attachments are
     * skipped, so with nothing attached it returns true. UploadResultCallback calls this after
     * each upload to decide whether to publish.
     */
    public final boolean allUploadsFinished() {
        for (QiniuFile file : imageFiles) {
            if (!file.isFinish()) {
                return false;
            }
        }

        if (videoFile != null && !videoFile.isFinish()) {
            return false;
        }

        if (audioFile != null && !audioFile.isFinish()) {
            return false;
        }
        if (gtpFile != null && !gtpFile.isFinish()) {
            return false;
        }
        return true;
    }

    /**
     * Wraps the chosen audio as file type 3, with the audio thumbnail, the hover label and the
     * label's parent as its layout. Tapping the thumbnail asks for confirmation, then hides the
     * layout and drops the reference so uploadAll and publishBlog skip it.
     */
    public final void addAudio(String path) {
        View audioImg = findViewById(R.id.audioImage);
        TextView hoverTv = (TextView) findViewById(R.id.audioHover);
        audioFile = new QiniuFile(path, 3, audioImg, hoverTv,
                (View) hoverTv.getParent());
        audioFile.getLayout().setVisibility(View.VISIBLE);
        audioImg.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                showConfirmDialogWith("提示", "确定要删除该音频吗？",
                        new ConfirmListener() {

                            @Override
                            public void onConfirm() {
                                audioFile.getLayout().setVisibility(View.GONE);
                                audioFile = null;
                            }
                        });
            }
        });
    }

    /**
     * Follows the same pattern as addAudio with file type 4, and also shows the chosen path in
     * gtpPathTv.
     */
    public final void addGtpFile(String path) {
        gtpPathTv.setText(path);
        View gtpImg = findViewById(R.id.gtpImage);
        TextView hoverTv = (TextView) findViewById(R.id.gtpHover);
        gtpFile = new QiniuFile(path, 4, gtpImg, hoverTv,
                (View) hoverTv.getParent());
        gtpFile.getLayout().setVisibility(View.VISIBLE);
        gtpImg.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                showConfirmDialogWith("提示", "确定要删除该GTP吗？",
                        new ConfirmListener() {

                            @Override
                            public void onConfirm() {
                                gtpFile.getLayout().setVisibility(View.GONE);
                                gtpFile = null;
                            }
                        });
            }
        });
    }

    /**
     * Gives each path its own inflated item view and appends a type-1 QiniuFile to imageFiles; the
     * grid is refreshed once after the loop. The image view is tagged with the upload name.
     */
    public final void addImages(List<String> paths) {
        for (final String path : paths) {
            View imageItem = LayoutInflater.from(BlogEditActivity.this)
                    .inflate(R.layout.blog_edit_image_item, null);
            final ImageView imageView = (ImageView) imageItem
                    .findViewById(R.id.image);
            TextView hoverTv = (TextView) imageItem.findViewById(R.id.hover);
            final QiniuFile file = new QiniuFile(path, 1, imageView, hoverTv,
                    imageItem);
            imageFiles.add(file);
            imageView.setTag(file.getQiniuFileName());
            imageView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    ImageHelper.getInstance(BlogEditActivity.this)
                            .displayLocalImage(path, previewImg);
                    previewLayout.setVisibility(View.VISIBLE);
                    // Replaces the delete button's listener on every preview, so delete removes
                    // the image that was last opened.
                    previewDeleteBtn.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            showConfirmDialogWith("删除提示", "确定要删除该图片吗？",
                                    new ConfirmListener() {

                                        @Override
                                        public void onConfirm() {
                                            // Removing by reference drops only this entry, even if
                                            // the same path was added twice.
                                            imageFiles.remove(file);
                                            imageAdapter.notifyDataSetChanged();
                                            previewLayout
                                                    .setVisibility(View.GONE);
                                            previewImg.setImageDrawable(null);
                                        }
                                    });
                        }
                    });
                }
            });
            ImageHelper.getInstance(this).displayLocalImage(path, imageView);
        }
        imageAdapter.notifyDataSetChanged();
    }

    /**
     * Uses a decoded frame of the video as the thumbnail, then wraps the video as file type 2;
     * deleting works as in addAudio.
     */
    public final void addVideo(String path) {
        ImageView videoImg = (ImageView) findViewById(R.id.videoImage);
        videoImg.setImageBitmap(getVideoFrame(path));
        TextView hoverTv = (TextView) findViewById(R.id.videoHover);
        videoFile = new QiniuFile(path, 2, videoImg, hoverTv,
                (View) hoverTv.getParent());
        videoFile.getLayout().setVisibility(View.VISIBLE);
        videoImg.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                showConfirmDialogWith("删除提示", "确定要删除该视频吗？",
                        new ConfirmListener() {

                            @Override
                            public void onConfirm() {
                                videoFile.getLayout().setVisibility(View.GONE);
                                videoFile = null;
                            }
                        });
            }
        });
    }

    /**
     * 发布博客
     */
    public final void publishBlog() {
        // Runs again here because UploadResultCallback also calls this method directly.
        if (!validateInput()) {
            return;
        }
        String title = titleEdit.getText().toString();
        String content = contentEdit.getText().toString();
        final Blog blog = new Blog();
        blog.setTitle(title);
        blog.setContent(content);
        if (blogType == 0) {
            blog.setType(BlogType.FEELING);
        } else if (blogType == 1) {
            blog.setType(BlogType.GUITAR_MUSIC);
            blog.setSingerName(singerNameEdit.getText().toString());
        } else if (blogType == 2) {
            blog.setType(BlogType.SING);
        }

        // Items list images first, in grid order, then the video, audio and GTP file. Each item
        // stores the numeric file type (1 image, 2 video, 3 audio, 4 GTP) and the same upload name
        // VideoUploadTask used as its storage key.
        List<BlogItem> items = new ArrayList<>();
        for (QiniuFile file : imageFiles) {
            BlogItem item = new BlogItem();
            item.setT(file.getFileType());
            item.setC(file.getQiniuFileName());
            items.add(item);
        }

        if (videoFile != null) {
            BlogItem item = new BlogItem();
            item.setT(videoFile.getFileType());
            item.setC(videoFile.getQiniuFileName());
            items.add(item);
        }

        if (audioFile != null) {
            BlogItem item = new BlogItem();
            item.setT(audioFile.getFileType());
            item.setC(audioFile.getQiniuFileName());
            items.add(item);
        }

        if (gtpFile != null) {
            BlogItem item = new BlogItem();
            item.setT(gtpFile.getFileType());
            item.setC(gtpFile.getQiniuFileName());
            items.add(item);
        }

        blog.setItems(items);

        // Failure restores the publish button so the user can retry; success closes the editor.
        ApiManager.getInstance(this).createBlog(blog, new Subscriber<Blog>() {

            @Override
            public void onCompleted() {
            }

            @Override
            public void onError(Throwable e) {
                ApiHandleUtil.httpException(e, BlogEditActivity.this, true);
                BlogEditActivity.this.publishBtn.setText("发布");
                publishBtn.setEnabled(true);
            }

            @Override
            public void onNext(Blog t) {
                Toast.makeText(BlogEditActivity.this, "发布成功",
                        Toast.LENGTH_LONG).show();
                BlogEditActivity.this.finish();
            }

        });
    }

    /**
     * Every type needs a title. Type 1 also needs a singer and at least one image or a GTP file,
     * and type 2 needs a video or an audio clip. It stops at the first broken rule and shows one
     * prompt for it.
     */
    public final boolean validateInput() {
        if (TextUtils.isEmpty(titleEdit.getText().toString())) {
            if (blogType == 1) {
                Toast.makeText(this, "请输入歌曲名称", Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(this, "请输入标题", Toast.LENGTH_SHORT).show();
            }
            return false;
        }
        if (blogType == 1
                && TextUtils.isEmpty(singerNameEdit.getText().toString())) {
            Toast.makeText(this, "请输入歌手姓名", Toast.LENGTH_SHORT).show();
            return false;
        }

        if (blogType == 1 && imageFiles.size() == 0 && gtpFile == null) {
            Toast.makeText(this, "请添加歌谱图片获取GTP文件", Toast.LENGTH_SHORT).show();
            return false;
        }

        if (blogType == 2 && videoFile == null && audioFile == null) {
            Toast.makeText(this, "请添弹唱视频或音频", Toast.LENGTH_SHORT).show();
            return false;
        }

        return true;
    }

    /**
     * Asks a camera app to record into a timestamped file under SdcardUtil.sdPath. The result
     * returns with request code 4 and is handled like a picked video.
     */
    public final void startVideoCapture() {
        Intent videoCapture = new Intent(
                MediaStore.ACTION_VIDEO_CAPTURE);
        videoCapture.putExtra(
                MediaStore.EXTRA_OUTPUT,
                Uri.fromFile(new File(SdcardUtil.sdPath, "VID_"
                        + System.currentTimeMillis() + ".mp4")));
        startActivityForResult(videoCapture, 4);
        selectDialog.dismiss();
    }

    /**
     * Maps each request code back to the action that needed it: 110 recording, 111 photo
     * selection, 112 audio picker and 1101 video picker. A denied or cancelled request shows a
     * prompt instead.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode,
            String[] permissions, int[] grantResults) {
        if (requestCode == 110) {
            // Request 110 asks for storage and the camera; recording needs every one of them.
            boolean cameraPermissionGranted = allGranted(grantResults);
            if (!cameraPermissionGranted) {
                Toast.makeText(this, "请打相机权限", Toast.LENGTH_SHORT).show();
            } else {
                startVideoCapture();
            }
        } else if (requestCode == 111) {
            if (!allGranted(grantResults)) {
                Toast.makeText(this, "请打开拍照权限", Toast.LENGTH_SHORT).show();
            } else {
                new PhotoSelectUtil().selectPhotos(this, true);
            }
        } else if (requestCode == 112) {
            if (!allGranted(grantResults)) {
                Toast.makeText(this, "请打开存储权限", Toast.LENGTH_SHORT).show();
            } else {
                openFilePicker(2);
            }
        } else if (requestCode == 1101) {
            // Only the first result is read. In the 1101 request that entry is
            // READ_EXTERNAL_STORAGE, so the answer for the write permission is not checked.
            boolean cameraPermissionGranted = grantResults.length > 0
                    && grantResults[0] == PackageManager.PERMISSION_GRANTED;
            if (!cameraPermissionGranted) {
                Toast.makeText(this, "请打开存储权限", Toast.LENGTH_SHORT).show();
            } else {
                if (selectDialog != null) {
                    selectDialog.dismiss();
                }
                openFilePicker(1);
            }
        }
    }

    /**
     * 打开文件选择器
     *
     * @param type 1.视频 2.音频 3.GTP文件
     */
    public final void openFilePicker(int type) {
        // Each kind uses its own request code (video 2, audio 3, GTP 6) so onActivityResult can
        // route the result. A type other than 1, 2 or 3 starts nothing.
        Intent i = new Intent();
        i.setAction(Intent.ACTION_GET_CONTENT);
        if (type == 2) {
            i.setType("audio/*");
            startActivityForResult(i, 3);
        } else if (type == 1) {
            i.setType("video/*");
            startActivityForResult(i, 2);
        } else if (type == 3) {
            // GTP files have no registered MIME type; onActivityResult checks the suffix.
            i.setType("*/*");
            startActivityForResult(i, 6);
        }
    }

    /**
     * Runs only when the user presses the positive button of showConfirmDialogWith.
     */
    public interface ConfirmListener {
        public void onConfirm();
    }

    /**
     * Cancel only closes the dialog, so the listener is never called on cancel.
     */
    public final void showConfirmDialogWith(String title, String msg,
            final ConfirmListener listener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(title);
        builder.setMessage(msg);
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                listener.onConfirm();
            }
        });
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        builder.show();
    }
    /**
     * Posts the upload to the main thread, which lets callers such as ImageCompressCallback start
     * an upload whose callbacks touch views. When deleteSource is true, the file at path is
     * removed after a successful upload.
     */
    public final void uploadFile(QiniuFile file, String path, boolean deleteSource) {
        this.runOnUiThread(new VideoUploadTask(this, path, file, deleteSource));
    }

    /**
     * Gathers all attachments and starts each one's upload in turn without waiting. Publishing
     * happens later, from UploadResultCallback, once allUploadsFinished holds.
     */
    public final void uploadAll() {
        List<QiniuFile> allFiles = new ArrayList<>();
        allFiles.addAll(imageFiles);
        if (videoFile != null) {
            allFiles.add(videoFile);
        }
        if (audioFile != null) {
            allFiles.add(audioFile);
        }

        if (gtpFile != null) {
            allFiles.add(gtpFile);
        }

        for (QiniuFile file : allFiles) {
            file.getHoverTv().setVisibility(View.VISIBLE);
            // Images over 800 * 1024 = 819,200 bytes are compressed on a new thread first. For
            // example, a 1,048,576-byte photo goes through ImageCompressTask, while a 500,000-byte
            // one uploads directly. Other file types always upload their original path.
            if (file.getFileType() == 1
                    && FileUtils.getFileLength(file.getPath()) > 800 * 1024) {
                file.getHoverTv().setText("压缩图片…");
                new Thread(new ImageCompressTask(this, file)).start();
            } else {
                uploadFile(file, file.getPath(), false);
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Each block pairs its own request codes with RESULT_OK, so a cancelled picker adds
        // nothing.
        if (requestCode == ImageSelector.IMAGE_REQUEST_CODE
                && resultCode == Activity.RESULT_OK) {
            if (data != null) {
                ArrayList<String> select_result = data
                        .getStringArrayListExtra("select_result");
                addImages(select_result);
            }
        }

        if ((requestCode == 2 || requestCode == 4)
                && resultCode == Activity.RESULT_OK) {
            // 地址是全路径地址
            String videoPath = data == null ? null : GetPathFromUri.getPath(this, data.getData());
            Log.e("BlogEditActivity", "videoPath=>>>>>>>>>" + videoPath);
            // A null intent, null data or an unresolvable URI all end here with a toast and no
            // change.
            if (videoPath == null) {
                Toast.makeText(this, "解析文件路径失败！！", Toast.LENGTH_LONG).show();
                return;
            }
            addVideo(videoPath);
        }

        if ((requestCode == 3 || requestCode == 5)
                && resultCode == Activity.RESULT_OK) {
            String audioPath = data == null ? null : GetPathFromUri.getPath(this, data.getData());
            if (audioPath == null) {
                Toast.makeText(this, "解析文件路径失败！！", Toast.LENGTH_LONG).show();
                return;
            }
            addAudio(audioPath);
        }

        if (requestCode == 6 && resultCode == Activity.RESULT_OK) {
            String gtpPath = GetPathFromUri.getPath(this, data.getData());
            if (gtpPath == null) {
                Toast.makeText(this, "解析文件路径失败！！", Toast.LENGTH_LONG).show();
                return;
            }
            // The suffix check is case-sensitive: "song.gp5" is accepted, while "song.GP5" is
            // rejected with a toast.
            if (gtpPath.endsWith(".gp3") || gtpPath.endsWith(".gp4")
                    || gtpPath.endsWith(".gp5") || gtpPath.endsWith(".gpx")) {
                addGtpFile(gtpPath);
            } else {
                Toast.makeText(this, "请选择GTP文件", Toast.LENGTH_LONG).show();
                return;
            }
        }
    }

    @Override
    public void onBackPressed() {
        // An open image preview takes the back press first, so only a second press leaves the
        // editor.
        if (previewLayout.getVisibility() == View.VISIBLE) {
            previewLayout.setVisibility(View.GONE);
            previewImg.setImageDrawable(null);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onClick(View view) {
        if (view == backImage) {
            finish();
        } else if (view == imageBtn) {
            // Photo selection needs the camera and both storage permissions. If any is missing,
            // all three are requested under 111, and selection resumes in
            // onRequestPermissionsResult.
            if (ContextCompat.checkSelfPermission(this,
                    Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED
                    || ContextCompat
                    .checkSelfPermission(
                            this,
                            Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED
                    || ContextCompat
                    .checkSelfPermission(
                            this,
                            Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat
                        .requestPermissions(
                                this,
                                new String[]{
                                        Manifest.permission.READ_EXTERNAL_STORAGE,
                                        Manifest.permission.WRITE_EXTERNAL_STORAGE,
                                        Manifest.permission.CAMERA}, 111);
            } else {
                new PhotoSelectUtil().selectPhotos(this, true);
            }
        } else if (view == videoBtn) {
            List<ListDialog.ListDialogData> listData = new ArrayList<>();
            // The keys are never read; the click handler routes by position.
            ListDialog.ListDialogData data1 = new ListDialog.ListDialogData() {

                @Override
                public String getKey() {
                    return "1";
                }

                @Override
                public String getValue() {
                    return "本地视频";
                }

            };
            ListDialog.ListDialogData data2 = new ListDialog.ListDialogData() {

                @Override
                public String getKey() {
                    return "2";
                }

                @Override
                public String getValue() {
                    return "拍摄";
                }

            };
            listData.add(data1);
            listData.add(data2);
            selectDialog.setData(listData);
            selectDialog
                    .setOnListDialogItemClickListener(new ListDialog.OnListDialogItemClickListener() {

                        @Override
                        public void onClick(int position,
                                ListDialog.ListDialogData selectData, Object tag) {

                            // Position 0 picks a local video and needs storage (code 1101).
                            // Position 1 records and needs storage and the camera (code 110). The
                            // local branch dismisses the dialog itself, while recording dismisses
                            // it inside startVideoCapture.
                            if (0 == position) {
                                if (ContextCompat.checkSelfPermission(
                                        BlogEditActivity.this,
                                        Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED
                                        && ContextCompat
                                        .checkSelfPermission(
                                                BlogEditActivity.this,
                                                Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                                    openFilePicker(1);
                                    selectDialog.dismiss();
                                } else {
                                    String[] perms = {
                                            Manifest.permission.READ_EXTERNAL_STORAGE,
                                            Manifest.permission.WRITE_EXTERNAL_STORAGE};
                                    ActivityCompat.requestPermissions(
                                            BlogEditActivity.this, perms, 1101);
                                }
                            } else if (1 == position) {
                                if (ContextCompat.checkSelfPermission(
                                        BlogEditActivity.this,
                                        Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED
                                        && ContextCompat
                                        .checkSelfPermission(
                                                BlogEditActivity.this,
                                                Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED
                                        && ContextCompat
                                        .checkSelfPermission(
                                                BlogEditActivity.this,
                                                Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                                    startVideoCapture();
                                } else {
                                    String[] perms = {
                                            Manifest.permission.READ_EXTERNAL_STORAGE,
                                            Manifest.permission.WRITE_EXTERNAL_STORAGE,
                                            Manifest.permission.CAMERA};
                                    ActivityCompat.requestPermissions(
                                            BlogEditActivity.this, perms, 110);
                                }
                            }

                        }

                    });
            selectDialog.show();
        } else if (view == audioBtn) {
            // Audio picking needs both storage permissions, and request code 112 resumes it after
            // a grant.
            if (ContextCompat
                    .checkSelfPermission(
                            this,
                            Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED
                    || ContextCompat
                    .checkSelfPermission(
                            this,
                            Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat
                        .requestPermissions(
                                this,
                                new String[]{
                                        Manifest.permission.READ_EXTERNAL_STORAGE,
                                        Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                112);
            } else {
                openFilePicker(2);
            }
        } else if (view == gtpBtn) {
            // GTP picking runs without any permission check.
            openFilePicker(3);
        } else if (view == publishBtn) {
            if (!validateInput()) {
                return;
            }
            // Disabled until compression or createBlog fails or the activity finishes, which blocks
            // a second submit.
            publishBtn.setText("发布中");
            publishBtn.setEnabled(false);
            // Only a video that VideoUtil.shouldVideoCompress flags goes through ffmpeg. In that
            // case no upload starts until compression succeeds, so the images wait too.
            if (videoFile != null
                    && VideoUtil.shouldVideoCompress(videoFile.getPath())) {
                long startTime = System.currentTimeMillis();
                Log.e("BlogEditActivity",
                        "compressVideoLow ------path---" + videoFile.getPath());

                VideoCompressUtil.compressVideoLow(ffmpegCmd,
                        videoFile.getPath(), tmpVideoPath,
                        new VideoCompressUtil.CompressListener() {

                            @Override
                            public void onFail() {
                                // Compression failure re-enables publish without uploading
                                // anything.
                                Toast.makeText(BlogEditActivity.this, "压缩失败",
                                        Toast.LENGTH_SHORT).show();
                                publishBtn.setText("发布");
                                publishBtn.setEnabled(true);
                            }

                            @Override
                            public void onProgress(float percent) {
                                videoFile.getHoverTv().setVisibility(
                                        View.VISIBLE);
                                // Negative progress is clamped to zero, and the cast truncates:
                                // 42.7 shows as 42%.
                                if (percent < 0) {
                                    percent = 0;
                                }
                                videoFile.getHoverTv().setText(
                                        "压缩" + (int) percent + "%");
                            }

                            @Override
                            public void onStart() {
                                videoFile.getHoverTv().setVisibility(
                                        View.VISIBLE);
                                videoFile.getHoverTv().setText("正在压缩…");
                            }

                            @Override
                            public void onSuccess() {
                                Toast.makeText(BlogEditActivity.this, "压缩完成",
                                        Toast.LENGTH_SHORT).show();
                                videoFile.getHoverTv().setText("压缩完成");
                                // Switching the path before uploadAll makes the compressed copy
                                // the one that is uploaded, under the same upload name.
                                videoFile.setPath(tmpVideoPath);
                                uploadAll();
                                Log.e("peace",
                                        "compress cost +++++ "
                                                + (System
                                                .currentTimeMillis() - startTime));
                            }
                        });
            } else {
                // With no attachments, the post is created at once. If every upload has already
                // finished, as on a retry after createBlog failed, it publishes without uploading
                // again. Otherwise uploads start, and publishing waits for UploadResultCallback.
                if (imageFiles.size() <= 0 && audioFile == null
                        && videoFile == null && gtpFile == null) {
                    publishBlog();
                } else {
                    if (allUploadsFinished()) {
                        publishBlog();
                    } else {
                        uploadAll();
                    }
                }
            }
        } else if (view == previewCancelBtn) {
            previewLayout.setVisibility(View.GONE);
            previewImg.setImageDrawable(null);
        }
    }

    /**
     * Decodes one frame synchronously on the caller's thread. The retriever is released before
     * returning, and an error from release is only logged.
     */
    public static Bitmap getVideoFrame(String videoPath) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        retriever.setDataSource(videoPath);
        Bitmap bitmap = retriever.getFrameAtTime();
        try {
            retriever.release();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return bitmap;
    }

    /**
     * True when the request was answered and every permission asked for was granted.
     */
    public static boolean allGranted(int[] grantResults) {
        // Starts false for an empty array, which is what a cancelled request gives, then ANDs in
        // each entry: {GRANTED, GRANTED} gives true and {GRANTED, DENIED} gives false.
        boolean granted = grantResults.length > 0;
        for (int result : grantResults) {
            granted &= result == PackageManager.PERMISSION_GRANTED;
        }
        return granted;
    }

}
