/*
 * Static file helpers over java.io.File that report failure only through return values or logged
 * stack traces. getExtension works purely on the string, and delFolder recurses through delete.
 * encriptAndDecryptFile streams one file into another through a repeating XOR key.
 */
package com.garvorio.base.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * File helpers: folders, extensions, sizes, deletion, and the symmetric (XOR) coding of
 * downloaded font files.
 */
public class FileUtils {

    public static void mkdirIfnotExists(String dirPath) {
        File dir = new File(dirPath);
        if (!dir.exists()) {
            // mkdirs also creates any missing parent folders.
            dir.mkdirs();
        }
    }

    /**
     * The extension of the last path segment without the dot, with any query or fragment cut off:
     * "http://h/a/b.png?x=1" gives "png"; "" when there is none.
     */
    public static String getExtension(String urlOrPath) {
        String name = urlOrPath;
        int cut = name.indexOf('?');
        if (cut >= 0) {
            name = name.substring(0, cut);
        }
        cut = name.indexOf('#');
        if (cut >= 0) {
            name = name.substring(0, cut);
        }
        // The cut at the last slash comes after the query is removed, so a dot in a folder name is
        // ignored: "a.v2/readme" gives "" and "b.tar.gz" gives "gz".
        name = name.substring(name.lastIndexOf('/') + 1);
        int dot = name.lastIndexOf('.');
        return dot >= 0 ? name.substring(dot + 1) : "";
    }

    public static boolean isFileExists(String path) {
        return new File(path).exists();
    }

    /** The file's size in bytes, 0 when it does not exist. */
    public static long getFileLength(String path) {
        return new File(path).length();
    }

    public static void delFile(String path) {
        new File(path).delete();
    }

    /** Deletes the folder with everything in it. */
    public static void delFolder(String folderPath) {
        delete(new File(folderPath));
    }

    private static void delete(File file) {
        // listFiles is null for a plain file or an unreadable folder, so those are simply deleted.
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                delete(child);
            }
        }
        // Children go first because a folder that still has entries can't be deleted.
        file.delete();
    }

    /**
     * Writes src to dest with each byte XORed with the password's bytes in turn, so the same call
     * both encrypts and decrypts.
     */
    public static void encriptAndDecryptFile(String src, String dest, String password) {
        // The key bytes come from the platform default charset, so both directions must run with
        // the same one.
        byte[] key = password.getBytes();
        try (InputStream in = new FileInputStream(src); OutputStream out = new FileOutputStream(dest)) {
            byte[] buf = new byte[8192];
            long pos = 0;
            for (int n; (n = in.read(buf)) > 0; ) {
                for (int i = 0; i < n; i++, pos++) {
                    // The key index follows the position in the whole file, not in the buffer, so
                    // the output doesn't depend on how reads are split. pos is a long, so large
                    // files don't wrap it.
                    buf[i] ^= key[(int) (pos % key.length)];
                }
                out.write(buf, 0, n);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
