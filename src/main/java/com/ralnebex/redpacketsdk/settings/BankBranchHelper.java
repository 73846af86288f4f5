/*
 * Builds the branch list for a bank from a JSON array, one BankInfo per element, kept in array
 * order. A null or empty array yields the error message saying no outlets were found for the city
 * and suggesting the higher-level city branch instead.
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
 * 获取银行支行列表
 */
public class BankBranchHelper extends ArrayCallback<ArrayList<BankInfo>> {

    @Override
    protected void onArrayLoaded(JSONArray response) {

        if (response != null && response.length() > 0) {
            DebugLog.d("BankBranchHelper", response.toString());
            ArrayList<BankInfo> list = new ArrayList<BankInfo>();
            try {
                int len = response.length();
                if (len > 0){
                    for (int i = 0; i < len; i++) {
                        BankInfo bankInfo = new BankInfo();                           //模型类
                        JSONObject object = response.getJSONObject(i);
                        // An element with an empty sbname is still added, but with no branch name
                        // or code set. When sbname is present, a missing sbno throws, and the
                        // whole list is dropped for the parse error.
                        if (!TextUtils.isEmpty(object.getString("sbname"))) {
                            bankInfo.branchName = object.getString("sbname");
                            bankInfo.branchCode = object.getString("sbno");
                        }
                        list.add(bankInfo);
                    }
                    deliverSuccess(list);
                }else {
                    deliverError("error", "没有查询到该城市的营业网点，建议您选择上一级城市分行营业部。");
                }
            } catch (JSONException e) {
                e.printStackTrace();
                deliverError("exception error", "json parse error");
            }
        } else {
            deliverError("error", "没有查询到该城市的营业网点，建议您选择上一级城市分行营业部。");
        }
    }
}
