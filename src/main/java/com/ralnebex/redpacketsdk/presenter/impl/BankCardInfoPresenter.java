/*
 * Loads bank provinces, cities and branches through one model and routes each returned list to the
 * matching view method by a tag remembered from the last load call. All three load methods write
 * the shared mEventTag, so a result is routed by whichever tag was set most recently.
 */
package com.ralnebex.redpacketsdk.presenter.impl;

import android.content.Context;

import com.ralnebex.redpacketsdk.RPValueCallback;
import com.ralnebex.redpacketsdk.a.BankCardInfoModel;
import com.ralnebex.redpacketsdk.a.a.BankCardInfoModelImpl;
import com.ralnebex.redpacketsdk.bean.BankInfo;
import com.ralnebex.redpacketsdk.callback.BankInfoCallback;

import java.util.ArrayList;

public class BankCardInfoPresenter implements RPValueCallback<ArrayList<BankInfo>> {

    private BankCardInfoModel mBankCardInfoModel;
    private BankInfoCallback mCallback;
    /**
     * Holds 276, 286 or 296 to choose province, city or branch display; 266 and any other value
     * show nothing.
     */
    private int mEventTag;

    public BankCardInfoPresenter(Context context, BankInfoCallback callback) {
        this.mCallback = callback;
        this.mBankCardInfoModel = new BankCardInfoModelImpl(context, this);
    }

    public void loadBankProvince(int eventTag) {
        mBankCardInfoModel.loadProvinces();
        this.mEventTag = eventTag;
    }


    public void loadBankCity(String bankProvince, int eventTag) {
        mBankCardInfoModel.loadCities(bankProvince);
        this.mEventTag = eventTag;
    }

    public void loadBankBranch(String bankName, String bankProvince, String bankCity, int eventTag) {
        mBankCardInfoModel.loadBranches(bankName, bankProvince, bankCity);
        this.mEventTag = eventTag;
    }

    @Override
    public void onSuccess(ArrayList<BankInfo> list) {
        // An empty list or tag 266 produces no view call at all, not even an error.
        if (list.size() > 0 && mEventTag != 266) {
            if (mEventTag == 276) {
                mCallback.showProvinceList(list);

            } else if (mEventTag == 286) {
                mCallback.showCityList(list);

            } else if (mEventTag == 296) {
                String branchName = list.get(0).branchName;
                String company = "";
                // Example: 'X银行有限公司朝阳支行' has 公司 at index 5, so companyEnd is 7, company becomes
                // 'X银行有限公司', and that text is removed from every branch name, leaving '朝阳支行'. Only
                // the first entry decides the company; a name ending right at 公司 leaves company
                // empty and names unchanged.
                if (branchName.contains("公司")) {
                    int companyEnd = branchName.indexOf("公司") + 2;
                    if (branchName.length() > companyEnd) {
                        company = branchName.substring(0, companyEnd);
                    }
                    for (int i = 0; i < list.size(); i++) {
                        list.get(i).branchName = list.get(i).branchName.replace(company, "");
                    }
                }
                mCallback.showBankBranchList(list, company);
            }
        }
    }

    @Override
    public void onError(String code, String message) {
        mCallback.onBankInfoError(code, message);
    }
}
