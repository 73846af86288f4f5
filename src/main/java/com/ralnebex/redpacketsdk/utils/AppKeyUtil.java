/*
 * Reads the app key from the manifest meta-data and splits it at its last '#' into an organisation
 * part and an app part. It also creates a device id once and saves it through RPPreferenceManager,
 * which must be initialised before initDeviceId runs. One lazily created instance serves all
 * callers.
 */
package com.ralnebex.redpacketsdk.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import java.util.UUID;

public class AppKeyUtil {
    private static AppKeyUtil instance;

    /**
     * The lock is taken only while no instance exists, so later calls return the stored one
     * without synchronising.
     */
    public static AppKeyUtil getInstance() {
        if (null == instance) {
            synchronized (AppKeyUtil.class) {
                if (null == instance) {
                    instance = new AppKeyUtil();
                }
            }
        }

        return instance;
    }

    private AppKeyUtil() {

    }

    /**
     * Returns null, after printing the stack trace, when the package manager cannot find this
     * app's own package.
     */
    private ApplicationInfo getApplicationInfo(Context context) {
        try {
            return context.getPackageManager().getApplicationInfo(context.
                    getPackageName(), PackageManager.GET_META_DATA);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return null;
    }

    private String getMetaDataAppKey(Context context) {
        ApplicationInfo info = getApplicationInfo(context);
        // A null ApplicationInfo becomes a NullPointerException, so getOrgName and getAppName
        // throw in that case rather than return null.
        if (info == null) {
            throw new NullPointerException("ApplicationInfo is null");
        }
        Bundle metaData = info.metaData;
        return metaData.getString("EASEMOB_APPKEY");
    }

    public String getOrgName(Context context) {
        String orgName = getMetaDataAppKey(context);
        if (TextUtils.isEmpty(orgName) || !orgName.contains("#")) {
            return null;
        } else {
            // The split is at the last '#', so a key "a#b#c" gives the org "a#b". An empty key or
            // one without '#' gives null.
            return orgName.substring(0, orgName.lastIndexOf("#"));
        }
    }

    public String getAppName(Context context) {
        String appName = getMetaDataAppKey(context);
        if (TextUtils.isEmpty(appName) || !appName.contains("#")) {
            return null;
        } else {
            // Everything after the last '#' is returned: "a#b#c" gives "c", and "a#" gives an
            // empty string rather than null.
            return appName.substring(appName.lastIndexOf("#") + 1, appName.length());
        }
    }

    public void initDeviceId(Context context) {
        // Runs only while no id is stored, so once saved the id stays the same on later calls and
        // launches.
        if (TextUtils.isEmpty(RPPreferenceManager.getInstance().getDeviceId())) {
            String androidId = Settings.Secure.getString(context.getContentResolver(),
                    Settings.Secure.ANDROID_ID);
            String uniqueId;
            try {
                // ANDROID_ID becomes a name-based UUID, so the same ANDROID_ID always yields the
                // same id. When it equals this fixed value, the telephony device id is hashed
                // instead, and a random UUID is used if that is null.
                if (!"9774d56d682e549c".equals(androidId)) {
                    uniqueId = UUID.nameUUIDFromBytes(androidId.getBytes("utf8")).toString();
                } else {
                    final String deviceId = ((TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE))
                            .getDeviceId();
                    uniqueId = deviceId != null ? UUID.nameUUIDFromBytes(deviceId.getBytes("utf8")).toString()
                            : UUID.randomUUID().toString();
                }
            } catch (Exception e) {
                // Any exception, such as a null ANDROID_ID reaching getBytes, falls back to a
                // random UUID, which is still stored.
                uniqueId = UUID.randomUUID().toString();
            }
            RPPreferenceManager.getInstance().setDeviceId(uniqueId);
        }
    }
}
