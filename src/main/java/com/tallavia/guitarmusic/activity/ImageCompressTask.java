/*
 * Compresses one oversized image on the thread that uploadAll starts for it. The output is a fresh
 * UUID-named JPEG under SdcardUtil.imageTmpDir, so parallel compressions never share an output
 * file. Nothing is returned; the upload continues only through ImageCompressCallback, which
 * receives the same output path.
 */
package com.tallavia.guitarmusic.activity;

import com.tallavia.guitarmusic.bean.QiniuFile;
import com.garvorio.base.util.SdcardUtil;

import standin.imagecompress.CompressOptions;
import standin.imagecompress.FileConfig;
import standin.imagecompress.ImageCompressor;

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
        String newPath = SdcardUtil.imageTmpDir + "/" + UUID.randomUUID() + ".jpg";
        CompressOptions compressOptions = new CompressOptions();
        FileConfig fileConfig = new FileConfig();
        fileConfig.setSourcePath(file.getPath());
        fileConfig.setOutputPath(newPath);
        compressOptions.setFileConfig(fileConfig);
        new ImageCompressor(activity, compressOptions, new ImageCompressCallback(this, newPath));
    }
}
