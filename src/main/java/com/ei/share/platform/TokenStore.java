/*
 * Keeps each account's token and its absolute expiry time in the default SharedPreferences. The
 * token is stored under the account name and the expiry under that name plus a suffix. saveToken
 * turns a duration in seconds into an expiry time, and getExpiryTime reads it back, returning 0
 * when none is stored. clearToken removes both entries and also wipes WebView cookies.
 */
package com.ei.share.platform;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;

public final class TokenStore {
    /**
     * Derives the expiry key, so the account "sina" stores its expiry under
     * "sina_invalidate_time".
     */
    private static final String expiryKey(String accountName) {
        StringBuffer sb = new StringBuffer();
        sb.append(accountName).append("_invalidate_time");
        return sb.toString();
    }

    public static final void saveToken(Context context, String accountName,
            String accountToken, long duration) {
        SharedPreferences sp = PreferenceManager
                .getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = sp.edit();

        editor.putString(accountName, accountToken);

        long now = System.currentTimeMillis();
        // The duration is in seconds: 3600 gives now + 3,600,000 ms. It is multiplied as a long
        // because duration is a long.
        long expiryTime = now + 1000 * duration;
        editor.putLong(expiryKey(accountName), expiryTime);

        // commit writes synchronously, so the values are on disk before the method returns.
        editor.commit();
    }

    public static final long getExpiryTime(Context context, String accountName) {
        SharedPreferences sp = PreferenceManager
                .getDefaultSharedPreferences(context);
        // An account with no stored expiry reads as 0, which any later time comparison treats as
        // already expired.
        return sp.getLong(expiryKey(accountName), 0);
    }

    public static final void clearToken(Context context, String accountName) {
        SharedPreferences sp = PreferenceManager
                .getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = sp.edit();
        editor.remove(accountName);
        editor.remove(expiryKey(accountName));
        editor.commit();

        // The sync manager is created before the cookie manager is used, as older Android versions
        // require.
        CookieSyncManager.createInstance(context);
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.removeSessionCookie();
        // Removes every WebView cookie in the app, not only those of this account, so clearing one
        // platform ends the web login sessions of all of them.
        cookieManager.removeAllCookie();
    }
}
