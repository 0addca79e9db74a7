/*
 * Describes the QQZONE platform id as a singleton SharePlatform with no mention support. Mention
 * lengths are 0 and the mention text is empty. The callback URL comes from the base class: the API
 * URL plus "callback".
 */
package com.ei.share.platform;

import android.content.Context;

import com.ei.hdrphoto.R;
import com.ei.share.entity.FriendInfo;

import java.util.Map;

public final class QzonePlatform extends SharePlatform {

    private static QzonePlatform instance = null;

    private QzonePlatform(Context c) {
        super(c);
    }

    /**
     * Lazily created singleton; later calls ignore their context argument.
     */
    public synchronized static SharePlatform getInstance(Context context) {
        if (instance == null) {
            instance = new QzonePlatform(context);
        }

        return instance;
    }

    @Override
    public int getId() {
        return SharePlatform.QQZONE;
    }

    @Override
    public String getName() {
        return "qzone";
    }

    @Override
    public String getLabel() {
        return context.getString(R.string.qzone);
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
        return "YOUR_APP_KEY";
    }

    @Override
    public boolean isValidRatio(float value) {
        // Every ratio other than exactly 0 is accepted.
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
