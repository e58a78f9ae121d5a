/*
 * Each endpoint is built by appending a fixed path to one of three mutable base addresses, at the
 * moment its getter is called. The bases are volatile, so a base set on one thread is seen by
 * getters running on any other thread. The class never reads the TESTING constants itself; they
 * take effect only when a caller passes one to a setter.
 */
package com.velrorex.oversea.sdk.base;

/**
 * The platform's addresses. Three bases: serverUrl (accounts, pay, roles), baseUrl (init, time,
 * logs) and fetchServersUrl (server lists). Each getter reads the current base, so the setters
 * take effect for every request made after them.
 */
public class CheckUrl {
    public static final String TESTING_serverUrl = "https://test-sdk.company.example";
    public static final String TESTING_baseUrl = "https://test-api.company.example";
    public static final String TESTING_fetchServersUrl = "https://test-servers.company.example";

    private static volatile String serverUrl = "https://sdk.company.example";
    private static volatile String baseUrl = "https://api.company.example";
    private static volatile String fetchServersUrl = "https://servers.company.example";

    /**
     * There is no null or format check: with a null base, string concatenation turns every
     * matching URL into text starting with "null/".
     */
    public static void setServerUrl(String url) {
        serverUrl = url;
    }

    public static void setBaseUrl(String url) {
        baseUrl = url;
    }

    public static void setFetchServersUrl(String url) {
        fetchServersUrl = url;
    }

    /**
     * The seven getters from here down to getRefreshUrl build on baseUrl.
     */
    public static String getStatusUrl() {
        return baseUrl + "/sdk/status";
    }

    public static String initUrl() {
        return baseUrl + "/sdk/init";
    }

    public static String getTimeUrl() {
        return baseUrl + "/sdk/time";
    }

    public static String getClientIpUrl() {
        return baseUrl + "/sdk/ip";
    }

    public static String getLogUrl() {
        return baseUrl + "/log/save";
    }

    public static String getTranslateUrl() {
        return baseUrl + "/sdk/translate";
    }

    public static String getRefreshUrl() {
        return baseUrl + "/sdk/refresh";
    }

    /**
     * From here through getSupportUrl, every getter builds on serverUrl, including the
     * /servers/mine, /servers/connect and /servers/operate paths.
     */
    public static String createOrderUrl() {
        return serverUrl + "/pay/create";
    }

    public static String cancleOrder() {
        return serverUrl + "/pay/cancel";
    }

    public static String getProductsUrl() {
        return serverUrl + "/pay/products";
    }

    public static String payNotifyUrl() {
        return serverUrl + "/pay/notify";
    }

    public static String checkLogin() {
        return serverUrl + "/user/login";
    }

    public static String checkRegister() {
        return serverUrl + "/user/register";
    }

    public static String checkUpgrade() {
        return serverUrl + "/user/upgrade";
    }

    public static String getMyServersUrl() {
        return serverUrl + "/servers/mine";
    }

    public static String getConnectServerUrl() {
        return serverUrl + "/servers/connect";
    }

    /**
     * The result is the /servers/operate path, not a delete-specific one.
     */
    public static String getDeleteServerUrl() {
        return serverUrl + "/servers/operate";
    }

    public static String getCheckTokenUrl() {
        return serverUrl + "/user/check_token";
    }

    public static String getLogoutUrl() {
        return serverUrl + "/user/logout";
    }

    public static String getForgotUrl() {
        return serverUrl + "/user/forgot";
    }

    public static String getGiftCodeUrl() {
        return serverUrl + "/gift/exchange";
    }

    public static String getInviteUrl() {
        return serverUrl + "/invite/code";
    }

    public static String getInviteVerifyUrl() {
        return serverUrl + "/invite/verify";
    }

    public static String getInviteExchangeUrl() {
        return serverUrl + "/invite/exchange";
    }

    public static String getBindInfoUrl() {
        return serverUrl + "/bind/info";
    }

    public static String getBindCodeUrl() {
        return serverUrl + "/bind/code";
    }

    public static String getBindEmailUrl() {
        return serverUrl + "/bind/email";
    }

    public static String getClaimRewardUrl() {
        return serverUrl + "/bind/reward";
    }

    public static String getSupportUrl() {
        return serverUrl + "/support";
    }

    /**
     * Only these three getters use fetchServersUrl, so moving the server list to another host
     * needs just setFetchServersUrl.
     */
    public static String getFetchServersUrl() {
        return fetchServersUrl + "/servers/list";
    }

    public static String getFetchExtServersUrl() {
        return fetchServersUrl + "/servers/ext";
    }

    public static String getNewServersUrl() {
        return fetchServersUrl + "/servers/new";
    }
}
