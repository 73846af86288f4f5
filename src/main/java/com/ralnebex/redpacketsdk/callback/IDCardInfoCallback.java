/*
 * Supplies a real name and an ID card number separately, or an error code and message.
 */
package com.ralnebex.redpacketsdk.callback;

public interface IDCardInfoCallback {
    void showRealName(String realName);

    void showIDCardNo(String idCardNo);

    void onrError(String code, String message);
}
