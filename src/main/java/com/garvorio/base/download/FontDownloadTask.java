/*
 * Adds only the password to DownLoadTask's fields; it is given once to the constructor and has no
 * setter. The decryption itself is not done here.
 */
package com.garvorio.base.download;

import java.util.List;

/**
 * A download whose files arrive encrypted: DownloadHelper writes a decrypted copy of each with
 * this password.
 */
public class FontDownloadTask extends DownLoadTask {
    public String encryptPassword;

    public FontDownloadTask(String id, String name, String saveDir, List<String> urlStrList, String encryptPassword) {
        super(id, name, saveDir, urlStrList);
        this.encryptPassword = encryptPassword;
    }

    public String getEncryptPassword() {
        return encryptPassword;
    }
}
