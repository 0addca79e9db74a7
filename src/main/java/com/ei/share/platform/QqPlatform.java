/*
 * Describes the QQ platform id as a singleton SharePlatform that supports mentions written as "@"
 * plus the friend's account. getMentionText builds that text from the selected friends held in the
 * base class. getMentionsLength predicts the same length for any given map, which lets a caller
 * count mention characters against a text limit before the text is built.
 */
package com.ei.share.platform;

import android.content.Context;

import com.ei.hdrphoto.R;
import com.ei.share.entity.FriendInfo;

import java.util.Map;
import java.util.Set;

public final class QqPlatform extends SharePlatform {
    private static QqPlatform instance = null;

    private QqPlatform(Context c) {
        super(c);
    }

    /**
     * Unlike the other platform factories this one returns the concrete QqPlatform type; later
     * calls ignore their context argument.
     */
    public synchronized static QqPlatform getInstance(Context context) {
        if (instance == null) {
            instance = new QqPlatform(context);
        }

        return instance;
    }

    @Override
    public int getId() {
        return SharePlatform.QQ;
    }

    @Override
    public String getName() {
        return "qq";
    }

    @Override
    public String getLabel() {
        return context.getString(R.string.qq);
    }

    @Override
    public int getMentionLength(FriendInfo f) {
        // One character for the "@" prefix plus the account, so the account "abc" gives 4. A null
        // account throws.
        return f.getAccount().length() + 1;
    }

    @Override
    public int getMentionsLength(Map<String, FriendInfo> friendsList) {
        // A null or empty map gives 0, and null values are skipped. For example, the accounts "ab"
        // and "xyz" give 3 + 4 = 7.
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

        // Mentions are joined with no separator, in HashMap iteration order rather than the order
        // friends were added. For example, "ab" and "xyz" give "@ab@xyz", which is 7 characters
        // long, matching getMentionsLength.
        for (String key : friends.keySet()) {
            FriendInfo fi = friends.get(key);
            sb.append("@").append(fi.getAccount());
        }

        return sb.toString();
    }
}
