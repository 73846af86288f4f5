/*
 * Loads pages of one of two record lists, chosen once in the constructor, and passes the result
 * map, or an error, to a RecordListView. loadRecords picks the request type and the URL from
 * recordType. Both branches share RecordListCallback, so the view gets the same methods either
 * way.
 */
package com.ralnebex.redpacketsdk.api;

import com.ralnebex.redpacketsdk.RPValueCallback;
import com.ralnebex.redpacketsdk.presenter2.BasePresenter2;
import com.ralnebex.redpacketsdk.settings.PacketRecordRequest;
import com.ralnebex.redpacketsdk.settings.TransferRecordRequest;
import com.ralnebex.redpacketsdk.utils.ApiUrls;

import java.util.Map;

public class RecordListPresenter extends BasePresenter2<RecordListPresenter.RecordListView> {

    /**
     * Stays fixed for the presenter's lifetime: 1 selects the received list, and any other value
     * selects the sent list.
     */
    private int recordType;

    public RecordListPresenter(int recordType) {
        this.recordType = recordType;
    }

    public interface RecordListView {
        void onRecordListSuccess(Map<String, Object> data);

        void onRecordListError(String errorCode, String errMsg);
    }

    public void loadRecords(int offset, int pageSize) {
        // offset and pageSize go straight into the URL built by ApiUrls, with no checks here.
        if (recordType == 1) {
            PacketRecordRequest recordRequest = new PacketRecordRequest();
            recordRequest.setCallback(new RecordListCallback());
            recordRequest.execute(ApiUrls.getInstance().getReceivedUrl(offset, pageSize));
        } else {
            TransferRecordRequest transferRecordRequest = new TransferRecordRequest();
            transferRecordRequest.setCallback(new RecordListCallback());
            transferRecordRequest.execute(ApiUrls.getInstance().getSentUrl(offset, pageSize));
        }
    }

    public class RecordListCallback implements RPValueCallback<Map<String, Object>> {

        @Override
        public void onSuccess(Map<String, Object> data) {
            deliverRecords(data);
        }

        /**
         * Both list types use the same guard: nothing reaches the view once isDetached() is true.
         */
        public void deliverRecords(Map<String, Object> data) {
            if (isDetached()) {
                return;
            }
            view.onRecordListSuccess(data);
        }

        @Override
        public void onError(String errorCode, String errMsg) {
            if (isDetached()) {
                return;
            }
            view.onRecordListError(errorCode, errMsg);
        }
    }
}
