/*
 * Wraps a native networking library behind one process-wide object that talks to the share
 * service. On creation it sets a proxy from the active network and then keeps it current through a
 * ConnectivityReceiver. Each request method forwards its arguments to a native call that returns a
 * JSON string, which processResponse turns into an entity. Where the service needs a user token,
 * the token is pushed into native state with nativeSetCurrentToken just before the request. The
 * platform classes reach all of this through getInstance.
 */
package com.ei.share;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;

import com.ei.hdrphoto.network.ApnType;
import com.ei.hdrphoto.network.ApnUtil;
import com.ei.share.entity.AlbumPhotoInfo;
import com.ei.share.entity.BaseResult;
import com.ei.share.entity.FriendInfo;
import com.ei.share.entity.FriendList;
import com.ei.share.entity.UploadPhotoResult;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;

import java.util.List;
import java.util.Map;

public class EIShare {
    private Context mContext = null;
    /**
     * Last host and port passed to setProxy; an empty host with port 0 means no proxy.
     */
    private String host;
    private int port;
    private BroadcastReceiver receiver;

    private static final String UNIWAP_PROXY_SERVER = "10.0.0.172";
    private static final String CTWAP_PROXY_SERVER = "10.0.0.200";

    /**
     * Lazily created singleton, guarded by the synchronized getInstance.
     */
    private static EIShare mShare = null;

    static {
        // Both libraries load when the class initializes, before any native method can be called,
        // with curl loaded ahead of share.
        System.loadLibrary("curl");
        System.loadLibrary("share");
    }

    /**
     * The proxy is set once before the receiver is registered, so it is right even before any
     * broadcast arrives. The receiver stays registered with the given context until finalize
     * unregisters it.
     */
    private EIShare(Context c) {
        mContext = c;
        try {
            checkProxy(c);

            receiver = new ConnectivityReceiver(this);
            IntentFilter filter = new IntentFilter(
                    ConnectivityManager.CONNECTIVITY_ACTION);
            mContext.registerReceiver(receiver, filter);
        } catch (Exception e) {
            e.printStackTrace();
            mShare = null;
        }
    }

    /**
     * Only the first caller's context is used; later calls return the existing instance and ignore
     * their argument.
     */
    public synchronized static EIShare getInstance(Context context) {
        if (mShare == null) {
            mShare = new EIShare(context);
        }
        return mShare;
    }

    /**
     * No network and Wi-Fi both clear the proxy with an empty host and port 0. Mobile data on an
     * APN not listed here clears it the same way.
     */
    final void checkProxy(Context c) {
        ConnectivityManager connectivityManager = (ConnectivityManager) c
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // Network types other than Wi-Fi and mobile match no branch below and leave the previous
        // proxy in place.
        NetworkInfo netinfo = connectivityManager.getActiveNetworkInfo();
        if (netinfo == null) {
            setProxy("", 0);
        } else if (ConnectivityManager.TYPE_WIFI == netinfo.getType()) {
            setProxy("", 0);
        } else if (netinfo.getType() == ConnectivityManager.TYPE_MOBILE) {
            // carrier WAP APNs go through the carrier's HTTP proxy
            String apn = ApnUtil.getApnType(c);
            // For example, an APN of CMWAP, UNI3GWAP or UNIWAP all select the first proxy server
            // on port 80.
            if (ApnType.CMWAP.equals(apn) || ApnType.UNI3GWAP.equals(apn)
                    || ApnType.UNIWAP.equals(apn)) {
                setProxy(UNIWAP_PROXY_SERVER, 80);
            } else if (ApnType.CTWAP.equals(apn)) {
                setProxy(CTWAP_PROXY_SERVER, 80);
            } else {
                setProxy("", 0);
            }
        }
    }

    /**
     * Unregisters the connectivity receiver when the instance is collected; failures are printed
     * and do not stop super.finalize.
     */
    @Override
    protected void finalize() throws Throwable {
        try {
            mContext.unregisterReceiver(receiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.finalize();
    }

    private native static void nativeSetProxy(String host, int port);

    /**
     * Records the values in this object and then hands them to the native layer, which is where
     * requests actually use them.
     */
    public void setProxy(String host, int port) {
        this.host = host;
        this.port = port;
        nativeSetProxy(host, port);
    }

    private native static String nativeRequestLoginUrl(int sns, String appKey);

    public String requestLoginUrl(int sns, String appKey) {
        return nativeRequestLoginUrl(sns, appKey);
    }

    private native static String nativeRequestUploadPhoto(int sns,
                                                         String appKey, String photo);

    /**
     * The public parameter order (sns, photo, appKey) differs from the native call's order (sns,
     * appKey, photo). Returns null if the response is empty or is not valid JSON.
     */
    public UploadPhotoResult requestUploadPhoto(int sns, String photo,
                                                String appKey) {
        String r = nativeRequestUploadPhoto(sns, appKey, photo);
        return processResponse(r, UploadPhotoResult.class);
    }

    private static native String nativeRequestFriends(int snsPlatform,
                                                      String appKey, int page, String keyword);

    private static native void nativeSetCurrentToken(int snsPlatform,
                                                     String token);

    public List<FriendInfo> requestFriends(int snsPlatform, int page,
                                           String keyword, String token, String appKey) {
        // The token must be set before the request, because the native request call takes no token
        // argument.
        nativeSetCurrentToken(snsPlatform, token);

        String r = nativeRequestFriends(snsPlatform, appKey, page, keyword);
        // Returns null for an empty response, unparseable JSON, or a result whose isSuccess is
        // false; on success the list may still be null or empty.
        if (!TextUtils.isEmpty(r)) {
            FriendList fl = processResponse(r, FriendList.class);
            if (fl != null && fl.isSuccess()) {
                List<FriendInfo> lf = fl.getList();
                if (lf != null && !lf.isEmpty()) {
                    for (int i = 0; i < lf.size(); i++) {
                        FriendInfo friendinfo = lf.get(i);
                        String name = friendinfo.getSpelling();
                        friendinfo.setSpelling(name);
                    }
                }
                return lf;
            }
        }
        return null;
    }

    public BaseResult requestFollowOfficial(int snsPlatform, String appKey,
                                            String token) {
        // As in requestFriends, the token goes into native state before the call that takes no
        // token.
        nativeSetCurrentToken(snsPlatform, token);
        String r = nativeRequestFollow(snsPlatform, appKey);
        return processResponse(r, BaseResult.class);
    }

    private native static String nativeRequestFollow(int snsPlatform,
                                                    String appKey);

    private native static String nativeRequestShare(int platfrom,
                                                    String token, String shareId, String title,
                                                    String desp, String linkUrl, String content,
                                                    String picfile, String appKey, String latitude,
                                                    String longitude, boolean needFriendsListSpelling,
                                                    boolean needSearch, boolean needFollow);

    public AlbumPhotoInfo requestShare(int platfrom, String token,
                                       String shareId, String title, String desp, String linkUrl,
                                       String content, String picfile, String latitude,
                                       String longitude, boolean needFriendsListSpelling,
                                       boolean needSearch, boolean needFollow, String accessToken,
                                       String appKey) {
        // accessToken is the one set as the current native token, while token is sent as a field
        // of the share request itself.
        nativeSetCurrentToken(platfrom, accessToken);
        String r = nativeRequestShare(platfrom, token, shareId, title, desp,
                linkUrl, content, picfile, appKey, latitude, longitude,
                needFriendsListSpelling, needSearch, needFollow);
        return processResponse(r, AlbumPhotoInfo.class);
    }

    @SuppressWarnings("unchecked")
    private <T> T processResponse(String json, Class<T> clazz) {
        Object result = null;
        if (TextUtils.isEmpty(json))
            return (T) result;

        try {
            GsonBuilder gsonBuilder = new GsonBuilder();
            gsonBuilder.serializeNulls();
            Gson gson = gsonBuilder.create();
            if (clazz.equals(Map.class)) {
                // A bare Map.class carries no key and value types, so the type token supplies
                // Map<String, String>.
                result = gson.fromJson(json, new StringMapTypeToken(this).getType());
            } else {
                if (clazz.equals(String.class)) {
                    result = json;
                } else {
                    result = gson.fromJson(json, clazz);
                }
            }
        } catch (JsonSyntaxException e) {
            e.printStackTrace();
        }

        return (T) result;
    }

    private static native String nativeGetApiUrl(int snsPlatform);

    /**
     * Base URL that platform classes extend with a suffix to build their OAuth callback URL.
     */
    public String getApiUrl(int snsPlatform) {
        return nativeGetApiUrl(snsPlatform);
    }
}
