/*
 * Shows a user's profile and, when the profile is the viewer's own, lets them edit avatar, cover,
 * nickname, sex, age, star and signature. onCreate reads the User from the intent, binds the
 * views, fills the sex and star pickers and then the form, and bindUserInfo turns the screen
 * read-only for other users. Picking an image goes through a permission check, a crop picker and
 * onActivityResult, which stores a QiniuFile for the avatar or the cover according to pickTarget.
 * Saving uploads any picked files first and calls submitUserInfo only once areUploadsFinished
 * reports every pending upload done, and the server's updated User is handed back to the caller.
 */
package com.tallavia.guitarmusic.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.tallavia.guitarmusic.R;
import com.tallavia.guitarmusic.api.ApiHandleUtil;
import com.tallavia.guitarmusic.api.ApiManager;
import com.tallavia.guitarmusic.bean.QiniuFile;
import com.tallavia.guitarmusic.bean.User;
import com.tallavia.guitarmusic.bean.UserEditDto;
import com.tallavia.guitarmusic.core.Sex;
import com.tallavia.guitarmusic.core.UserStar;
import com.garvorio.base.activity.BaseAppCompatActivity;
import com.garvorio.base.dialog.ListDialog;
import com.garvorio.base.im.jpush.service.JpushImService;
import com.garvorio.base.util.CommonUtil;
import com.garvorio.base.util.ConstantManager;
import com.garvorio.base.util.ImageHelper;
import com.garvorio.base.util.PhotoSelectUtil;
import com.garvorio.base.util.PhotoviewUtil;
import com.yancy.imageselector.ImageSelector;

import app.guitar.common.helper.AvatarLoader;
import app.guitar.common.upload.QiniuUploadHelper;
import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.UpCompletionHandler;
import com.qiniu.android.storage.UpProgressHandler;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

import rx.Subscriber;

/**
 * 编辑资料
 */
public class EditInfoActivity extends BaseAppCompatActivity implements View.OnClickListener {
    public View backView;
    public View saveView;
    public TextView titleText;

    public View headerLayout;
    public ImageView headerImage;
    public TextView headerHover;

    public View coverLayout;
    public ImageView coverImage;
    public TextView coverHover;

    public EditText nameEdit;
    public TextView sexText;
    public View sexLayout;
    public EditText ageEdit;
    public View starLayout;
    public TextView starText;
    public EditText signEdit;

    /**
     * Profile passed in under the "user" intent extra; bindUserInfo and submitUserInfo both
     * dereference it, so the caller has to supply it.
     */
    public User user;
    public String headerPath;
    public String coverPath;

    /**
     * Pending avatar and cover uploads; null means no new image was picked, and submitUserInfo
     * then keeps the existing value from user.
     */
    public QiniuFile headerFile;
    public QiniuFile coverFile;

    public ListDialog sexDialog;
    /**
     * Choices made in the pickers; they stay null until the user picks, and in that case
     * submission falls back to the values already on user.
     */
    public Sex selectedSex;
    public ListDialog starDialog;
    public UserStar selectedStar;

    /**
     * Set before the picker opens and read again when the permission or image result comes back,
     * because those arrive through separate callbacks.
     */
    public int pickTarget = 1;  // 1:头像 2:封面


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Both pickers must exist before setupDialogs fills them at the end of onCreate.
        sexDialog = new ListDialog(this, "请选择", 1);
        starDialog = new ListDialog(this, "请选择", 1);

        user = (User) getIntent().getSerializableExtra("user");

        setContentView(R.layout.activity_edit_info);
        CommonUtil.setToolBarPaddingAndHeight(this, findViewById(R.id.toolbar));
        backView = findViewById(R.id.backImage);
        backView.setOnClickListener(this);
        titleText = (TextView) findViewById(R.id.titleTv);

        saveView = findViewById(R.id.saveBtn);
        saveView.setOnClickListener(this);

        headerLayout = findViewById(R.id.headerLayout);
        headerLayout.setOnClickListener(this);
        headerImage = (ImageView) findViewById(R.id.headerImage);
        headerHover = (TextView) findViewById(R.id.headerHover);

        coverLayout = findViewById(R.id.coverLayout);
        coverLayout.setOnClickListener(this);
        coverImage = (ImageView) findViewById(R.id.coverImage);
        coverHover = (TextView) findViewById(R.id.coverHover);

        nameEdit = (EditText) findViewById(R.id.nameEdit);
        sexText = (TextView) findViewById(R.id.sexEdit);
        sexLayout = findViewById(R.id.sexLayout);
        sexLayout.setOnClickListener(this);
        ageEdit = (EditText) findViewById(R.id.ageEdit);
        starLayout = findViewById(R.id.starLayout);
        starLayout.setOnClickListener(this);
        starText = (TextView) findViewById(R.id.starEdit);
        signEdit = (EditText) findViewById(R.id.signEdit);

        // Order matters: the pickers are filled before the form, and bindUserInfo needs every view
        // found above.
        setupDialogs();
        bindUserInfo();
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful result from the image selector that carries data is handled; the
        // selected paths come back under "select_result".
        if (requestCode == ImageSelector.IMAGE_REQUEST_CODE && resultCode == Activity.RESULT_OK && data != null) {
            ArrayList<String> paths = data.getStringArrayListExtra("select_result");
            onPhotoSelected(paths);
        }
    }

    /**
     * Takes only the first path, shows it locally at once, and wraps it in a QiniuFile tied to the
     * matching image and hover label, which the save flow later uses for progress text. A repeat
     * pick replaces the earlier file.
     */
    public final void onPhotoSelected(List<String> paths) {
        if (pickTarget == 1) {
            headerPath = paths.get(0);
            ImageHelper.getInstance(this).displayLocalImage(headerPath, headerImage);
            headerFile = new QiniuFile(headerPath, 1, headerImage, headerHover, null);
        } else if (pickTarget == 2) {
            coverPath = paths.get(0);
            ImageHelper.getInstance(this).displayLocalImage(coverPath, coverImage);
            coverFile = new QiniuFile(coverPath, 1, coverImage, coverHover, null);
        }
    }

    @Override
    public void onClick(View v) {
        if (v == backView) {
            finish();
        } else if (v == saveView) {
            // With nothing to upload the form is sent straight away; otherwise the upload
            // callbacks below trigger the submission.
            if (coverFile == null && headerFile == null) {
                submitUserInfo();
            }
            if (headerFile != null) {
                // The hover label becomes visible so it can show the percentage and, on failure,
                // the error text.
                headerFile.getHoverTv().setVisibility(View.VISIBLE);
                QiniuUploadHelper.getInstance(this).upload(headerFile.getPath()
                        , headerFile.getQiniuFileName()
                        , new UpCompletionHandler() {
                            @Override
                            public void complete(String key, ResponseInfo info, JSONObject response) {
                                // Header and cover uploads run side by side. Whichever callback
                                // finds every pending file finished submits the form. A failed
                                // upload stays unfinished, so the form waits for the next save.
                                if (!info.isOK()) {
                                    Toast.makeText(EditInfoActivity.this, "上传失败：" + info.error, Toast.LENGTH_LONG).show();
                                    headerFile.getHoverTv().setText("上传失败");
                                    return;
                                }
                                headerFile.setFinish(true);
                                if (areUploadsFinished()) {
                                    submitUserInfo();
                                }
                            }
                        }, new UpProgressHandler() {
                            @Override
                            public void progress(String key, double percent) {
                                // percent runs from 0 to 1, so 0.456 is shown as 45%.
                                headerFile.getHoverTv().setText((int) (percent * 100) + "%");
                            }
                        });
            }
            if (coverFile != null) {
                coverFile.getHoverTv().setVisibility(View.VISIBLE);
                QiniuUploadHelper.getInstance(this).upload(coverFile.getPath()
                        , coverFile.getQiniuFileName()
                        , new UpCompletionHandler() {
                            @Override
                            public void complete(String key, ResponseInfo info, JSONObject response) {
                                // Same handling as the avatar upload: a failure leaves coverFile
                                // unfinished and blocks submission until the next save.
                                if (!info.isOK()) {
                                    Toast.makeText(EditInfoActivity.this, "上传失败：" + info.error, Toast.LENGTH_LONG).show();
                                    coverFile.getHoverTv().setText("上传失败");
                                    return;
                                }
                                coverFile.setFinish(true);
                                if (areUploadsFinished()) {
                                    submitUserInfo();
                                }
                            }
                        }, new UpProgressHandler() {
                            @Override
                            public void progress(String key, double percent) {
                                coverFile.getHoverTv().setText((int) (percent * 100) + "%");
                            }
                        });
            }
        } else if (v == headerLayout) {
            // The avatar picker needs the camera and both storage permissions and crops to
            // 200x200; if any is missing, all three are requested and onRequestPermissionsResult
            // reopens the picker.
            pickTarget = 1;
            if (ContextCompat.checkSelfPermission(this, android.Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED
                    && ContextCompat.checkSelfPermission(this, android.Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED
                    && ContextCompat.checkSelfPermission(this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                new PhotoSelectUtil().selectPhotoCrop(this, 200, 200);
            } else {
                ActivityCompat.requestPermissions(this
                        , new String[]{android.Manifest.permission.READ_EXTERNAL_STORAGE, android.Manifest.permission.WRITE_EXTERNAL_STORAGE, android.Manifest.permission.CAMERA}, 111);
            }
        } else if (v == coverLayout) {
            // The cover picker checks only the camera permission and crops to 720x520.
            pickTarget = 2;
            if (ContextCompat.checkSelfPermission(this, android.Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
                new PhotoSelectUtil().selectPhotoCrop(this, 720, 520);
            } else {
                ActivityCompat.requestPermissions(this, new String[]{android.Manifest.permission.CAMERA}, 111);
            }
        } else if (v == sexLayout) {
            sexDialog.show();
        } else if (v == starLayout) {
            starDialog.show();
        } else if (v == headerImage) {
            // Opens the image viewer for another user's avatar: the stored header key is prefixed
            // with the storage base URL, the QQ avatar URL is used when there is no key, and
            // nothing opens when both are empty.
            if (user == null) {
                return;
            }
            ArrayList<String> images = new ArrayList<>();
            if (!TextUtils.isEmpty(user.getHeader())) {
                images.add(ConstantManager.getInstance().getQiniuFileBaseUrl() + user.getHeader());
                PhotoviewUtil.startImageBrower(this, 0, images);
            } else if (!TextUtils.isEmpty(user.getQqHeadUrl())) {
                images.add(user.getQqHeadUrl());
                PhotoviewUtil.startImageBrower(this, 0, images);
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Request code 111 is shared by both pickers, so pickTarget decides which crop size to
        // reopen; a denial only shows a toast.
        if (requestCode == 111) {
            if (!BlogEditActivity.allGranted(grantResults)) {
                Toast.makeText(this, "请打开拍照权限", Toast.LENGTH_SHORT).show();
            } else if (pickTarget == 1) {
                new PhotoSelectUtil().selectPhotoCrop(EditInfoActivity.this, 200, 200);
            } else {
                new PhotoSelectUtil().selectPhotoCrop(EditInfoActivity.this, 720, 520);
            }
        }
    }

    /**
     * Validates the form, builds a UserEditDto from the edited fields plus unchanged values from
     * user, and posts it. Called either directly from save or from an upload callback once
     * areUploadsFinished is true.
     */
    public final void submitUserInfo() {

        final UserEditDto userEditDto = new UserEditDto();
        // 验证昵称
        if (TextUtils.isEmpty(nameEdit.getText().toString().trim())) {
            Toast.makeText(this, "请输入昵称", Toast.LENGTH_SHORT).show();
            return;
        }
        try {
            // Empty or non-numeric text throws NumberFormatException and lands in the catch; a
            // number above 100, such as 120, is rejected by the branch below.
            int age = Integer.parseInt(ageEdit.getText().toString());
            if (age > 100) {
                Toast.makeText(this, "请输入正确的年龄(0-100)", Toast.LENGTH_SHORT).show();
                return;
            } else {
                userEditDto.setAge(age);
            }
        } catch (Exception e) {
            Toast.makeText(this, "请输入正确的年龄(0-100)", Toast.LENGTH_SHORT).show();
            return;
        }
        // 获取图片资源
        if (headerFile != null) {
            userEditDto.setHeader(headerFile.getQiniuFileName());
        } else {
            userEditDto.setHeader(user.getHeader());
            AvatarLoader.loadAvatar(EditInfoActivity.this, user, headerImage);
        }
        // The cover is left unset when there is neither a new upload nor an existing cover path.
        if (coverFile != null) {
            userEditDto.setCoverPath(coverFile.getQiniuFileName());
        } else if (!TextUtils.isEmpty(user.getCoverPath())) {
            userEditDto.setCoverPath(user.getCoverPath());
        }
        userEditDto.setName(nameEdit.getText().toString().trim());
        // Sex and star fall back to the values on user when the pickers were not used.
        userEditDto.setSex(selectedSex != null ? selectedSex : user.getSex());
        userEditDto.setStar(selectedStar != null ? selectedStar : user.getStar());
        userEditDto.setDescription(signEdit.getText().toString());
        ApiManager.getInstance(this).editUserInfo(userEditDto, new Subscriber<User>() {
            @Override
            public void onError(Throwable e) {
                ApiHandleUtil.httpException(e, EditInfoActivity.this, true);
            }

            @Override
            public void onCompleted() {
            }

            @Override
            public void onNext(User user) {
                Toast.makeText(EditInfoActivity.this, "提交成功", Toast.LENGTH_SHORT).show();
                Intent intent = getIntent();
                intent.putExtra("reUser", user);
                setResult(1, intent);
                finish();
                // 更新im中用户头像
                if (headerFile != null && !TextUtils.isEmpty(user.getHeader())) {
                    JpushImService.getInstance(EditInfoActivity.this)
                            .uploadMyHeader(ConstantManager.getInstance().getQiniuFileBaseUrl()
                                    + user.getHeader() + "?imageView2/1/w/120/h/120/format/jpg/q/70");
                }
            }
        });
    }

    /**
     * True when every non-null pending file has finished, and also true when there are no files at
     * all. For example, a finished avatar with the cover still uploading gives false.
     */
    public final boolean areUploadsFinished() {
        if (headerFile != null && !headerFile.isFinish()) {
            return false;
        }
        return !(coverFile != null && !coverFile.isFinish());
    }

    public final void bindUserInfo() {
        // On another user's profile the form becomes read-only: save is hidden, the pickers and
        // edit fields are disabled, the cover row is removed, and tapping the avatar opens the
        // viewer instead.
        if (!user.getIsMine()) {
            titleText.setText("Ta的资料");
            saveView.setVisibility(View.GONE);
            headerLayout.setClickable(false);
            coverLayout.setVisibility(View.GONE);
            nameEdit.setEnabled(false);
            sexLayout.setClickable(false);
            ageEdit.setEnabled(false);
            starLayout.setClickable(false);
            signEdit.setEnabled(false);
            headerImage.setOnClickListener(this);
        }
        AvatarLoader.loadAvatar(this, user, headerImage);
        // The cover is loaded only when a cover key exists; otherwise the layout's default image
        // stays.
        if (!TextUtils.isEmpty(user.getCoverPath())) {
            ImageHelper.getInstance(this).disPlayQiniuImageFitView(user.getCoverPath(), coverImage);
        }

        nameEdit.setText(user.getName());
        // A missing sex, age or star is shown as empty text rather than "null".
        sexText.setText(user.getSex() == null ? "" : user.getSex().getText());
        ageEdit.setText(user.getAge() == null ? "" : user.getAge() + "");
        starText.setText(user.getStar() == null ? "" : user.getStar().getText());
        signEdit.setText(user.getDescription());
    }

    /**
     * Fills both pickers from their enum constants. Each row's key is the enum name and its value
     * is the display text.
     */
    public void setupDialogs() {
        List<ListDialog.ListDialogData> data = new ArrayList<>();
        for (final UserStar userStar : UserStar.values()) {
            data.add(new ListDialog.ListDialogData() {
                @Override
                public String getKey() {
                    return userStar.getEnumName();
                }

                @Override
                public String getValue() {
                    return userStar.getText();
                }
            });
        }
        starDialog.setData(data);
        starDialog.setOnListDialogItemClickListener(new ListDialog.OnListDialogItemClickListener() {
            @Override
            public void onClick(int itemId, ListDialog.ListDialogData data, Object extra) {
                // The pick is matched back by display text, not by position. The chosen constant
                // is only stored here and is sent with the next submission.
                for (UserStar star : UserStar.values()) {
                    if (star.getText().equals(data.getValue())) {
                        selectedStar = star;
                        starText.setText(selectedStar.getText());
                    }
                }
                starDialog.dismiss();
            }
        });

        data = new ArrayList<>();
        for (final Sex sex : Sex.values()) {
            data.add(new ListDialog.ListDialogData() {
                @Override
                public String getKey() {
                    return sex.getEnumName();
                }

                @Override
                public String getValue() {
                    return sex.getText();
                }
            });
        }
        sexDialog.setData(data);
        sexDialog.setOnListDialogItemClickListener(new ListDialog.OnListDialogItemClickListener() {
            @Override
            public void onClick(int itemId, ListDialog.ListDialogData data, Object extra) {
                // Same text matching as the star picker, storing the result in selectedSex.
                for (Sex sex : Sex.values()) {
                    if (sex.getText().equals(data.getValue())) {
                        selectedSex = sex;
                        sexText.setText(selectedSex.getText());
                    }
                }
                sexDialog.dismiss();
            }

        });
    }
}
