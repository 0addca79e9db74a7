/*
 * Describes the TWITTER platform id as a singleton SharePlatform. Its callback is the native API
 * URL plus "androidencallback". It reports that it supports mentions, yet its mention lengths are
 * 0 and its mention text is empty, so mentions add no characters.
 */
package com.ei.share.platform;

import android.content.Context;

import com.ei.hdrphoto.R;
import com.ei.share.EIShare;
import com.ei.share.entity.FriendInfo;

import java.util.Map;

public final class TwitterPlatform extends SharePlatform {

    private static TwitterPlatform instance = null;

    private TwitterPlatform(Context c) {
        super(c);
    }

    /**
     * Lazily created singleton; later calls ignore their context argument.
     */
    public synchronized static SharePlatform getInstance(Context context) {
        if (instance == null) {
            instance = new TwitterPlatform(context);
        }

        return instance;
    }

    @Override
    public int getId() {
        return SharePlatform.TWITTER;
    }

    @Override
    public String getName() {
        return "twitter";
    }

    @Override
    public String getLabel() {
        return context.getString(R.string.twitter);
    }

    @Override
    public String getCallbackUrl() {
        // Overrides the base suffix: the API URL for this id plus "androidencallback".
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
        return true;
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
