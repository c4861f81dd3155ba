package com.seltetor.experience.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.seltetor.experience.BuildConfig;
import com.torrerix.lib.core.service.ServiceDataProvider;

import syrolin.rest.response.config.ResponseFindConfig;

/**
 * Checks whether the installed version is still supported. The lowest supported version code
 * and the store URL are remote settings of the backend; when the installed version code is
 * below the supported one, the listener gets the store URL on the main thread.
 */
public class ForceUpdateChecker {

    /**
     * The remote settings: the lowest supported version code and the app's store page.
     */
    public static final String KEY_REQUIRED_VERSION = "app.version.required";
    public static final String KEY_STORE_URL = "app.version.store_url";

    private Context context;
    private OnUpdateNeededListener onUpdateNeededListener;

    public interface OnUpdateNeededListener {
        void onUpdateNeeded(String updateUrl);
    }

    public static ForceUpdateChecker with(Context context) {
        return new ForceUpdateChecker(context);
    }

    private ForceUpdateChecker(Context context) {
        this.context = context;
    }

    public ForceUpdateChecker onUpdateNeeded(OnUpdateNeededListener onUpdateNeededListener) {
        this.onUpdateNeededListener = onUpdateNeededListener;
        return this;
    }

    /**
     * Reads the settings off the main thread. Missing or unreadable settings need no update.
     */
    public void check() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                ServiceDataProvider serviceDataProvider = new ServiceDataProvider(BuildConfig.API_ENDPOINT, context);
                String requiredVersion = findConfigValue(serviceDataProvider, KEY_REQUIRED_VERSION);
                if (requiredVersion != null && requiredVersion.trim().matches("\\d+")
                        && BuildConfig.VERSION_CODE < Integer.parseInt(requiredVersion.trim())) {
                    final String updateUrl = findConfigValue(serviceDataProvider, KEY_STORE_URL);
                    if (updateUrl != null && onUpdateNeededListener != null) {
                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                            @Override
                            public void run() {
                                onUpdateNeededListener.onUpdateNeeded(updateUrl);
                            }
                        });
                    }
                }
            }
        }).start();
    }

    private static String findConfigValue(ServiceDataProvider serviceDataProvider, String name) {
        ResponseFindConfig response = serviceDataProvider.findConfig(name);
        if (response != null && response.isOk() && response.getConfig() != null) {
            return response.getConfig().getConfigValue();
        }
        return null;
    }
}
