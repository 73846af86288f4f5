/*
 * Receives lists from BankCardInfoPresenter: provinces, cities, or branches with their shared
 * company text split out, or an error.
 */
package com.ralnebex.redpacketsdk.callback;

import com.ralnebex.redpacketsdk.bean.BankInfo;

import java.util.ArrayList;

public interface BankInfoCallback {
    void showProvinceList(ArrayList<BankInfo> bankList);

    void showCityList(ArrayList<BankInfo> bankList);

    void showBankBranchList(ArrayList<BankInfo> bankList, String companyInfo);

    void onBankInfoError(String code, String message);
}
