package com.weltario.play.utils;

import android.content.Context;

import java.io.File;
import java.util.UUID;

/**
 * One random id per install, kept in the app's files (the guest login's id).
 */
public class Installations {

    public static synchronized String id(Context context) {
        File file = new File(context.getFilesDir(), "INSTALLATION");
        if (!file.exists()) {
            FileUtils.write(file, UUID.randomUUID().toString());
        }
        return FileUtils.read(file);
    }
}
