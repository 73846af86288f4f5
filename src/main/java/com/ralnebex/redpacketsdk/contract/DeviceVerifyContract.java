package com.ralnebex.redpacketsdk.contract;

import com.ralnebex.redpacketsdk.presenter.IBasePresenter;

/**
 * Device security SMS. applySmsCode reports the phone the code went to, and verifySmsCode then
 * checks the code.
 */
public interface DeviceVerifyContract {

    interface View {
        /**
         * 申请安全短信成功
         * **/
        void onApplySmsSuccess(String phone);

        /**
         * 申请安全短信错误
         */
        void onApplySmsError(String code,String msg);

        /**
         * 校验短信验证码成功
         **/
        void onVerifySmsSuccess();

        /**
         * 校验短信验证码错误
         **/
        void onVerifySmsError(String code, String msg);
    }

    interface Presenter<V> extends IBasePresenter<V> {

        void applySmsCode();

        /**
         * Needs the typed code and the app key. The result comes back on onVerifySmsSuccess or
         * onVerifySmsError.
         */
        void verifySmsCode(String smsCode,String appKey);

    }
}
