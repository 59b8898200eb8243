// Stand-in for com.yancy.imageselector.ImageSelectorActivity of Yancy's ImageSelector (not on Maven
// Central): a grid of the pictures in the device's Pictures folder (newest first), with a camera
// cell when asked. A single pick returns at once (cropped and scaled when crop was asked); a
// multiple pick toggles cells up to the maximum and returns on the submit button. The paths go back
// as RESULT_OK with the ArrayList<String> extra EXTRA_RESULT.
package com.yancy.imageselector;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ImageSelectorActivity extends Activity {
    public static final String EXTRA_RESULT = "select_result";
    private static final int REQUEST_CAMERA = 100;

    private ImageConfig config;
    private final List<String> images = new ArrayList<>();
    private final ArrayList<String> selected = new ArrayList<>();
    private TextView submitBtn;
    private GridView gridView;
    private File cameraFile;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        config = ImageSelector.config;
        if (config.steepToolBarColor != 0) {
            getWindow().setStatusBarColor(config.steepToolBarColor);
        }
        selected.addAll(config.pathList);
        listPictures(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES));
        Collections.sort(images, (a, b) -> Long.compare(new File(b).lastModified(), new File(a).lastModified()));

        int pad = (int) (12 * getResources().getDisplayMetrics().density);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        LinearLayout titleBar = new LinearLayout(this);
        titleBar.setBackgroundColor(config.titleBgColor);
        titleBar.setGravity(Gravity.CENTER_VERTICAL);
        TextView title = new TextView(this);
        title.setText("图片");
        title.setTextColor(config.titleTextColor);
        title.setTextSize(18);
        title.setPadding(pad, pad, pad, pad);
        titleBar.addView(title, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        submitBtn = new TextView(this);
        submitBtn.setTextColor(config.titleSubmitTextColor);
        submitBtn.setPadding(pad, pad, pad, pad);
        submitBtn.setVisibility(config.mutiSelect ? View.VISIBLE : View.GONE);
        submitBtn.setOnClickListener(v -> {
            if (!selected.isEmpty()) {
                finishWith(selected);
            }
        });
        titleBar.addView(submitBtn);
        root.addView(titleBar);

        gridView = new GridView(this);
        gridView.setNumColumns(3);
        gridView.setAdapter(new GridAdapter());
        gridView.setOnItemClickListener((parent, view, position, id) -> onCellClick(position));
        root.addView(gridView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        setContentView(root);
        updateSubmit();
    }

    private void listPictures(File dir) {
        File[] files = dir.listFiles();
        if (files == null) {
            return;
        }
        for (File file : files) {
            String name = file.getName().toLowerCase();
            if (file.isDirectory()) {
                listPictures(file);
            } else if (name.endsWith(".jpg") || name.endsWith(".jpeg") || name.endsWith(".png")
                    || name.endsWith(".gif") || name.endsWith(".webp")) {
                images.add(file.getAbsolutePath());
            }
        }
    }

    private File saveDir() {
        File dir = new File(Environment.getExternalStorageDirectory(), config.filePath);
        dir.mkdirs();
        return dir;
    }

    private void onCellClick(int position) {
        if (config.showCamera && position == 0) {
            cameraFile = new File(saveDir(), "IMG_" + System.currentTimeMillis() + ".jpg");
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(cameraFile));
            startActivityForResult(intent, REQUEST_CAMERA);
            return;
        }
        String path = images.get(config.showCamera ? position - 1 : position);
        if (!config.mutiSelect) {
            pickOne(path);
        } else if (selected.contains(path)) {
            selected.remove(path);
        } else if (selected.size() >= config.maxSize) {
            Toast.makeText(this, "最多选择" + config.maxSize + "张", Toast.LENGTH_SHORT).show();
        } else {
            selected.add(path);
        }
        updateSubmit();
        ((BaseAdapter) gridView.getAdapter()).notifyDataSetChanged();
    }

    private void pickOne(String path) {
        if (!config.crop) {
            finishWith(new ArrayList<>(Collections.singletonList(path)));
            return;
        }
        String cropped = crop(path);
        if (cropped != null) {
            finishWith(new ArrayList<>(Collections.singletonList(cropped)));
        } else {
            Toast.makeText(this, "图片裁剪失败", Toast.LENGTH_SHORT).show();
        }
    }

    /** Cuts the centre to aspectX:aspectY, scales it to outputX x outputY and saves it as JPEG. */
    private String crop(String path) {
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, bounds);
        if (bounds.outWidth <= 0 || bounds.outHeight <= 0) {
            return null;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = 1;
        while (bounds.outWidth / (options.inSampleSize * 2) >= config.outputX
                && bounds.outHeight / (options.inSampleSize * 2) >= config.outputY) {
            options.inSampleSize *= 2;
        }
        Bitmap source = BitmapFactory.decodeFile(path, options);
        if (source == null) {
            return null;
        }
        int w = source.getWidth();
        int h = source.getHeight();
        int cropW = w;
        int cropH = w * config.aspectY / config.aspectX;
        if (cropH > h) {
            cropH = h;
            cropW = h * config.aspectX / config.aspectY;
        }
        int left = (w - cropW) / 2;
        int top = (h - cropH) / 2;
        Bitmap out = Bitmap.createBitmap(config.outputX, config.outputY, Bitmap.Config.ARGB_8888);
        new Canvas(out).drawBitmap(source, new Rect(left, top, left + cropW, top + cropH),
                new Rect(0, 0, config.outputX, config.outputY), null);
        File file = new File(saveDir(), "crop_" + System.currentTimeMillis() + ".jpg");
        try (FileOutputStream fos = new FileOutputStream(file)) {
            out.compress(Bitmap.CompressFormat.JPEG, 90, fos);
            return file.getAbsolutePath();
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CAMERA && resultCode == RESULT_OK && cameraFile != null && cameraFile.exists()) {
            if (config.mutiSelect) {
                selected.add(cameraFile.getAbsolutePath());
                finishWith(selected);
            } else {
                pickOne(cameraFile.getAbsolutePath());
            }
        }
    }

    private void updateSubmit() {
        submitBtn.setText("完成(" + selected.size() + "/" + config.maxSize + ")");
    }

    private void finishWith(ArrayList<String> paths) {
        setResult(RESULT_OK, new Intent().putStringArrayListExtra(EXTRA_RESULT, paths));
        finish();
    }

    private class GridAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return images.size() + (config.showCamera ? 1 : 0);
        }

        @Override
        public Object getItem(int position) {
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            int size = parent.getWidth() > 0 ? parent.getWidth() / 3 : getResources().getDisplayMetrics().widthPixels / 3;
            FrameLayout cell = new FrameLayout(ImageSelectorActivity.this);
            cell.setLayoutParams(new AbsListView.LayoutParams(size, size));
            if (config.showCamera && position == 0) {
                TextView camera = new TextView(ImageSelectorActivity.this);
                camera.setText("拍摄照片");
                camera.setGravity(Gravity.CENTER);
                camera.setBackgroundColor(Color.DKGRAY);
                camera.setTextColor(Color.WHITE);
                cell.addView(camera, new FrameLayout.LayoutParams(size, size));
                return cell;
            }
            String path = images.get(config.showCamera ? position - 1 : position);
            ImageView imageView = new ImageView(ImageSelectorActivity.this);
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            cell.addView(imageView, new FrameLayout.LayoutParams(size, size));
            config.loader.displayImage(ImageSelectorActivity.this, path, imageView);
            if (config.mutiSelect) {
                TextView check = new TextView(ImageSelectorActivity.this);
                check.setText(selected.contains(path) ? "✓" : "");
                check.setTextColor(Color.WHITE);
                check.setBackgroundColor(selected.contains(path) ? 0x88000000 : 0);
                check.setGravity(Gravity.END | Gravity.TOP);
                check.setPadding(0, 4, 8, 0);
                cell.addView(check, new FrameLayout.LayoutParams(size, size));
            }
            return cell;
        }
    }
}
