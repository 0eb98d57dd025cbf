package lib.core.common;

/**
 * Pages on the app server, rebuilt whenever the server address setting changes.
 */
public class AppLinks {
    public static String userAgreementUrl;
    public static String privacyUrl;

    public static void setServer(String serverUrl) {
        userAgreementUrl = serverUrl + "/page/user_agreement";
        privacyUrl = serverUrl + "/page/privacy";
    }
}
