/*
 * Receives BalancePresenter output: the balance, then the bind-card and certification state, or an
 * error.
 */
package com.ralnebex.redpacketsdk.callback;

public interface BalanceCallback {
    void showBalance(String balance);

    void showCertificationState(int isBindCard, int isCertification, String CertificationMsg);

    void onError(String code, String message);
}
