/*
 * Returns a review result string on success, or an error code and message.
 */
package com.ralnebex.redpacketsdk.callback;

public interface ReviewCallback {
    void onReviewSuccess(String result);

    void onReviewError(String code, String msg);
}
