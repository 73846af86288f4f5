package com.ralnebex.redpacketsdk.contract;

import com.ralnebex.redpacketsdk.presenter.IBasePresenter;

/**
 * Device security SMS. applySmsCode reports the billRef the code was sent under, and verifySmsCode
 * then checks the code with it.
 */
public interface DeviceVerifyContract {

    interface View {
        /**
         * 申请安全短信成功
         * **/
        void onApplySmsSuccess(String billRef);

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
         * Needs the typed code and the billRef. The result comes back on onVerifySmsSuccess or
         * onVerifySmsError.
         */
        void verifySmsCode(String smsCode,String billRef);

    }
}
