/*
 * Presenter that lists the user's bound cards and removes a card by id. Each request gets a new
 * helper and its own callback. A success is cast to the type expected for that request, and both
 * successes and errors reach the view only while one is attached.
 */
package com.ralnebex.redpacketsdk.api;

import com.ralnebex.redpacketsdk.RPValueCallback;
import com.ralnebex.redpacketsdk.bean.BankInfo;
import com.ralnebex.redpacketsdk.presenter2.BasePresenter2;
import com.ralnebex.redpacketsdk.settings.CardListHelper;
import com.ralnebex.redpacketsdk.settings.WithdrawHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class CardListPresenter2 extends BasePresenter2<CardListPresenter2.View2> {


    public interface View2 {

        void onCardListSuccess(ArrayList<BankInfo> bankInfoList);

        void onCardListError(String errorCode, String error);

        void onRemoveCardSuccess(String str);

        void onRemoveCardError(String errorCode, String error);
    }


    /**
     * Request with no parameters; the response arrives as an ArrayList of BankInfo through
     * CardListCallback.
     */
    public void loadCardList() {
        CardListHelper helper = new CardListHelper();
        helper.setCallback(new CardListCallback());
        helper.execute("https://rp.service.example/api/hongbao/payment/cards");
    }


    /**
     * Reuses WithdrawHelper to post the CardId field; the success string from the server goes to
     * the view unchanged.
     */
    public void removeCard(String cardId) {
        WithdrawHelper request = new WithdrawHelper();
        request.setCallback(new RemoveCardCallback());
        Map<String, String> map = new HashMap<>();
        map.put("CardId", cardId);
        request.executeWithParams("https://rp.service.example/api/hongbao/payment/remove-card", map);
    }

    private class CardListCallback implements RPValueCallback {

        @Override
        public void onSuccess(Object object) {
            // Unchecked cast of the raw callback value; it runs before the detach check, so a
            // wrong type fails here even after detach.
            handleCardListSuccess((ArrayList<BankInfo>) object);
        }

        @Override
        public void onError(String errorCode, String error) {
            if (isDetached()) {
                return;
            }
            view.onCardListError(errorCode, error);
        }
    }

    private void handleCardListSuccess(ArrayList<BankInfo> list) {
        if (isDetached()) {
            return;
        }
        view.onCardListSuccess(list);
    }

    private class RemoveCardCallback implements RPValueCallback {
        @Override
        public void onSuccess(Object object) {
            // The cast assumes a String result, which is then passed to onRemoveCardSuccess as it
            // is.
            handleRemoveCardSuccess((String) object);
        }

        @Override
        public void onError(String errorCode, String error) {
            if (isDetached()) {
                return;
            }
            view.onRemoveCardError(errorCode, error);
        }
    }

    private void handleRemoveCardSuccess(String data) {
        if (isDetached()) {
            return;
        }
        view.onRemoveCardSuccess(data);
    }


}
