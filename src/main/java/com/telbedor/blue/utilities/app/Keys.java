/*
 * Names used by AppConfig for preferences: masterKey is the SharedPreferences file, and every
 * other field is the entry key for one stored value.
 */
package com.telbedor.blue.utilities.app;

public class Keys {
    public static String masterKey = "mrBlueVPN";
    public static String lastIp = "lastIp";
    public static String country ="country";
    public static String timeStamp = "fcmToken";
    public static String vpnState = "vpnState";
    public static String lastConfig = "lastConfig";
    public static String fromService = "fromService";
    public static String notifKey = "notifKey";
    public static String isShowRate = "isShowRate";

}
