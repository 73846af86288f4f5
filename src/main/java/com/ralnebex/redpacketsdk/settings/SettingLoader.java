/*
 * Handles the response to a settings request. On success code "0000" it copies greetings, image
 * URLs, amount limits, the password hash flag and other values from "data" into
 * RPPreferenceManager. It then records the current time as the settings timestamp and reports
 * success with an empty array. Every other outcome goes to deliverError instead: a null or empty
 * response, another code, a null data field, or a missing required key. It runs as the success
 * step of the ObjectCallback path, so a callback must be set before the request is executed for
 * any result to be heard.
 */
package com.ralnebex.redpacketsdk.settings;

import com.ralnebex.redpacketsdk.network.ObjectCallback;
import com.ralnebex.redpacketsdk.utils.DebugLog;
import com.ralnebex.redpacketsdk.utils.RPPreferenceManager;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SettingLoader extends ObjectCallback<String[]> {

    @Override
    protected void onObjectLoaded(JSONObject response) {
        if (response != null) {
            DebugLog.log("RPSettingHelper", response.toString());
            try {
                String code = "";
                String msg = "";
                // An empty object leaves code and msg as empty strings, so the error carries two
                // empty values.
                if (response.length() > 0) {
                    code = response.getString("code");
                    msg = response.getString("message");
                    if (code.equals("0000")) {
                        // isNull is true both for a missing "data" key and for an explicit JSON
                        // null.
                        if (!response.isNull("data")) {
                            JSONObject data = response.getJSONObject("data");
                            JSONArray defaults = data.getJSONArray("Greetings");
                            // Greetings are saved before the required fields below are read. A
                            // later missing key therefore still leaves the new greetings stored
                            // while the caller gets a parse error.
                            RPPreferenceManager.getInstance().setGreetings(defaults.toString());
                            if (data.has("ConstGreetings")) {
                                JSONArray consts = data.getJSONArray("ConstGreetings");
                                RPPreferenceManager.getInstance().setRandomGreeting(consts.toString());
                            }
                            // From here through IsSetPasswordSha256, the get methods throw
                            // JSONException on a missing key, which stops the method before any of
                            // the values below are saved. Only the "1x" variant of each image is
                            // used.
                            JSONObject imageOpen = data.getJSONObject("HbImageOpen");
                            String openUrl = imageOpen.getString("1x");
                            JSONObject bgImage = data.getJSONObject("HbImageView");
                            String bgUrl = bgImage.getString("1x");
                            String oneLimit = data.getString("SingleHbQuota");
                            String minLimit = data.getString("MinMoney");
                            String ownerName = data.getString("OwnerName");
                            // Only the value 1 turns the flag on; 0 or 2, for example, give false.
                            boolean isSHA256 = data.getInt("IsSetPasswordSha256") == 1;
                            // The opt reads never throw. A missing key yields "" for the strings
                            // and 0 for MaxCountForGroup, and those defaults are stored as they
                            // are.
                            String minWithdrawMoney = data.optString("WithdrawMinMoney");
                            String maxWithdrawMoney = data.optString("WithdrawMaxMoney");
                            String minTransferMoney = data.optString("TransMinMoney");
                            String maxTransferMoney = data.optString("TransMaxMoney");
                            String jdMaxChargeMoney = data.optString("JdSingleRechargeMax");
                            String insuranceDes = data.optString("InsuranceDes");
                            int maxPacketCount = data.optInt("MaxCountForGroup");
                            RPPreferenceManager.getInstance().setOpenUrl(openUrl);
                            RPPreferenceManager.getInstance().setBgUrl(bgUrl);
                            RPPreferenceManager.getInstance().setLimit(oneLimit);
                            RPPreferenceManager.getInstance().setSHA256(isSHA256);
                            RPPreferenceManager.getInstance().setOwnerName(ownerName);
                            RPPreferenceManager.getInstance().setMinLimit(minLimit);
                            // The stored value is the time these settings were saved, in epoch
                            // milliseconds.
                            RPPreferenceManager.getInstance().setSettingExpiresTime(System.currentTimeMillis());
                            RPPreferenceManager.getInstance().setMinWithdrawMoney(minWithdrawMoney);
                            RPPreferenceManager.getInstance().setMaxWithdrawMoney(maxWithdrawMoney);
                            RPPreferenceManager.getInstance().setJDMaxChargeMoney(jdMaxChargeMoney);
                            RPPreferenceManager.getInstance().setMaxPacketCount(maxPacketCount);
                            RPPreferenceManager.getInstance().setMinTransferMoney(minTransferMoney);
                            RPPreferenceManager.getInstance().setMaxTransferMoney(maxTransferMoney);
                            RPPreferenceManager.getInstance().setInsuranceDes(insuranceDes);
                            // The empty array only signals success; the settings themselves are
                            // read back from RPPreferenceManager.
                            deliverSuccess(new String[]{});
                        } else {
                            deliverError(code, "data is null!");
                        }
                    } else {
                        deliverError(code, msg);
                    }
                } else {
                    deliverError(code, msg);
                }
            } catch (JSONException e) {
                e.printStackTrace();
                // A wrong type or missing key anywhere above ends here, with fixed text in place
                // of the server's code.
                deliverError("Response error msg: ", "json parse error");
            }
        } else {
            deliverError("Response error msg: ", "response is null!");
        }
    }
}
