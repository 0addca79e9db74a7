/*
 * Describes platform id 3 as a singleton SharePlatform with no mention support. It is the only
 * platform here that limits the image aspect ratio to a bounded open range. Its callback URL is
 * inherited from the base class.
 */
package com.ei.share.platform;

import android.content.Context;

import com.ei.hdrphoto.R;
import com.ei.share.entity.FriendInfo;

import java.util.Map;

public final class RenrenPlatform extends SharePlatform {
    private static RenrenPlatform instance = null;

    private RenrenPlatform(Context c) {
        super(c);
    }

    /**
     * Lazily created singleton; later calls ignore their context argument.
     */
    public synchronized static SharePlatform getInstance(Context context) {
        if (instance == null) {
            instance = new RenrenPlatform(context);
        }

        return instance;
    }

    @Override
    public int getId() {
        return 3;
    }

    @Override
    public String getName() {
        return "renren";
    }

    @Override
    public String getLabel() {
        return context.getString(R.string.renren);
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
        // Both ends are excluded: 0.5 and 2.9 pass, while 3.0 and 0.33333334 (the float nearest
        // one third) fail, as do 0 and negatives.
        if (value > 0.33333334f && value < 3.0f) {
            return true;
        }
        return false;
    }

    @Override
    public String getMentionText() {
        return "";
    }
}
