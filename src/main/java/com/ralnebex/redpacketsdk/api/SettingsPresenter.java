/*
 * Loads the settings list and hands it to SettingsView as a String array. fetchSettings gives a
 * new SettingLoader a SettingsCallback, which forwards the array or the error code to the view
 * unless isDetached() is true.
 */
package com.ralnebex.redpacketsdk.api;

import com.ralnebex.redpacketsdk.RPValueCallback;
import com.ralnebex.redpacketsdk.presenter2.BasePresenter2;
import com.ralnebex.redpacketsdk.settings.SettingLoader;

public class SettingsPresenter extends BasePresenter2<SettingsPresenter.SettingsView> {

    public interface SettingsView {
        void onSettingSuccess(String[] result);

        void onSettingError(String code, String message);
    }

    /**
     * Typed as RPValueCallback<String[]>, so onSuccess receives the array directly with no cast,
     * unlike the raw callbacks in the other presenters.
     */
    public class SettingsCallback implements RPValueCallback<String[]>{

        @Override
        public void onSuccess(String[] o) {
            deliverSettings(o);
        }

        @Override
        public void onError(String code, String msg) {
            if (isDetached()) {
                return;
            }
            view.onSettingError(code, msg);
        }

        public void deliverSettings(String[] result) {
            if (isDetached()) {
                return;
            }
            view.onSettingSuccess(result);
        }
    }

    public void fetchSettings() {
        SettingLoader r = new SettingLoader();
        r.setCallback(new SettingsCallback());
        r.execute("https://rpv2.redpacket.example/api/hongbao/settings");
    }
}
