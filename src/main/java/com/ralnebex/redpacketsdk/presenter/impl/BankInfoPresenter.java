/*
 * Loads bank provinces, cities and branches through a BankCardPresenter model and routes each list
 * to the matching view method, using a tag remembered from the last load call. completeBankInfo
 * sends withdraw card data, and its outcome goes to the view. One callback, onBankInfoSuccess,
 * serves all three lookups, so mEventTag is the only thing that tells them apart.
 */
package com.ralnebex.redpacketsdk.presenter.impl;

import com.ralnebex.redpacketsdk.api.BankCardPresenter;
import com.ralnebex.redpacketsdk.bean.BankInfo;
import com.ralnebex.redpacketsdk.bean.WithdrawInfo;
import com.ralnebex.redpacketsdk.contract.BankInfoContract;
import com.ralnebex.redpacketsdk.presenter.BasePresenter;

import java.util.ArrayList;

public class BankInfoPresenter extends BasePresenter<BankInfoContract.View>
        implements BankCardPresenter.View2, BankInfoContract.Presenter<BankInfoContract.View> {

    private BankCardPresenter mBankInfoModel;
    /**
     * Only one tag is kept, so any list result is routed by whichever load was called last.
     */
    private int mEventTag;

    public BankInfoPresenter(){
        mBankInfoModel = new BankCardPresenter();
        mBankInfoModel.attach(this);
    }

    @Override
    public void loadBankProvince(int tag) {
        mBankInfoModel.loadBankProvinces();
        mEventTag = tag;
    }

    @Override
    public void loadBankCity(String provinceCode, int tag) {
        mBankInfoModel.loadBankCities(provinceCode);
        mEventTag = tag;
    }

    @Override
    public void loadBankBranch(String bankCode, String cityCode, String bankName, int tag) {
        mBankInfoModel.loadBankBranches(cityCode, bankCode, bankName);
        mEventTag = tag;
    }

    @Override
    public void completeBankInfo(WithdrawInfo info) {
        mBankInfoModel.updateCardInfo(info);
    }

    @Override
    public void onBankInfoSuccess(ArrayList<BankInfo> list) {
        // An empty list or the tag 266 produces no view call, and a tag other than 276, 286 or 296
        // is ignored as well.
        if (list.size() > 0 && mEventTag != 266) {
            if (mEventTag == 276) {
                //获取省成功
                mView.showProvinceList(list);
            } else if (mEventTag == 286) {
                //获取市成功
                mView.showCityList(list);
            } else if (mEventTag == 296) {
                //替换公司名称,获取开户支行成功
                String branchName = list.get(0).branchName;
                // Example: a first branch name "AB公司C" has "公司" at index 2, so endIndex is 4. Its
                // length of 5 exceeds 4, so companyName becomes "AB公司" and is stripped from every
                // entry, leaving "C".
                String companyName = "";
                if (branchName.contains("公司")) {
                    int endIndex = branchName.indexOf("公司") + 2;
                    // The prefix comes from the first entry only. If that name lacks "公司" or ends
                    // right after it, nothing is stripped and the view gets an empty company name.
                    if (branchName.length() > endIndex) {
                        companyName = branchName.substring(0, endIndex);
                        for (int i = 0; i < list.size(); i++) {
                            list.get(i).branchName = list.get(i).branchName
                                    .replace(companyName, "");
                        }
                    }
                }
                mView.showBankBranchList(list, companyName);
            }
        }
    }

    @Override
    public void onBankInfoError(String errorCode, String errorMsg) {
        mView.onBankInfoError(errorCode, errorMsg);
    }

    @Override
    public void onCompleteSuccess() {
        mView.completeAndRefresh();
    }

    @Override
    public void onCompleteError(String errorCode, String errorMsg) {
        mView.onCompleteError(errorCode, errorMsg);
    }

    @Override
    public void detach(boolean isDestroy) {
        super.detach(isDestroy);
        mBankInfoModel.detach();

    }
}
