/*
 * Each test signs in a new user with an empty log, then makes bank-city requests one at a time
 * through lookUpCities, which blocks until the presenter answers. Province "99" is refused and
 * adds a log entry, while "44" is the request after which the upload is awaited. The log's state
 * is read straight from FileUtil and RPPreferenceManager.
 */
package com.ralnebex.redpacketsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Environment;

import com.ralnebex.redpacketsdk.api.BankCardPresenter;
import com.ralnebex.redpacketsdk.bean.BankInfo;
import com.ralnebex.redpacketsdk.bean.ErrorLogBean;
import com.ralnebex.redpacketsdk.utils.FileUtil;
import com.ralnebex.redpacketsdk.utils.RPPreferenceManager;
import com.ralnebex.testing.Host;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;

import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Failed requests go to FileUtil's log file, and a request made once the log holds ten entries,
 * or is thirty minutes old, uploads it to /log; the log is emptied when the upload succeeds.
 */
@RunWith(RobolectricTestRunner.class)
public class ErrorLogTest {

    /**
     * Counts presenter answers of either kind across all requests; lookUpCities compares it with
     * the value before its own request, so one counter serves every call.
     */
    private final AtomicInteger answers = new AtomicInteger();

    @Before
    public void startWithNoLog() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Host.signIn(Host.newUser());
        // Removes any log an earlier test left, so entry counts start at zero.
        FileUtil.getInstance().deleteFile();
    }

    @Test
    public void tenFailedRequestsAreUploadedAndTheLogEmptied() {
        for (int i = 0; i < 10; i++) {
            lookUpCities("99");
        }
        ArrayList<ErrorLogBean> log = FileUtil.getInstance().getFileToArray();
        assertEquals(10, log.size());
        assertTrue(log.get(9).getUrl().endsWith("/xy/bank/prov/99/city"));
        // The eleventh request is made while ten entries are logged; the test ends when the file
        // is gone, which needs the upload to have succeeded.
        lookUpCities("44");
        Host.waitFor(() -> !FileUtil.getInstance().isExistFile());
    }

    @Test
    public void aLogIsUploadedOnceItIsThirtyMinutesOld() {
        lookUpCities("99");
        // the rule each request applies as it is made
        RPPreferenceManager.getInstance().setCreateFileTime(System.currentTimeMillis() - 29 * 60000);
        // 29 minutes old is under the limit, so checkUpload answers false; at 30 minutes the next
        // request uploads.
        assertFalse(FileUtil.getInstance().checkUpload(System.currentTimeMillis()));
        RPPreferenceManager.getInstance().setCreateFileTime(System.currentTimeMillis() - 30 * 60000);
        lookUpCities("44");
        Host.waitFor(() -> !FileUtil.getInstance().isExistFile());
    }

    /** The bank cities of a province (the stand-in refuses an unknown one with HTTP 400). */
    private void lookUpCities(String province) {
        // Snapshot taken before the request, so the wait below ends on this request's answer and
        // not an earlier one.
        int before = answers.get();
        BankCardPresenter presenter = new BankCardPresenter();
        presenter.attach(new BankCardPresenter.View2() {
            @Override
            public void onBankInfoSuccess(ArrayList<BankInfo> bankInfoList) {
                answers.incrementAndGet();
            }

            @Override
            public void onBankInfoError(String errorCode, String error) {
                answers.incrementAndGet();
            }

            @Override
            public void onCompleteSuccess() {
            }

            @Override
            public void onCompleteError(String errorCode, String error) {
            }
        });
        presenter.loadBankCities(province);
        Host.waitFor(() -> answers.get() > before);
    }
}
