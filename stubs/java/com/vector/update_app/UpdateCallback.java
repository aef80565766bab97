/* Stand-in for update-app (com.vector.update_app), not served by any registry: the check's callback.
 * hasNewApp shows the new version and its log in a dialog; noNewApp does nothing. */
package com.vector.update_app;

import android.support.v7.app.AlertDialog;

public class UpdateCallback {

    protected UpdateAppBean parseJson(String json) {
        return new UpdateAppBean();
    }

    protected void hasNewApp(UpdateAppBean updateApp, UpdateAppManager updateAppManager) {
        new AlertDialog.Builder(updateAppManager.getActivity())
                .setTitle("是否升级到" + updateApp.getNewVersion() + "版本？")
                .setMessage(updateApp.getUpdateLog())
                .setCancelable(!updateApp.isConstraint())
                .setPositiveButton("升级", null)
                .show();
    }

    protected void noNewApp(String error) {
    }

    protected void onBefore() {
    }

    protected void onAfter() {
    }
}
