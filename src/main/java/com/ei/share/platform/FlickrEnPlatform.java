/*
 * Describes platform id 7 as a singleton SharePlatform with a fixed callback URL and no mention
 * support. Both mention lengths are 0 and the mention text is empty.
 */
package com.ei.share.platform;

import android.content.Context;

import com.ei.hdrphoto.R;
import com.ei.share.entity.FriendInfo;

import java.util.Map;

public final class FlickrEnPlatform extends SharePlatform {

    private static FlickrEnPlatform instance = null;

    private FlickrEnPlatform(Context c) {
        super(c);
    }

    /**
     * Lazily created singleton; later calls ignore their context argument.
     */
    public synchronized static SharePlatform getInstance(Context context) {
        if (instance == null) {
            instance = new FlickrEnPlatform(context);
        }

        return instance;
    }

    @Override
    public int getId() {
        return 7;
    }

    @Override
    public String getName() {
        return "flickren";
    }

    @Override
    public String getLabel() {
        return context.getString(R.string.flickrcn);
    }

    @Override
    public String getCallbackUrl() {
        // A fixed string replaces the base class's API URL plus "callback".
        return "http://api.share-en.example/index.php/androidencallback";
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
        // Every value except exactly 0 counts as valid, including negative ratios and NaN.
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
