package com.belbemex.afferent.sandpuppy.utils;

/**
 * Every public endpoint URL below is built from API_BASE_URL. It is read once, when this class
 * loads, from the system property sandpuppy.api.url (e.g. "http://127.0.0.1:8080/", with the
 * trailing slash) and defaults to DOMAIN_URL, so setting that property first moves all requests to
 * another host.
 */
public class NetworkConstants {
    public static final String LOGIN_KEY = "Login";
    public static final String UNIQUE_ID_KEY = "mobile_phone_id";

    private static final String APP_FOLDER_DEV = "sandpuppy/";
    private static final String APP_FOLDER = "~afferent/";
    private static final String DOMAIN_URL_DEV = "https://dev-api.example/";
    private static final String DOMAIN_URL = "https://api.example/";
    private static final String API_BASE_URL = System.getProperty("sandpuppy.api.url", DOMAIN_URL);
    private static final String API_NAME_EXTENSION = ".php";

    private static final String SOCIAL_LOGIN_API = "socialLogin";
    private static final String REGISTER_API = "registerUser";
    private static final String ADD_DEVICE_API = "addDevice";
    private static final String ADD_DEVICE_DATA_API = "addDeviceData";
    private static final String UPDATE_USER_API = "updateUser";
    private static final String LOGIN_API = "loginUser";
    private static final String FAULT_API = "addFaultyDeviceData";

    /**
     * These calls run during static init, in declaration order. They work because the base URL
     * and extension are declared above; a field declared below this point would still be null
     * here.
     */
    public static final String REGISTER_API_URL = getApiUrl(REGISTER_API);
    public static final String ADD_DEVICE_API_URL = getApiUrl(ADD_DEVICE_API);
    public static final String ADD_DEVICE_DATA_API_URL = getApiUrl(ADD_DEVICE_DATA_API);
    public static final String UPDATE_USER_API_URL = getApiUrl(UPDATE_USER_API);
    public static final String LOGIN_API_URL = getApiUrl(LOGIN_API);
    public static final String FAULT_API_URL = getApiUrl(FAULT_API);
    public static final String SOCIAL_LOGIN_API_URL = getApiUrl(SOCIAL_LOGIN_API);

    private static String getApiUrl(String apiName) {
        return String.format("%s%s%s", API_BASE_URL, apiName, API_NAME_EXTENSION);
    }
}
