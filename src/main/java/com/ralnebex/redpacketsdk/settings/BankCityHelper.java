/*
 * Builds the list of cities for bank selection from a JSON array, one BankInfo per element in
 * order, and delivers it. A null or empty array gives an error instead.
 */
package com.ralnebex.redpacketsdk.settings;

import android.text.TextUtils;

import com.ralnebex.redpacketsdk.bean.BankInfo;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.ralnebex.redpacketsdk.network.ArrayCallback;
import com.ralnebex.redpacketsdk.utils.DebugLog;

/*
 * 获取银行所在城市列表
 */
public class BankCityHelper extends ArrayCallback<ArrayList<BankInfo>> {

    @Override
    protected void onArrayLoaded(JSONArray response) {

        if (response != null && response.length() > 0) {
            DebugLog.d("BankCity", response.toString());
            ArrayList<BankInfo> list = new ArrayList<BankInfo>();
            try {
                int len = response.length();
                if (len > 0) {
                    for (int i = 0; i < len; i++) {
                        BankInfo bankInfo = new BankInfo();                           //模型类
                        JSONObject object = response.getJSONObject(i);
                        // getString throws when cname or cno is missing, which ends in the parse
                        // error. An empty name or number only leaves that field unset, and the
                        // entry is still added.
                        if (!TextUtils.isEmpty(object.getString("cname"))) {
                            // The city suffix is appended, so "杭州" becomes "杭州市".
                            bankInfo.city = object.getString("cname")+"市";
                        }
                        if (!TextUtils.isEmpty(object.getString("cno"))) {
                            bankInfo.cityNo = object.getString("cno");
                        }
                        list.add(bankInfo);
                    }
                    deliverSuccess(list);
                } else {
                    deliverError("error", "city list length is zero");
                }
            } catch (JSONException e) {
                // A single bad element discards the whole list, since deliverSuccess runs only
                // after the loop completes, so no partial list is delivered.
                e.printStackTrace();
                deliverError("exception error", "json parse error");
            }
        } else {
            deliverError("Response error msg: ", "response is null!");
        }
    }
}
