/*
 * Builds the province list for bank selection from a JSON array, one BankInfo per element in
 * order, adding a suffix to each name. A null or empty array, or any element missing pname or pno,
 * ends in deliverError instead of a list.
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
 * 获取银行所在省份列表
 */
public class BankProvinceHelper extends ArrayCallback<ArrayList<BankInfo>> {

    @Override
    protected void onArrayLoaded(JSONArray response) {

        if (response != null && response.length() > 0) {
            DebugLog.d("BankProvince", response.toString());
            ArrayList<BankInfo> list = new ArrayList<BankInfo>();
            try {
                int len = response.length();
                if (len > 0){
                    for (int i = 0; i < len; i++) {
                        BankInfo bankInfo = new BankInfo();                           //模型类
                        JSONObject object = response.getJSONObject(i);
                        if (!TextUtils.isEmpty(object.getString("pname"))) {
                            String provinceName = object.getString("pname");
                            // The four names 北京, 天津, 上海 and 重庆 get "市" and every other name gets
                            // "省", so "浙江" becomes "浙江省" while "上海" becomes "上海市". The comparison
                            // is an exact string match.
                            if (provinceName.equals("北京")||provinceName.equals("天津")||provinceName.equals("上海")||provinceName.equals("重庆")){
                                bankInfo.province = provinceName+"市";
                            }else {
                                bankInfo.province = object.getString("pname")+"省";
                            }
                        }
                        // An empty pno leaves provinceNo unset, but the entry is still added, so
                        // callers may see entries with missing fields.
                        if (!TextUtils.isEmpty(object.getString("pno"))) {
                            bankInfo.provinceNo = object.getString("pno");
                        }
                        list.add(bankInfo);
                    }
                    deliverSuccess(list);
                }else {
                    deliverError("error", "province list length is zero");
                }
            } catch (JSONException e) {
                e.printStackTrace();
                deliverError("exception error", "json parse error ");
            }
        } else {
            deliverError("Response error msg: ", "response is null!");
        }
    }
}
