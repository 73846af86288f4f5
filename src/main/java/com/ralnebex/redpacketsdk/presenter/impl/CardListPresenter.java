/*
 * Forwards card list loading and card removal to a CardListPresenter2 model and relays each result
 * to the view. List data passes through unchanged, and errors pass on their code and message. The
 * model is attached in the constructor and detached in detach.
 */
package com.ralnebex.redpacketsdk.presenter.impl;

import com.ralnebex.redpacketsdk.api.CardListPresenter2;
import com.ralnebex.redpacketsdk.bean.BankInfo;
import com.ralnebex.redpacketsdk.contract.CardListContract;
import com.ralnebex.redpacketsdk.presenter.BasePresenter;

import java.util.ArrayList;

public class CardListPresenter extends BasePresenter<CardListContract.View>
        implements CardListPresenter2.View2, CardListContract.Presenter<CardListContract.View> {

    private CardListPresenter2 mCardListModel;

    public CardListPresenter(){
        mCardListModel = new CardListPresenter2();
        mCardListModel.attach(this);
    }

    @Override
    public void getCardList() {
        mCardListModel.loadCardList();
    }

    @Override
    public void removeCard(String cardId) {
        mCardListModel.removeCard(cardId);
    }

    @Override
    public void onCardListSuccess(ArrayList<BankInfo> list) {
        mView.showCardList(list);
    }

    @Override
    public void onCardListError(String errorCode, String errorMsg) {
        mView.showCardListError(errorCode, errorMsg);
    }

    @Override
    public void onRemoveCardSuccess(String billRef) {
        // The bill reference from the removal is dropped, and the view is only told that removal
        // succeeded.
        mView.removeCardSuccess();
    }

    @Override
    public void onRemoveCardError(String errorCode, String errorMsg) {
        mView.removeCardError(errorCode, errorMsg);
    }

    @Override
    public void detach(boolean isDestroy) {
        super.detach(isDestroy);
        mCardListModel.detach();
    }
}
