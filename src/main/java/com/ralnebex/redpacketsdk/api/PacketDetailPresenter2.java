/*
 * Fetches one page of a red packet's detail and passes the resulting map, or an error, to a
 * PacketDetailView. queryPacketDetail builds the URL through ApiUrls from the packet id and the
 * paging values, then runs a PacketDetailRequest. The reply arrives on a PacketDetailCallback.
 */
package com.ralnebex.redpacketsdk.api;

import com.ralnebex.redpacketsdk.RPValueCallback;
import com.ralnebex.redpacketsdk.presenter2.BasePresenter2;
import com.ralnebex.redpacketsdk.settings.PacketDetailRequest;
import com.ralnebex.redpacketsdk.utils.ApiUrls;

import java.util.HashMap;

public class PacketDetailPresenter2 extends BasePresenter2<PacketDetailPresenter2.PacketDetailView> {

    public interface PacketDetailView {
        void onPacketDetailSuccess(HashMap<String, Object> data);

        void onPacketDetailError(String errorCode, String errMsg);
    }

    /**
     * offset and pageSize are not checked here; ApiUrls alone decides how they appear in the URL.
     */
    public void queryPacketDetail(String packetId, int offset, int pageSize) {
        PacketDetailRequest packetDetailRequest = new PacketDetailRequest();
        packetDetailRequest.setCallback(new PacketDetailCallback());
        packetDetailRequest.execute(ApiUrls.getInstance().getDetailUrl(packetId, offset, pageSize));
    }

    public class PacketDetailCallback implements RPValueCallback<HashMap<String, Object>> {

        @Override
        public void onSuccess(HashMap<String, Object> data) {
            deliverPacketDetail(data);
        }

        /**
         * Once isDetached() is false, the map is forwarded exactly as received, with no copy or
         * inspection.
         */
        public void deliverPacketDetail(HashMap<String, Object> data) {
            if (isDetached()) {
                return;
            }
            view.onPacketDetailSuccess(data);
        }

        @Override
        public void onError(String errorCode, String errMsg) {
            if (isDetached()) {
                return;
            }
            view.onPacketDetailError(errorCode, errMsg);
        }
    }
}
