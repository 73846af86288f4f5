package com.ralnebex.redpacketsdk.contract;

import com.ralnebex.redpacketsdk.bean.BankInfo;
import com.ralnebex.redpacketsdk.bean.WithdrawInfo;
import com.ralnebex.redpacketsdk.presenter.IBasePresenter;

import java.util.ArrayList;

/**
 * loadBankCity needs a province, and loadBankBranch needs province and city codes, so the lists
 * are loaded in that order before completeBankInfo.
 */
public interface BankInfoContract {
    /**
     * Load failures and completion failures come back through separate callbacks, onBankInfoError
     * and onCompleteError.
     */
    interface View{

        /**
         * 绑定银行卡信息加载错误
         * **/
        void onBankInfoError(String code, String msg);

        /**
         * 显示省份列表
         * **/
        void showProvinceList(ArrayList<BankInfo> provinceList);

        /**
         * 显示城市列表
         * **/
        void showCityList(ArrayList<BankInfo> cityList);

        /**
         * 显示银行支行列表
         * @param branchBanks 支行列表
         * @param branchBankName 支行名称
         * **/
        void showBankBranchList(ArrayList<BankInfo> branchBanks,String branchBankName);

        /**
         * 完善信息成功,刷新提现界面
         * **/
        void completeAndRefresh();

        //完善出银行信息错误

        void onCompleteError(String code,String msg);

    }

    /**
     * Each load carries an int type for refreshing after a failed request, alongside its query
     * keys.
     */
    interface Presenter<V> extends IBasePresenter<V>{

        /**
         * 获取省份列表
         * @param type 请求失败重刷类型
         * **/
        void loadBankProvince(int type);

        /**
         * 获取城市列表
         * @param province  省份
         * @param type 请求失败重刷类型
         * **/
        void loadBankCity(String province,int type);

        /**
         * 获取支行列表
         * @param bankCode 银行code
         * @param cityCode 城市code
         * @param bankName 银行名称
         * @param type 请求失败重刷类型
         * **/
        void loadBankBranch(String bankCode,String cityCode,String bankName,int type);

        /**
         * 完善出银行信息
         * @param withdrawData 提现信息
         * **/
        void completeBankInfo(WithdrawInfo withdrawData);
    }
}
