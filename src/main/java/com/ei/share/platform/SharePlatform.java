/*
 * Base class for the sharing platforms, plus a factory that maps each integer id to a subclass
 * singleton. The shared logic keys per-platform token storage by getName, sends getId and
 * getAppKey with every EIShare call, and holds the set of friends selected for mentions. A cached
 * token is read through getCachedToken, which clears it once it is within five minutes of expiry,
 * so isLoggedIn, fetchFriends, followOfficial and sharePhoto can all log a platform out as a side
 * effect. Subclasses supply the identity, labels, mention formatting and ratio rules.
 */
package com.ei.share.platform;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import com.ei.hdrphoto.db.RecentFriendTable;
import com.ei.hdrphoto.db.helper.ContentHelper;
import com.ei.share.EIShare;
import com.ei.share.entity.AlbumPhotoInfo;
import com.ei.share.entity.BaseResult;
import com.ei.share.entity.FriendInfo;
import com.ei.share.entity.UploadPhotoResult;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class SharePlatform {
    /**
     * These ids are sent to the native layer as the platform number and select the subclass in
     * getPlatform.
     */
    public final static int SINA = 0;
    public final static int QQ = 1;
    public final static int QQZONE = 2;
    public final static int RENREN = 3;
    public final static int FLICKRCN = 4;
    public final static int FACEBOOK = 5;
    public final static int TWITTER = 6;
    public final static int FlickrEn = 7;

    /**
     * Lists all eight ids, in a different order from their numeric values.
     */
    public final static int[] PLATFORM_IDS = new int[] { FACEBOOK, TWITTER,
            FLICKRCN, FlickrEn, RENREN, QQ, SINA, QQZONE };

    /**
     * Returns the subclass singleton for the id, or null for an id that matches no case, such as 8
     * or -1.
     */
    public static final SharePlatform getPlatform(Context context, int platformId) {
        SharePlatform result = null;

        switch (platformId) {
        case SINA:
            result = SinaPlatform.getInstance(context);
            break;
        case QQ:
            result = QqPlatform.getInstance(context);
            break;
        case QQZONE:
            result = QzonePlatform.getInstance(context);
            break;
        case RENREN:
            result = RenrenPlatform.getInstance(context);
            break;
        case FLICKRCN:
            result = FlickrCnPlatform.getInstance(context);
            break;
        case FlickrEn:
            result = FlickrEnPlatform.getInstance(context);
            break;
        case FACEBOOK:
            result = FacebookPlatform.getInstance(context);
            break;
        case TWITTER:
            result = TwitterPlatform.getInstance(context);
            break;
        default:
            break;
        }

        return result;
    }

    protected Context context = null;
    /**
     * Friends selected for mentions, keyed by string; subclasses read it in getMentionText, and
     * getFriends hands out this same map.
     */
    protected HashMap<String, FriendInfo> friends = new HashMap<String, FriendInfo>();

    /**
     * Keeps only the application context, so the long-lived singletons do not hold on to the
     * caller's Context.
     */
    protected SharePlatform(Context c) {
        context = c.getApplicationContext();
    }

    public final String getLoginUrl() {
        return EIShare.getInstance(context).requestLoginUrl(getId(),
                getAppKey());
    }

    /**
     * A token is treated as expired five minutes before its stored expiry. For example, an expiry
     * 4 minutes from now clears the token and returns null. A missing expiry reads as 0 and is
     * always treated as expired.
     */
    private String getCachedToken() {
        String result;

        long expiryTime = TokenStore.getExpiryTime(context, getName());
        long now = System.currentTimeMillis();
        long pad = 5 * 60 * 1000;

        if (expiryTime <= now + pad) {
            // Clearing here also deletes this platform's recent-friend rows and the WebView
            // cookies, not just the cached token.
            clearToken();
            result = null;
        } else {
            SharedPreferences sp = PreferenceManager
                    .getDefaultSharedPreferences(context);
            result = sp.getString(getName(), null);
        }

        return result;
    }

    public abstract int getId();

    /**
     * expiresIn is in seconds; TokenStore multiplies it by 1000.
     */
    public final void saveToken(String token, long expiresIn) {
        TokenStore.saveToken(context, getName(), token, expiresIn);
    }

    public final void clearToken() {
        TokenStore.clearToken(context, getName());

        // Removes the recent-friend rows whose platform column equals this platform's name.
        ContentHelper.delete(context, context.getContentResolver(),
                RecentFriendTable.CONTENT_URI, "platform=?",
                new String[] { getName() });
    }

    public final boolean isLoggedIn() {
        // May clear a token that is close to expiry as a side effect of the check.
        boolean result = !TextUtils.isEmpty(getCachedToken());
        return result;
    }

    public abstract String getName();

    public abstract String getLabel();

    public final List<FriendInfo> fetchFriends(String keyword) {
        // Always requests page 1; if the token has expired, null is passed as the token.
        List<FriendInfo> friends = EIShare.getInstance(context)
                .requestFriends(getId(), 1, keyword, getCachedToken(),
                        getAppKey());
        return friends;
    }

    public final void clearFriends() {
        friends.clear();
    }

    public final HashMap<String, FriendInfo> getFriends() {
        return friends;
    }

    /**
     * Copies into the existing map, so references obtained from getFriends stay valid. Passing
     * that same map clears it first, which leaves it empty.
     */
    public final void setFriends(HashMap<String, FriendInfo> friends) {
        this.friends.clear();
        this.friends.putAll(friends);
    }

    public static int getLimit() {
        return 100;
    }

    public final BaseResult followOfficial() {
        BaseResult r = EIShare.getInstance(context).requestFollowOfficial(
                getId(), getAppKey(), getCachedToken());
        return r;
    }

    public abstract int getMentionLength(FriendInfo f);

    public abstract int getMentionsLength(Map<String, FriendInfo> friendsList);

    /**
     * Length of the text that getMentionText builds from the currently selected friends.
     */
    public final int getMentionTextLength() {
        return getMentionText().length();
    }

    public abstract boolean supportsMentions();

    public abstract String getAppKey();

    public abstract boolean isValidRatio(float value);

    public final UploadPhotoResult uploadPhoto(String filePath) {
        // An empty or null path returns null without calling the native layer.
        if (TextUtils.isEmpty(filePath)) {
            return null;
        }

        return EIShare.getInstance(context).requestUploadPhoto(getId(),
                filePath, getAppKey());
    }

    public final AlbumPhotoInfo sharePhoto(String title, String desp,
            String linkUrl, String content, String picfile, double latitude,
            double longitude, String latitudeStr, String longitudeStr) {

        EIShare share = EIShare.getInstance(context);

        // The three flags are fixed: friend-list spelling on, search and follow off. The cached
        // token goes in as the access token.
        AlbumPhotoInfo sharePhotoResult = share.requestShare(getId(),
                latitudeStr, longitudeStr, content, picfile, title, desp,
                linkUrl, String.valueOf(longitude), String.valueOf(latitude),
                true, false, false, getCachedToken(), getAppKey());

        return sharePhotoResult;
    }

    public abstract String getMentionText();

    /**
     * Default callback: the native API URL for this id plus "callback". Some subclasses override
     * it with another suffix or a fixed URL.
     */
    public String getCallbackUrl() {
        return EIShare.getInstance(context).getApiUrl(this.getId())
                + "callback";
    }
}
