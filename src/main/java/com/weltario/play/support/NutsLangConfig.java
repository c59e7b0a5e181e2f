package com.weltario.play.support;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.weltario.play.managers.SDKManager;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

/**
 * The SDK's texts, one JSON file per language in assets/nuts_lang (en_us.json at least). The
 * language is NutsSDKConfig.getLanguage(); a language without a file uses English.
 */
public class NutsLangConfig {

    private static final String DEFAULT_LANGUAGE = "en_us";

    private static volatile NutsLangConfig INSTANCE;

    private String loadedLanguage;
    private Map<String, String> messages = new HashMap<>();

    public static NutsLangConfig getInstance() {
        if (INSTANCE == null) {
            synchronized (NutsLangConfig.class) {
                if (INSTANCE == null) {
                    INSTANCE = new NutsLangConfig();
                }
            }
        }
        return INSTANCE;
    }

    /**
     * The text for key in the current language; a key without a text comes back as it is.
     */
    public synchronized String findMessage(String key) {
        String language = NutsSDKConfig.getLanguage().toLowerCase();
        if (!language.equals(loadedLanguage)) {
            Context context = SDKManager.getInstance().getActivity();
            if (context == null) {
                return key;
            }
            Map<String, String> loaded = load(context, language);
            messages = loaded != null ? loaded : load(context, DEFAULT_LANGUAGE);
            loadedLanguage = language;
        }
        String message = messages == null ? null : messages.get(key);
        return message == null ? key : message;
    }

    private static Map<String, String> load(Context context, String language) {
        try (InputStream in = context.getAssets().open("nuts_lang/" + language + ".json")) {
            return new Gson().fromJson(new InputStreamReader(in, StandardCharsets.UTF_8),
                    new TypeToken<Map<String, String>>() {
                    }.getType());
        } catch (Exception e) {
            return null;
        }
    }
}
