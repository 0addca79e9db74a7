/*
 * Describes platform id 5 as a singleton SharePlatform. Mentions are not supported, so both
 * mention lengths are 0 and the mention text is empty. The callback URL is the native API URL for
 * this id followed by "androidencallback".
 */
package com.ei.share.platform;

import android.content.Context;

import com.ei.hdrphoto.R;
import com.ei.share.EIShare;
import com.ei.share.entity.FriendInfo;

import java.util.Map;

public final class FacebookPlatform extends SharePlatform {

    private static FacebookPlatform instance = null;

    private FacebookPlatform(Context c) {
        super(c);
    }

    /**
     * Lazily created singleton; only the first caller's context is passed to the superclass, which
     * keeps that context's application context.
     */
    public synchronized static SharePlatform getInstance(Context context) {
        if (instance == null) {
            instance = new FacebookPlatform(context);
        }

        return instance;
    }

    @Override
    public int getId() {
        return 5;
    }

    @Override
    public String getName() {
        return "facebook";
    }

    @Override
    public String getLabel() {
        return context.getString(R.string.facebook);
    }

    @Override
    public String getCallbackUrl() {
        // Overrides the base suffix "callback": the API URL for id 5 plus "androidencallback".
        return EIShare.getInstance(context).getApiUrl(
                this.getId())
                + "androidencallback";
    }

    @Override
    public int getMentionLength(FriendInfo f) {
        return 0;
    }

    @Override
    public int getMentionsLength(Map<String, FriendInfo> friendsList) {
        return 0;
    }

    @Override
    public boolean supportsMentions() {
        return false;
    }

    @Override
    public String getAppKey() {
        return "YOUR_APP_KEY_EN";
    }

    @Override
    public boolean isValidRatio(float value) {
        // Every ratio other than exactly 0 is accepted, including negative values and NaN.
        if (value != 0) {
            return true;
        }
        return false;
    }

    @Override
    public String getMentionText() {
        return "";
    }
}
