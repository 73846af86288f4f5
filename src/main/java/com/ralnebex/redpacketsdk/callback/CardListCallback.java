/*
 * Receives the bank card list from MyBankCardPresenter unchanged, or its error code and message.
 */
package com.ralnebex.redpacketsdk.callback;

import com.ralnebex.redpacketsdk.bean.BankInfo;

import java.util.ArrayList;

public interface CardListCallback {
    void showBankCardList(ArrayList<BankInfo> bankList);

    void onCardListError(String code, String message);
}
