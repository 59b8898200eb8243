/*
 * The stored JSON is the only state. Each add reads the whole list, edits it and writes it back,
 * and every call parses or builds the JSON with a new Gson.
 */
package com.garvorio.base.download;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

/**
 * The finished downloads, kept as a JSON list in the SharedPreferences file "download_tasks",
 * newest first; a task downloaded again replaces its earlier entry.
 */
public class DownloadPreferrencUtils {
    public static DownloadPreferrencUtils instance;
    public SharedPreferences preferences;

    public DownloadPreferrencUtils(Context context) {
        preferences = context.getApplicationContext().getSharedPreferences("download_tasks", Context.MODE_PRIVATE);
    }

    public static DownloadPreferrencUtils getInstance(Context context) {
        if (instance == null) {
            instance = new DownloadPreferrencUtils(context);
        }
        return instance;
    }

    public void addDownloadTask(DownLoadTask task) {
        List<DownLoadTask> tasks = getAllDownloadTask();
        // Walks backwards so that removing index i does not shift the entries still to be checked;
        // every earlier copy of the id is removed.
        for (int i = tasks.size() - 1; i >= 0; i--) {
            if (tasks.get(i).getId().equals(task.getId())) {
                tasks.remove(i);
            }
        }
        // Stored as a plain DownLoadTask: a font task's password is not kept.
        tasks.add(0, new DownLoadTask(task.getId(), task.getName(), task.getSaveDir(), task.getUrlStrList()));
        // apply writes to disk asynchronously, but the in-memory preferences already hold the new
        // string, so an immediate getAllDownloadTask sees it.
        preferences.edit().putString("tasks", new Gson().toJson(tasks)).apply();
    }

    public List<DownLoadTask> getAllDownloadTask() {
        // When nothing is stored, the default "[]" parses to an empty list, so a missing key never
        // yields null.
        return new Gson().fromJson(preferences.getString("tasks", "[]"),
                new TypeToken<List<DownLoadTask>>() {
                }.getType());
    }
}
