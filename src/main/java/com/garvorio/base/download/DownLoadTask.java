/*
 * Plain holder whose fields are set once in the constructor; Gson stores and rebuilds it through
 * these same fields.
 */
package com.garvorio.base.download;

import java.util.List;

/**
 * One download job for DownloadHelper: its id (the key listeners register under), the folder the
 * files go to and their URLs. name is what a list of downloads shows.
 */
public class DownLoadTask {
    /**
     * DownloadPreferrencUtils matches stored tasks by equals on this id, so a second task with the
     * same id replaces the first.
     */
    public String id;
    public String name;
    public String saveDir;
    public List<String> urlStrList;

    public DownLoadTask(String id, String name, String saveDir, List<String> urlStrList) {
        this.id = id;
        this.name = name;
        this.saveDir = saveDir;
        this.urlStrList = urlStrList;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getSaveDir() {
        return saveDir;
    }

    public List<String> getUrlStrList() {
        return urlStrList;
    }
}
