/* Stand-in for update-app (com.vector.update_app), not served by any registry: what parseJson reports. */
package com.vector.update_app;

import java.io.Serializable;

public class UpdateAppBean implements Serializable {
    private String update;
    private String newVersion;
    private String apkFileUrl;
    private String updateLog;
    private boolean constraint;

    public UpdateAppBean setUpdate(String update) {
        this.update = update;
        return this;
    }

    public UpdateAppBean setNewVersion(String newVersion) {
        this.newVersion = newVersion;
        return this;
    }

    public UpdateAppBean setApkFileUrl(String apkFileUrl) {
        this.apkFileUrl = apkFileUrl;
        return this;
    }

    public UpdateAppBean setUpdateLog(String updateLog) {
        this.updateLog = updateLog;
        return this;
    }

    public UpdateAppBean setConstraint(boolean constraint) {
        this.constraint = constraint;
        return this;
    }

    public boolean isUpdate() {
        return "Yes".equals(update);
    }

    public String getNewVersion() {
        return newVersion;
    }

    public String getUpdateLog() {
        return updateLog;
    }

    public boolean isConstraint() {
        return constraint;
    }
}
