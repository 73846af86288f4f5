/*
 * Process-wide entry point that holds the application context, a lazily built Volley request queue
 * and the callbacks an app registers. initContext must run first: it stores the context and sets
 * up the preference, file and device-id helpers that initRPToken then reads. initRPToken looks at
 * the stored auth method and the cached token, and either reuses that token or fetches a new one.
 * Fetching goes through requestTokenByMethod to the sign flow or to the direct token flow. Each
 * successful fetch saves the token and user id, notifies the caller and then refreshes settings,
 * which report back later through onSettingSuccess.
 */
package com.ralnebex.redpacketsdk;

import android.content.Context;
import android.text.TextUtils;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.ralnebex.redpacketsdk.bean.TokenData;
import com.ralnebex.redpacketsdk.contract.AuthTokenContract;
import com.ralnebex.redpacketsdk.contract.RPTokenContract;
import com.ralnebex.redpacketsdk.contract.SettingContract;
import com.ralnebex.redpacketsdk.presenter.impl.RPAuthTokenPresenter;
import com.ralnebex.redpacketsdk.presenter.impl.RPTokenPresenter;
import com.ralnebex.redpacketsdk.presenter.impl.SettingPresenter;
import com.ralnebex.redpacketsdk.utils.AppKeyUtil;
import com.ralnebex.redpacketsdk.utils.DebugLog;
import com.ralnebex.redpacketsdk.utils.FileUtil;
import com.ralnebex.redpacketsdk.utils.RPPreferenceManager;
import com.ralnebex.redpacketsdk.utils.RequestUtil;

public final class RedPacket {

    private final String TAG = "RedPacket";
    /**
     * Created lazily by getInstance; every caller shares this one object and all of its state.
     */
    private static RedPacket instance;
    private Context context;
    /**
     * Built on first use by getRequestQueue, so it stays null until the first request is added.
     */
    private RequestQueue requestQueue;

    /**
     * The ad packet, group member and Wx pay callbacks are only stored and returned here; nothing
     * in this class calls them.
     */
    private RPADPacketCallback adPacketCallback;
    /**
     * Global listener that only the direct token flow (requestRPToken) notifies, in addition to
     * the per-call callback.
     */
    private RPCallback tokenCallback;
    private RPRefreshSignListener refreshSignListener;
    private RPGroupMemberListener groupMemberListener;

    private RPWxPayCallback wxPayCallback;

    /**
     * Synchronized so that two concurrent first calls cannot create two instances.
     */
    public static synchronized RedPacket getInstance() {
        if (instance == null) {
            instance = new RedPacket();
        }
        return instance;
    }

    /**
     * Needs initContext to have run; otherwise the first request throws a NullPointerException
     * instead of being queued.
     */
    private RequestQueue getRequestQueue() {
        if (requestQueue == null) {
            if (context != null) {
                requestQueue = Volley.newRequestQueue(this.context);
            } else {
                throw new NullPointerException("application context is null");
            }
        }
        return requestQueue;
    }

    public <T> void addToRequestQueue(Request<T> request, String tag) {
        // Requests without a tag all get the same default tag, so cancelling with that tag cancels
        // every one of them.
        request.setTag(TextUtils.isEmpty(tag) ? "VolleyRequestTag" : tag);
        getRequestQueue().add(request);
    }

    public void cancelPendingRequests(Object tag) {
        // If no request was ever queued there is nothing to cancel, and the queue is not created
        // just to cancel.
        if (requestQueue != null) {
            requestQueue.cancelAll(tag);
        }
    }
    /**
     * 根据初始化的方法来进行rptoken的请求
     */
    public void initRPToken( TokenData data, RPTokenCallback callback) {
        // Set by initContext(Context, String); the value chooses both the checks below and which
        // request flow runs.
        String authMethod = RPPreferenceManager.getInstance().getAuthMethod();//初始化的方法
        TokenData ytxTokenData = null;

        DebugLog.log(TAG, "RPToken AuthMethod :" + authMethod);

        // Missing org and app names are filled in from AppKeyUtil, and an empty imToken fails at
        // once with code -999 before any request is sent.
        if (authMethod.equals("AUTH_METHOD_EASEMOB")) {
            if (TextUtils.isEmpty(data.orgName)) {
                data.orgName = AppKeyUtil.getInstance().getOrgName(context);
            }
            if (TextUtils.isEmpty(data.appName)) {
                data.appName = AppKeyUtil.getInstance().getAppName(context);
            }

            if (TextUtils.isEmpty(data.imToken)) {
                callback.onError("-999", "param imToken is empty");
                DebugLog.log(TAG, "param imToken is empty");
                return;
            }

            data.authMethod = "AUTH_METHOD_EASEMOB";

        } else if (authMethod.equals("AUTH_METHOD_YTX")) {
            // The YTX flow ignores the passed data and uses the token data held by RequestUtil
            // instead.
            ytxTokenData = RequestUtil.getInstance().getTokenData();
            ytxTokenData.authMethod = "AUTH_METHOD_YTX";
        }

        if (data != null) {
            DebugLog.log(TAG, "TokenData Params :" + data.toString());
        }
        if (callback == null) {
            throw new IllegalArgumentException("RPTokenCallback is null!");
        }

        // A cached token is reused only when it has not expired and belongs to the same account;
        // in every other case a new one is requested.
        if (!TextUtils.isEmpty(RPPreferenceManager.getInstance().getRPToken())) {
            DebugLog.log(TAG, "RPToken Expired Time Left :" + (RPPreferenceManager.getInstance().getTokenExpiresTime() - System.currentTimeMillis()));
            if (System.currentTimeMillis() > RPPreferenceManager.getInstance().getTokenExpiresTime()) {
                DebugLog.log(TAG, "RPToken Expired , Refresh RPToken");
                requestTokenByMethod(data, callback, ytxTokenData, authMethod);
            } else {
                DebugLog.log(TAG, "Checking Account Status...");
                boolean changed = false;
                // The cached id is compared with what a successful fetch stores: appUserId for
                // AUTH_METHOD_EASEMOB and AUTH_METHOD_SIGN, and userName for AUTH_METHOD_YTX.
                if (authMethod.equals("AUTH_METHOD_EASEMOB") || authMethod.equals("AUTH_METHOD_SIGN")) {
                    if (data != null) {
                        changed = !data.appUserId.equals(RPPreferenceManager.getInstance().getAppUserId());
                    }
                } else if (authMethod.equals("AUTH_METHOD_YTX")) {
                    if (ytxTokenData != null) {
                        changed = !ytxTokenData.userName.equals(RPPreferenceManager.getInstance().getAppUserId());
                    }
                }
                DebugLog.log(TAG, "Account Status :" + (changed ? "Account is Changed" : "Account is not Changed"));
                if (changed) {
                    DebugLog.log(TAG, "Account is Changed , Request RPToken From Server");
                    // Cached data for the previous account is cleared before the new account's
                    // token is requested.
                    RPPreferenceManager.getInstance().clearCache();
                    requestTokenByMethod(data, callback, ytxTokenData, authMethod);
                } else {
                    DebugLog.log(TAG, "Use Local RPToken :" + RPPreferenceManager.getInstance().getRPToken());
                    // Example: if the stored setting time was three hours ago, diff is 10,800,000
                    // ms, which is above the 7,200,000 ms limit, so settings are refreshed in the
                    // background.
                    long diff = System.currentTimeMillis() - RPPreferenceManager.getInstance().getSettingExpiresTime();
                    if (diff > 2 * 60 * 60 * 1000) {
                        DebugLog.log(TAG, "Setting Expired ,Update Setting");
                        updateSetting(callback);
                    }
                    // Fires at once with the cached token; if settings are being refreshed,
                    // onSettingSuccess comes later and only when that refresh succeeds.
                    callback.onTokenSuccess();
                }
            }
        } else {
            DebugLog.log(TAG, "RPToken Not Exist , Request From Server");
            requestTokenByMethod(data, callback, ytxTokenData, authMethod);
        }
    }

    /**
     * Sends each auth method to its flow; any other value starts no request, and no callback ever
     * fires.
     */
    private void requestTokenByMethod(final TokenData data, final RPTokenCallback callback, TokenData ytxTokenData, String authMethod) {
        if (authMethod.equals("AUTH_METHOD_SIGN")) {
            refreshSign(callback);
        } else if (authMethod.equals("AUTH_METHOD_EASEMOB")) {
            requestRPToken( data, callback);
        } else if (authMethod.equals("AUTH_METHOD_YTX")) {
            requestRPToken( ytxTokenData, callback);
        }
    }

    /**
     * The app's listener must supply signed token data; if no listener is registered this throws
     * rather than reporting through the callback.
     */
    private void refreshSign(final RPTokenCallback callback) {
        if (refreshSignListener != null) {
            refreshSignListener.onRefreshSign( new RPValueCallback<TokenData>() {
                @Override
                public void onSuccess(TokenData tokenData) {
                    DebugLog.log(TAG, "Refresh Sign Success TokenData : " + tokenData.toString());
                    tokenData.autoRegister = "1";
                    requestAuthToken( tokenData,callback);
                }

                @Override
                public void onError(String errorCode, String error) {
                    // The code passed on is the fixed text "Refresh Sign Error" rather than the
                    // listener's own code.
                    callback.onError("Refresh Sign Error", error);
                    DebugLog.log(TAG, "Refresh Sign Error :" + error);
                }
            });
        } else {

            throw new IllegalArgumentException("RPRefreshSignListener is null!");
        }


    }

    private void requestAuthToken(final TokenData data, final RPTokenCallback callback) {
        RPAuthTokenPresenter presenter = new RPAuthTokenPresenter();
        presenter.attach(new AuthTokenContract.View() {
            @Override
            public void onAuthTokenSuccess(String authToken) {
                DebugLog.log(TAG, "Request RPToken Success :" + authToken);
                // Token and user id are saved before the caller is notified, so the next
                // initRPToken can reuse them; unlike the direct flow, this one does not notify the
                // global RPCallback.
                RPPreferenceManager.getInstance().setRPToken(authToken);
                RPPreferenceManager.getInstance().setAppUserId(data.appUserId);
                callback.onTokenSuccess();
                updateSetting(callback);
            }

            @Override
            public void onAuthTokenError(String errorCode, String error) {
                callback.onError(errorCode, error);
                DebugLog.log(TAG, "Request RPToken Error :" + error);
            }
        });
        presenter.initAuthToken(data);
    }

    private void requestRPToken(final TokenData data, final RPTokenCallback callback) {
        RPTokenPresenter presenter = new RPTokenPresenter();
        presenter.attach(new RPTokenContract.View() {
            @Override
            public void onTokenSuccess(String rpToken) {
                DebugLog.log(TAG, "Request RPToken Success :" + rpToken);
                RPPreferenceManager.getInstance().setRPToken(rpToken);

                // Stores the same identifier that initRPToken compares later, so an unchanged
                // account takes the cached path on the next call.
                if (data.authMethod.equals("AUTH_METHOD_EASEMOB")) {
                    RPPreferenceManager.getInstance().setAppUserId(data.appUserId);
                } else if (data.authMethod.equals("AUTH_METHOD_YTX")) {
                    RPPreferenceManager.getInstance().setAppUserId(data.userName);
                }

                // The per-call callback is notified first, then the global one, and settings load
                // only after both.
                callback.onTokenSuccess();
                if (tokenCallback != null) {
                    tokenCallback.onSuccess();
                }
                updateSetting(callback);
            }

            @Override
            public void onTokenError(String errorCode, String error) {
                DebugLog.log(TAG, "Request RPToken Error :" + error);
                callback.onError(errorCode, error);
                if (tokenCallback != null) {
                    tokenCallback.onError(errorCode, error);
                }
            }
        });
        presenter.initRPToken( data);
    }

    /**
     * Each call uses a new presenter; errors are only logged, so the caller gets onSettingSuccess
     * on success and no call at all on failure.
     */
    private void updateSetting(final RPTokenCallback callback) {
        SettingPresenter presenter = new SettingPresenter();
        presenter.attach(new SettingContract.View() {
            @Override
            public void onSettingSuccess() {
                callback.onSettingSuccess();
            }

            @Override
            public void onSettingError(String errorCode, String error) {
                DebugLog.log(TAG, "init setting error :" + error);
            }
        });
        presenter.initSetting();
    }

    public void setDebugMode(boolean debug) {
        // Sets a static field on DebugLog, so the setting is shared across the whole process.
        DebugLog.enabled = debug;
    }

    /**
     * @param authMethod
     *            选择初始化的方法，有三个参数可以选择
     *            “AUTH_METHOD_SIGN”表示以sign签名的方法来进行初始化
     *            “AUTH_METHOD_EASEMOB”表示以环信的方式来进行初始化redpacket
     *            “AUTH_METHOD_YTX”表示以云通讯的方式来进行初始化redpacket
     */
    public synchronized void initContext(Context context, String authMethod) {
        // The context overload runs first, so the preference manager is set up before the auth
        // method is stored in it.
        initContext(context);
        RPPreferenceManager.getInstance().setAuthMethod(authMethod);
    }

    public synchronized void initContext(Context context) {
        // Keeping the application context rather than the one passed in ties the singleton's
        // lifetime to the app instead of to an activity.
        this.context = context.getApplicationContext();
        RPPreferenceManager.init(this.context);
        FileUtil.init(this.context);
        AppKeyUtil.getInstance().initDeviceId(this.context);
    }

    public void setRefreshSignListener(RPRefreshSignListener refreshSignListener) {
        this.refreshSignListener = refreshSignListener;
    }

    public void setRPADPacketCallback(RPADPacketCallback rpadPacketCallback) {
        this.adPacketCallback = rpadPacketCallback;
    }

    public RPADPacketCallback getRPADPacketCallback() {
        return adPacketCallback;
    }

    public RPGroupMemberListener getRPGroupMemberListener() {
        return groupMemberListener;
    }

    public void setRPGroupMemberListener(RPGroupMemberListener rpGroupMemberListener) {
        this.groupMemberListener = rpGroupMemberListener;
    }

    public void setRPTokenCallback(RPCallback rpTokenCallback) {
        this.tokenCallback = rpTokenCallback;
    }

    public void setWxPayCallback(RPWxPayCallback wxPayCallback) {
        this.wxPayCallback = wxPayCallback;
    }

    public RPWxPayCallback getWxPayCallback() {
        return wxPayCallback;
    }

}
