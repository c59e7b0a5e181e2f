/*
 * Holds a storage-permission check and a small text store in the app's private files directory.
 * checkPermission only shows a TipDialog and requests nothing itself. write2File and readFile keep
 * one fixed file, and each write replaces its whole content. write and read are package-private
 * helpers that Installations also uses, and they turn IOException into RuntimeException.
 */
package com.weltario.play.utils;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;

import androidx.core.content.ContextCompat;

import com.weltario.play.fragment.TipDialog;
import com.weltario.play.support.NutsLangConfig;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * The storage-permission check and the file that remembers the last login type.
 */
public class FileUtils {

    /**
     * The file lives in getFilesDir(), the app's private storage, so reading or writing it needs
     * neither storage permission.
     */
    private static final String LAST_LOGIN_FILE = "nuts_last_login";

    /**
     * Shows TipDialog, whose confirm asks for the storage permissions, while either is missing.
     */
    public static void checkPermission(Activity activity) {
        // Missing either permission is enough. The tip is shown again on every call while a
        // permission is still missing.
        if (ContextCompat.checkSelfPermission(activity, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED
                || ContextCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            new TipDialog.Builder(activity).create(NutsLangConfig.getInstance().findMessage("permission_tips")).show();
        }
    }

    public static void write2File(Context context, String content) {
        // Files.write with no options creates the file or truncates it, so each call replaces the
        // earlier content.
        write(new File(context.getFilesDir(), LAST_LOGIN_FILE), content);
    }

    /** The last content written, or "" when there is none. */
    public static String readFile(Context context) {
        File file = new File(context.getFilesDir(), LAST_LOGIN_FILE);
        // A missing file gives "" instead of an exception, but a failed read of an existing file
        // still throws RuntimeException.
        return file.exists() ? read(file) : "";
    }

    static void write(File file, String content) {
        try {
            Files.write(file.toPath(), content.getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            // Wrapped so callers need no checked exception, but a failure still reaches them
            // unchecked.
            throw new RuntimeException(e);
        }
    }

    static String read(File file) {
        try {
            return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }
}
