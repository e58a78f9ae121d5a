/*
 * A process-wide singleton of volatile fields, each written and read as a whole, so a value set on
 * one thread is seen by others. No lock spans several fields, so a reader running during init can
 * see some new values next to old ones. Every field starts null except sdk_version and
 * maintainTime, which starts at 0.
 */
package com.velrorex.oversea.sdk.config;

/**
 * What init stores from the game and from the init reply; read by the requests and the getters.
 */
public class SdkConfig {
    private static final SdkConfig sInstance = new SdkConfig();

    /**
     * Kept in memory only; nothing here saves it across restarts.
     */
    private volatile String secret;
    /**
     * This field has no setter, so it always reads "1.0.0".
     */
    private volatile String sdk_version = "1.0.0";
    private volatile String client_id;
    private volatile String status;
    private volatile String version;
    private volatile String versionNum;
    private volatile String cdn;
    private volatile String noticeUrl;
    private volatile String resourceVersion;
    private volatile long maintainTime;

    public static SdkConfig getInstance() {
        return sInstance;
    }

    public void setSecret(String secret) {
        this.secret = secret;
    }

    public String getSecret() {
        return secret;
    }

    public String getSdk_version() {
        return sdk_version;
    }

    public void setClient_id(String client_id) {
        this.client_id = client_id;
    }

    public String getClient_id() {
        return client_id;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getStatus() {
        return status;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public String getVersion() {
        return version;
    }

    public void setVersionNum(String versionNum) {
        this.versionNum = versionNum;
    }

    public String getVersionNum() {
        return versionNum;
    }

    public void setCdn(String cdn) {
        this.cdn = cdn;
    }

    public String getCdn() {
        return cdn;
    }

    public void setNoticeUrl(String noticeUrl) {
        this.noticeUrl = noticeUrl;
    }

    public String getNoticeUrl() {
        return noticeUrl;
    }

    public void setResourceVersion(String resourceVersion) {
        this.resourceVersion = resourceVersion;
    }

    public String getResourceVersion() {
        return resourceVersion;
    }

    public void setMaintainTime(long maintainTime) {
        this.maintainTime = maintainTime;
    }

    public long getMaintainTime() {
        return maintainTime;
    }
}
