/*
 * Builds the running app's store web page address by appending the context's package name to
 * PLAY_STORE_WEB_URL.
 */
package net.galnoren.android.util;

import android.content.Context;

public final class AndroidUtils {

    public static final String PLAY_STORE_WEB_URL = "https://play.google.com/store/apps/details?id=";

    private AndroidUtils() {
    }

    /**
     * ストアのウェブページ
     */
    public static String getPlayStoreWebUrl(Context context) {
        return PLAY_STORE_WEB_URL + context.getPackageName();
    }

} // end of class
