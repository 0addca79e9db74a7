/*
 * Describes platform id 4 as a singleton SharePlatform. Unlike the default in SharePlatform, its
 * callback is a fixed URL and does not come from the native API URL. Mentions are unsupported:
 * mention lengths are 0 and the mention text is empty.
 */
package com.ei.share.platform;

import android.content.Context;

import com.ei.hdrphoto.R;
import com.ei.share.entity.FriendInfo;

import java.util.Map;

public final class FlickrCnPlatform extends SharePlatform {
    private static FlickrCnPlatform instance = null;

    private FlickrCnPlatform(Context c) {
        super(c);
    }

    /**
     * Lazily created singleton; later calls ignore their context argument.
     */
    public synchronized static SharePlatform getInstance(Context context) {
        if (instance == null) {
            instance = new FlickrCnPlatform(context);
        }

        return instance;
    }

    @Override
    public int getId() {
        return 4;
    }

    @Override
    public String getName() {
        return "flickrcn";
    }

    @Override
    public String getLabel() {
        return context.getString(R.string.flickrcn);
    }

    @Override
    public String getCallbackUrl() {
        // Fixed string, so the native API URL for this id plays no part in the callback.
        return "http://api.share-cn.example/index.php/callback";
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
        // Only an exact 0 is rejected; negative ratios and NaN pass.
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
