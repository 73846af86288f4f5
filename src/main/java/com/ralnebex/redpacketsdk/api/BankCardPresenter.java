/*
 * Presenter for picking a bank branch and saving a card's branch details. The province, city and
 * branch loads each start a helper request with a new BankListCallback, and all three report to
 * the same onBankInfoSuccess and onBankInfoError view methods. updateCardInfo posts the card id,
 * province, city and branch fields, and reports through onCompleteSuccess or onCompleteError. Each
 * handler checks isDetached before touching the view, so results that arrive after detach are
 * dropped.
 */
package com.ralnebex.redpacketsdk.api;

import com.ralnebex.redpacketsdk.RPValueCallback;
import com.ralnebex.redpacketsdk.bean.BankInfo;
import com.ralnebex.redpacketsdk.bean.WithdrawInfo;
import com.ralnebex.redpacketsdk.presenter2.BasePresenter2;
import com.ralnebex.redpacketsdk.settings.BankBranchHelper;
import com.ralnebex.redpacketsdk.settings.BankCityHelper;
import com.ralnebex.redpacketsdk.settings.BankProvinceHelper;
import com.ralnebex.redpacketsdk.settings.WithdrawHelper;
import com.ralnebex.redpacketsdk.utils.ApiUrls;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class BankCardPresenter extends BasePresenter2<BankCardPresenter.View2> {

    public interface View2 {

        void onBankInfoSuccess(ArrayList<BankInfo> bankInfoList);

        void onBankInfoError(String errorCode, String error);

        void onCompleteSuccess();

        void onCompleteError(String errorCode, String error);
    }


    /**
     * Uses the same view callbacks as the city and branch loads, so a view that starts several
     * loads cannot tell the replies apart by method.
     */
    public void loadBankProvinces() {
        BankProvinceHelper request = new BankProvinceHelper();
        request.setCallback(new BankListCallback());
        request.execute(ApiUrls.getInstance().getBankProvinceUrl());
    }

    /**
     * provinceCode is put into the URL built by ApiUrls; the result is a BankInfo list, the same
     * as the province load.
     */
    public void loadBankCities(String provinceCode) {
        BankCityHelper helper = new BankCityHelper();
        helper.setCallback(new BankListCallback());
        helper.execute(ApiUrls.getInstance().getBankCityUrl(provinceCode));
    }

    /**
     * Only queries the sub-bank list for the city, bank number and bank name; the result comes
     * back as a BankInfo list.
     */
    public void loadBankBranches(String cityCode, String bankNo, String bankName) {
        BankBranchHelper helper = new BankBranchHelper();
        helper.setCallback(new BankListCallback());
        helper.execute(ApiUrls.getInstance().getSubBankUrl(cityCode, bankNo, bankName));
    }

    /**
     * withdrawInfo must not be null; any of its fields that is null goes into the map as a null
     * value.
     */
    public void updateCardInfo(WithdrawInfo withdrawInfo) {
        WithdrawHelper request = new WithdrawHelper();
        request.setCallback(new CompleteCallback());
        Map<String, String> map = new HashMap<>();
        map.put("CardId", withdrawInfo.bankCardId);
        map.put("Province", withdrawInfo.province);
        map.put("City", withdrawInfo.city);
        map.put("BankBranchName", withdrawInfo.branchName);
        map.put("BankBranchCode", withdrawInfo.branchCode);
        request.executeWithParams("https://rp.service.example/api/hongbao/payment/update-card-info", map);
    }

    /**
     * Raw RPValueCallback, so the cast below assumes the helper delivers an ArrayList of BankInfo;
     * any other type fails with ClassCastException.
     */
    public class BankListCallback implements RPValueCallback {

        @Override
        public void onSuccess(Object object) {
            handleBankListSuccess((ArrayList<BankInfo>) object);
        }

        @Override
        public void onError(String errorCode, String error) {
            if (isDetached()) {
                return;
            }
            view.onBankInfoError(errorCode, error);
        }
    }

    public void handleBankListSuccess(ArrayList<BankInfo> list) {
        if (isDetached()) {
            return;
        }
        view.onBankInfoSuccess(list);
    }

    public class CompleteCallback implements RPValueCallback {

        @Override
        public void onSuccess(Object object) {
            // The success string is dropped; the view only learns that the update completed.
            handleCompleteSuccess((String) object);
        }

        @Override
        public void onError(String errorCode, String error) {
            if (isDetached()) {
                return;
            }
            view.onCompleteError(errorCode, error);
        }
    }

    public void handleCompleteSuccess(String str) {
        if (isDetached()) {
            return;
        }
        view.onCompleteSuccess();
    }


}
