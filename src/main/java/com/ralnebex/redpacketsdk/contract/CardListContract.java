package com.ralnebex.redpacketsdk.contract;

import com.ralnebex.redpacketsdk.bean.BankInfo;
import com.ralnebex.redpacketsdk.presenter.IBasePresenter;

import java.util.ArrayList;

/**
 * Card list and unbinding contract. A card is removed by its card id.
 */
public interface CardListContract {
    interface View{

        // 显示银行卡列表
        void showCardList(ArrayList<BankInfo> bankVoList);


        // 获取银行列表信息错误
        void showCardListError(String code, String msg);

        // 解绑银行卡成功
        void removeCardSuccess();

        // 解绑银行卡失败
        void removeCardError(String code,String msg);
    }

    interface Presenter<V> extends IBasePresenter<V> {
        /**
         * The list arrives through showCardList, or showCardListError on failure.
         */
        void getCardList();

        /**
         * Reported by removeCardSuccess or removeCardError.
         */
        void removeCard(String cardId);
    }
}
