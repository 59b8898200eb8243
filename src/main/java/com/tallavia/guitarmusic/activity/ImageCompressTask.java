package com.tallavia.guitarmusic.activity;

import com.tallavia.guitarmusic.bean.QiniuFile;
import com.garvorio.base.util.SdcardUtil;

import d.m.a.a.b_2;
import d.m.a.a.e_2;
import d.m.a.a.f_2;

import java.util.UUID;

public class ImageCompressTask implements Runnable {
    final BlogEditActivity activity;
    final QiniuFile file;

    public ImageCompressTask(BlogEditActivity activity, QiniuFile file) {
        this.activity = activity;
        this.file = file;
    }

    @Override
    public void run() {
        // A random name keeps concurrent compressions from writing to the same file.
        String newPath = SdcardUtil.imageTmpDir + "/" + UUID.randomUUID() + ".jpg";
        f_2 compressOptions = new f_2();
        e_2 fileConfig = new e_2();
        fileConfig.g(file.getPath());
        fileConfig.f(newPath);
        compressOptions.d(fileConfig);
        new b_2(activity, compressOptions, new ImageCompressCallback(this, newPath));
    }
}
