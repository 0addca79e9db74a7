/*
 * Describes the SINA platform id as a singleton SharePlatform that supports mentions written as
 * "@" plus the friend's nickname. The mention text is built from the base class's selected
 * friends. getMentionsLength predicts the length of the same text for any given map, so mention
 * characters can be counted before the text is built.
 */
package com.ei.share.platform;

import android.content.Context;

import com.ei.hdrphoto.R;
import com.ei.share.entity.FriendInfo;

import java.util.Map;
import java.util.Set;

public final class SinaPlatform extends SharePlatform {

    private static SinaPlatform instance = null;

    private SinaPlatform(Context c) {
        super(c);
    }

    /**
     * Lazily created singleton; later calls ignore their context argument.
     */
    public synchronized static SharePlatform getInstance(Context context) {
        if (instance == null) {
            instance = new SinaPlatform(context);
        }

        return instance;
    }

    @Override
    public int getId() {
        return SharePlatform.SINA;
    }

    @Override
    public String getName() {
        return "sina";
    }

    @Override
    public String getLabel() {
        return context.getString(R.string.sina);
    }

    @Override
    public int getMentionLength(FriendInfo f) {
        // One character for "@" plus the nickname, so "Li" gives 3. A null nickname throws.
        return f.getNickName().length() + 1;
    }

    @Override
    public int getMentionsLength(Map<String, FriendInfo> friendsList) {

        // A null or empty map gives 0, and null values are skipped. For example, the nicknames
        // "Li" and "Wang" give 3 + 5 = 8.
        int result = 0;

        if (friendsList != null && !friendsList.isEmpty()) {
            Set<String> set = friendsList.keySet();
            for (String key : set) {
                FriendInfo friend = friendsList.get(key);
                if (friend != null) {
                    int length = getMentionLength(friend);
                    result += length;
                }
            }
        }

        return result;
    }

    @Override
    public boolean supportsMentions() {
        return true;
    }

    @Override
    public String getAppKey() {
        return "YOUR_APP_KEY";
    }

    @Override
    public boolean isValidRatio(float value) {
        // Only an exact 0 is rejected.
        if (value != 0)
            return true;
        return false;
    }

    @Override
    public String getMentionText() {
        StringBuilder sb = new StringBuilder();

        // Nicknames are concatenated with no separator, in HashMap iteration order. For example,
        // "Li" and "Wang" give "@Li@Wang", 8 characters, which matches getMentionsLength.
        for (String key : friends.keySet()) {
            FriendInfo fi = friends.get(key);
            sb.append("@").append(fi.getNickName());
        }

        return sb.toString();
    }

}
