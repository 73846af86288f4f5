/*
 * Stores the SDK's settings, including the token, device id, amount limits, greetings and the
 * error-log counters, in one private SharedPreferences file, and each setter commits
 * synchronously. The preferences and editor are static and are set by the first init call, and
 * getInstance throws until init has run. Getters return fixed defaults when a key is absent.
 * clearCache wipes everything except the device id and auth method.
 */
package com.ralnebex.redpacketsdk.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.ralnebex.redpacketsdk.bean.RedPacketInfo;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RPPreferenceManager {
    private static RPPreferenceManager instance;

    /**
     * Data is stored under these string values, not under the field names. For example,
     * logEntryCountKey is saved as "SHARED_KEY_FILE_LENGTH", and changing any value orphans data
     * already saved under the old one.
     */
    private static String rpTokenKey = "SHARED_KEY_LM_TOKEN";
    private static String openUrlKey = "SHARED_KEY_OPEN_URL";
    private static String bgUrlKey = "SHARED_KEY_BG_URL";
    private static String deviceIdKey = "SHARED_KEY_DEVICE_ID";
    private static String limitKey = "SHARED_KEY_MONEY_LIMIT";
    private static String minLimitKey = "SHARED_KEY_MONEY_MIN_LIMIT";
    private static String createFileTimeKey = "SHARED_KEY_FILE_TIME";
    private static String logEntryCountKey = "SHARED_KEY_FILE_LENGTH";
    private static String appUserIdKey = "SHARED_KEY_APP_USER_ID";
    private static String recentPayTypeKey = "SHARED_KEY_RECENT_PAY_TYPE";
    private static String tokenExpiresTimeKey = "SHARED_KEY_TOKEN_EXPIRES_TIME";
    private static String sha256Key = "SHARED_KEY_IS_SHA_256";
    private static String greetingKey = "SHARED_KEY_GREETING";
    private static String randomGreetingKey = "SHARED_KEY_RANDOM_GREETING";
    private static String ownerNameKey = "SHARED_KEY_OWNER_NAME";
    private static String settingExpiresTimeKey = "SHARED_KEY_SETTING_EXPIRES_TIME";
    private static String minWithdrawMoneyKey = "SHARED_KEY_MIN_WITHDRAW_MONEY";
    private static String maxWithdrawMoneyKey = "SHARED_KEY_MAX_WITHDRAW_MONEY";
    private static String jdChargeMaxMoneyKey = "SHARED_KEY_JD_CHARGE_MAX_MONEY";
    private static String maxGroupPacketCountKey = "SHARED_KEY_MAX_GROUP_PACKET_COUNT";
    private static String authMethodKey = "SHARED_KEY_AUTH_METHOD";
    private static String minTransferMoneyKey = "SHARED_KEY_MIN_TRANSFER_MONEY";
    private static String maxTransferMoneyKey = "SHARED_KEY_MAX_TRANSFER_MONEY";
    private static String insuranceDesKey = "SHARED_KEY_INSURANCE_DES";

    private static SharedPreferences preferences;
    /**
     * Every setter reuses this one editor, and each put is followed by commit.
     */
    private static SharedPreferences.Editor editor;

    public static final String PREFERENCE_NAME = "tokeninfo";

    private RPPreferenceManager(Context cxt) {
        preferences = cxt.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
        editor = preferences.edit();
    }

    /**
     * Only the first call's context is used; later calls are ignored.
     */
    public static synchronized void init(Context context) {
        if (instance == null) {
            instance = new RPPreferenceManager(context);
        }
    }

    public static synchronized RPPreferenceManager getInstance() {
        if (instance == null) {
            throw new RuntimeException("please init first!");
        }
        return instance;
    }

    public void setRPToken(String rpToken) {
        editor.putString(rpTokenKey, rpToken);
        // commit writes to disk before returning, so setters block the calling thread, and a later
        // getter sees the new value at once.
        editor.commit();
    }

    public String getRPToken() {
        return preferences.getString(rpTokenKey, null);
    }

    public void setOpenUrl(String openUrl) {
        editor.putString(openUrlKey, openUrl);
        editor.commit();
    }

    public String getOpenUrl() {
        return preferences.getString(openUrlKey, null);
    }

    public void setBgUrl(String bgUrl) {
        editor.putString(bgUrlKey, bgUrl);
        editor.commit();
    }

    public String getBgUrl() {
        return preferences.getString(bgUrlKey, null);
    }

    public void setDeviceId(String deviceId) {
        editor.putString(deviceIdKey, deviceId);
        editor.commit();
    }

    public String getDeviceId() {
        return preferences.getString(deviceIdKey, null);
    }

    public void setLimit(String limit) {
        editor.putString(limitKey, limit);
        editor.commit();
    }

    public String getLimit() {
        // Money amounts are kept as strings. With nothing stored, this returns "100".
        return preferences.getString(limitKey, "100");
    }

    public void setCreateFileTime(long createFileTime) {
        editor.putLong(createFileTimeKey, createFileTime);
        editor.commit();
    }

    public long getCreateFileTime() {
        // The current-time default applies only while the key is absent, which makes
        // FileUtil.getDifferenceTime see little elapsed time. After FileUtil.deleteFile stores 0,
        // 0 is returned instead.
        return preferences.getLong(createFileTimeKey, System.currentTimeMillis());
    }

    public void setLogEntryCount(int logEntryCount) {
        editor.putInt(logEntryCountKey, logEntryCount);
        editor.commit();
    }

    public int getLogEntryCount() {
        return preferences.getInt(logEntryCountKey, 0);
    }

    public void setAppUserId(String appUserId) {
        editor.putString(appUserIdKey, appUserId);
        editor.commit();
    }

    public String getAppUserId() {
        return preferences.getString(appUserIdKey, null);
    }

    public void setRecentPayType(int payType) {
        editor.putInt(recentPayTypeKey, payType);
        editor.commit();
    }

    public int getRecentPayType() {
        // -1 means no pay type has been recorded.
        return preferences.getInt(recentPayTypeKey, -1);
    }

    public void setTokenExpiresTime(long expiresIn) {
        editor.putLong(tokenExpiresTimeKey, expiresIn);
        editor.commit();
    }

    public long getTokenExpiresTime() {
        // -1 marks that no expiry time is stored; getSettingExpiresTime uses the same marker.
        return preferences.getLong(tokenExpiresTimeKey, -1L);
    }

    public void setSHA256(boolean isSHA256) {
        editor.putBoolean(sha256Key, isSHA256);
        editor.commit();
    }

    public boolean getSHA256() {
        return preferences.getBoolean(sha256Key, false);
    }

    public void setGreetings(String greetings) {
        editor.putString(greetingKey, greetings);
        editor.commit();
    }

    /**
     * Parses the stored JSON array of strings. Empty storage, or text that is not a JSON array,
     * yields an empty array. A failure partway through leaves the later slots null.
     */
    public String[] getGreetings() {
        String[] greetings = {};
        String greetingsJson = preferences.getString(greetingKey, "");
        if (!TextUtils.isEmpty(greetingsJson)) {
            try {
                JSONArray jsonArray = new JSONArray(greetingsJson);
                int length = jsonArray.length();
                greetings = new String[length];
                for (int i = 0; i < length; i++) {
                    greetings[i] = jsonArray.getString(i);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return greetings;
    }

    public void setOwnerName(String ownerName) {
        editor.putString(ownerNameKey, ownerName);
        editor.commit();
    }

    public String getOwnerName() {
        return preferences.getString(ownerNameKey, null);
    }

    public void setMinLimit(String minLimit) {
        editor.putString(minLimitKey, minLimit);
        editor.commit();
    }

    public String getMinLimit() {
        return preferences.getString(minLimitKey, "0.01");
    }

    public void setSettingExpiresTime(long expiresTime) {
        editor.putLong(settingExpiresTimeKey, expiresTime);
        editor.commit();
    }

    public long getSettingExpiresTime() {
        return preferences.getLong(settingExpiresTimeKey, -1L);
    }

    public void setMaxWithdrawMoney(String maxWithdrawMoney) {
        editor.putString(maxWithdrawMoneyKey, maxWithdrawMoney);
        editor.commit();
    }

    public String getMaxWithdrawMoney() {
        return preferences.getString(maxWithdrawMoneyKey, "5000");
    }

    public void setMinWithdrawMoney(String minWithdrawMoney) {
        editor.putString(minWithdrawMoneyKey, minWithdrawMoney);
        editor.commit();
    }

    public String getMinWithdrawMoney() {
        return preferences.getString(minWithdrawMoneyKey, "0.01");
    }

    public void setJDMaxChargeMoney(String max) {
        editor.putString(jdChargeMaxMoneyKey, max);
        editor.commit();
    }

    public String getJDMaxChargeMoney() {
        return preferences.getString(jdChargeMaxMoneyKey, "200");
    }

    public void setMaxPacketCount(int count) {
        editor.putInt(maxGroupPacketCountKey, count);
        editor.commit();
    }

    public int getMaxPacketCount() {
        // With nothing stored, the group packet count limit defaults to 100.
        return preferences.getInt(maxGroupPacketCountKey, 100);
    }

    public void setAuthMethod(String authMethod) {
        editor.putString(authMethodKey, authMethod);
        editor.commit();
    }

    public String getAuthMethod() {
        return preferences.getString(authMethodKey, "AUTH_METHOD_EASEMOB");
    }

    public void setMinTransferMoney(String minMoney) {
        editor.putString(minTransferMoneyKey, minMoney);
        editor.commit();
    }

    public String getMinTransferMoney() {
        return preferences.getString(minTransferMoneyKey, "0.01");
    }

    public void setMaxTransferMoney(String maxMoney) {
        editor.putString(maxTransferMoneyKey, maxMoney);
        editor.commit();
    }

    public String getMaxTransferMoney() {
        return preferences.getString(maxTransferMoneyKey, "200");
    }

    public void setInsuranceDes(String des) {
        editor.putString(insuranceDesKey, des);
        editor.commit();
    }

    public String getInsuranceDes() {
        return preferences.getString(insuranceDesKey, "");
    }

    public void clearCache(){
        String deviceId = getDeviceId();
        String authMethod = getAuthMethod();
        // Clears everything through a fresh editor, then writes back the two saved values.
        // getAuthMethod substitutes its default, so the auth method key ends up stored even if it
        // was never set.
        preferences.edit().clear().commit();
        setDeviceId(deviceId);
        setAuthMethod(authMethod);
    }

    public void setRandomGreeting(String greetings) {
        editor.putString(randomGreetingKey, greetings);
        editor.commit();
    }

    public ArrayList<RedPacketInfo> getRandomGreeting() {
        String greetingsJson = preferences.getString(randomGreetingKey, "");
        ArrayList<RedPacketInfo> arrayList = new ArrayList<>();
        if (!TextUtils.isEmpty(greetingsJson)) {
            try {
                JSONArray jsonArray = new JSONArray(greetingsJson);
                if (jsonArray != null && jsonArray.length() > 0) {
                    for (int i = 0; i < jsonArray.length(); i++) {
                        // An element that is not an object throws here, and the entries parsed
                        // before it are kept.
                        JSONObject jsonObject = jsonArray.getJSONObject(i);
                        RedPacketInfo rpInfo = new RedPacketInfo();
                        // A missing or non-numeric "Amount" gives NaN, stored as "NaN", while 5
                        // gives "5.0". A missing "Greeting" gives an empty string.
                        rpInfo.redPacketAmount = Double.toString(jsonObject.optDouble("Amount"));
                        rpInfo.redPacketGreeting = jsonObject.optString("Greeting");
                        arrayList.add(rpInfo);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return arrayList;
    }
}
