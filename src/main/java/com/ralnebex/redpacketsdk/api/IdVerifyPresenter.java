/*
 * Sends two ID-card photos for verification and fetches stored real-name card info, passing each
 * server reply to an attached IdVerifyView. Each public method builds a new request helper, gives
 * it a new inner callback and fires a fixed URL. The callback casts the payload and forwards it to
 * the matching view method only while isDetached() is false. The two flows share no state beyond
 * the view held by BasePresenter2, so they can be called in any order or at the same time.
 */
package com.ralnebex.redpacketsdk.api;

import android.util.Base64;

import com.ralnebex.redpacketsdk.RPValueCallback;
import com.ralnebex.redpacketsdk.bean.BankInfo;
import com.ralnebex.redpacketsdk.presenter2.BasePresenter2;
import com.ralnebex.redpacketsdk.settings.IdCardInfoRequest;
import com.ralnebex.redpacketsdk.settings.WithdrawHelper;
import com.ralnebex.redpacketsdk.utils.GZipUtil;

import java.util.HashMap;

public class IdVerifyPresenter extends BasePresenter2<IdVerifyPresenter.IdVerifyView> {

    public interface IdVerifyView {
        void onVerifyIDSuccess(String result);

        void onVerifyIDError(String code, String message);

        void onIDCardInfoSuccess(BankInfo result);

        void onIDCardInfoError(String code, String message);
    }

    /**
     * These callbacks are private, so only this class can create them.
     */
    private class VerifyIdCallback implements RPValueCallback {
        @Override
        public void onSuccess(Object data) {
            // The helper must deliver a String here. The cast runs before the detach check, so a
            // payload of another type throws even when no view is attached.
            deliverVerifyId((String) data);
        }

        @Override
        public void onError(String code, String msg) {
            if (isDetached()) {
                return;
            }
            view.onVerifyIDError(code, msg);
        }

        public void deliverVerifyId(String result) {
            if (isDetached()) {
                return;
            }
            view.onVerifyIDSuccess(result);
        }
    }

    private class IdCardInfoCallback implements RPValueCallback {
        @Override
        public void onSuccess(Object data) {
            // Same rule as the other callback: the payload must be a BankInfo, and the cast
            // happens before isDetached() is checked.
            deliverIdCardInfo((BankInfo) data);
        }

        @Override
        public void onError(String code, String msg) {
            if (isDetached()) {
                return;
            }
            view.onIDCardInfoError(code, msg);
        }

        public void deliverIdCardInfo(BankInfo result) {
            if (isDetached()) {
                return;
            }
            view.onIDCardInfoSuccess(result);
        }
    }

    public void verifyId(String frontPath, String backPath) {
        WithdrawHelper r = new WithdrawHelper();
        r.setCallback(new VerifyIdCallback());

        HashMap<String, String> params = new HashMap<>();
        // Each path goes through GZipUtil.compress and then Base64 with NO_WRAP, which leaves out
        // line breaks so the whole value stays one form field. The front value goes under pic_1
        // and the back under pic_2.
        String front = Base64.encodeToString(GZipUtil.compress(frontPath), Base64.NO_WRAP);
        String back = Base64.encodeToString(GZipUtil.compress(backPath), Base64.NO_WRAP);
        params.put("pic_1", front);
        params.put("pic_2", back);
        r.executeWithParams("https://rpv2.redpacket.example/api/hongbao/id-photo", params);
    }

    public void fetchIdCardInfo() {
        IdCardInfoRequest r = new IdCardInfoRequest();
        r.setCallback(new IdCardInfoCallback());
        r.execute("https://rpv2.redpacket.example/api/hongbao/realname/info");
    }

}
