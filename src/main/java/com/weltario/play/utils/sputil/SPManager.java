/*
 * Wraps one private SharedPreferences file for plain ints and strings, Java-serialised beans and
 * keystore-sealed secrets. Beans go through ObjectOutputStream and Base64 before putString.
 * Secrets are sealed with AES-GCM and stored as "iv:ciphertext", each part Base64. The AES key
 * lives in the Android Keystore under one fixed alias and is made on first use. Every write uses
 * apply(), so it reaches disk asynchronously while reads see it at once.
 */
package com.weltario.play.utils.sputil;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyProperties;
import android.util.Base64;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;
import javax.crypto.spec.GCMParameterSpec;

/**
 * The SDK's preferences; beans are stored Java-serialised, as Base64 text.
 */
public class SPManager {

    private static final String SECRET_KEY_ALIAS = "nuts_sdk_secret";

    private final SharedPreferences preferences;

    /**
     * Protected so that subclasses can open another file name; the application context is used, so
     * the instance does not hold on to an activity.
     */
    protected SPManager(Context context, String name) {
        preferences = context.getApplicationContext().getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    public static SPManager getInstance(Context context) {
        // A new wrapper is made on each call, but every one reads and writes the same "nuts_sdk"
        // file.
        return new SPManager(context, "nuts_sdk");
    }

    public void putInt(String key, int value) {
        preferences.edit().putInt(key, value).apply();
    }

    public int getInt(String key, int defaultValue) {
        return preferences.getInt(key, defaultValue);
    }

    public void putString(String key, String value) {
        preferences.edit().putString(key, value).apply();
    }

    /**
     * Returns "" for a missing key, which getSecret relies on when it splits the stored text.
     */
    public String getString(String key) {
        return getString(key, "");
    }

    public String getString(String key, String defaultValue) {
        return preferences.getString(key, defaultValue);
    }

    public void putBean(String key, Serializable bean) {
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            try (ObjectOutputStream out = new ObjectOutputStream(bytes)) {
                out.writeObject(bean);
            }
            // NO_WRAP keeps the Base64 on one line, matching the decode flag in getBean.
            putString(key, Base64.encodeToString(bytes.toByteArray(), Base64.NO_WRAP));
        } catch (Exception e) {
            // A bean that cannot be serialised, for example one holding a non-serializable field,
            // surfaces as an unchecked exception.
            throw new RuntimeException(e);
        }
    }

    /** The stored bean, or null when there is none or it cannot be read. */
    public Object getBean(String key) {
        // A null default tells a missing key apart from a stored empty string.
        String text = getString(key, null);
        if (text == null) {
            return null;
        }
        try (ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(Base64.decode(text, Base64.NO_WRAP)))) {
            return in.readObject();
        } catch (Exception e) {
            // Corrupt Base64, a class that cannot be found or any other read error only logs and
            // gives null.
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Stores text such as a password sealed with AES-GCM under a key that the Android Keystore
     * holds, so that it never lies in the preferences as plain text. Where the keystore cannot
     * give a key (before Android 6), nothing is kept.
     */
    public void putSecret(String key, String value) {
        try {
            // The Keystore's KeyGenParameterSpec exists from API 23 (M); on older systems control
            // skips straight to the removal below.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
                // In encrypt mode without parameters the cipher makes a fresh IV, read back below
                // with getIV so decryption can reuse it.
                cipher.init(Cipher.ENCRYPT_MODE, secretKey());
                byte[] sealed = cipher.doFinal(value.getBytes(StandardCharsets.UTF_8));
                // Base64 never contains ':', so the separator splits the stored text into exactly
                // two parts.
                putString(key, Base64.encodeToString(cipher.getIV(), Base64.NO_WRAP) + ":" + Base64.encodeToString(sealed, Base64.NO_WRAP));
                return;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Runs before Android 6 and after any failure, so an older sealed value is dropped instead
        // of being left behind.
        preferences.edit().remove(key).apply();
    }

    /** The text that putSecret stored, or "" when there is none or it cannot be opened. */
    public String getSecret(String key) {
        // A missing key gives "", which splits into one part and returns "" without touching the
        // keystore.
        String[] parts = getString(key).split(":");
        if (parts.length != 2 || Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return "";
        }
        try {
            Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
            // The IV stored before the ':' is supplied with a 128-bit tag length; a changed or
            // truncated value fails the tag check, and the catch below returns "".
            cipher.init(Cipher.DECRYPT_MODE, secretKey(), new GCMParameterSpec(128, Base64.decode(parts[0], Base64.NO_WRAP)));
            return new String(cipher.doFinal(Base64.decode(parts[1], Base64.NO_WRAP)), StandardCharsets.UTF_8);
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * Loads the keystore each time and reuses the alias if present; otherwise it generates an AES
     * key limited to GCM with no padding, the only mode the two secret methods use.
     */
    private static SecretKey secretKey() throws Exception {
        KeyStore keyStore = KeyStore.getInstance("AndroidKeyStore");
        keyStore.load(null);
        if (keyStore.containsAlias(SECRET_KEY_ALIAS)) {
            return (SecretKey) keyStore.getKey(SECRET_KEY_ALIAS, null);
        }
        KeyGenerator generator = KeyGenerator.getInstance(KeyProperties.KEY_ALGORITHM_AES, "AndroidKeyStore");
        generator.init(new KeyGenParameterSpec.Builder(SECRET_KEY_ALIAS, KeyProperties.PURPOSE_ENCRYPT | KeyProperties.PURPOSE_DECRYPT)
                .setBlockModes(KeyProperties.BLOCK_MODE_GCM)
                .setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_NONE)
                .build());
        return generator.generateKey();
    }
}
