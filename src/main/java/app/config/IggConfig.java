/*
 * Global settings: a debug logging flag, manifest meta-data key names and the local preferences
 * file name.
 */
package app.config;

public class IggConfig {
    public static boolean debugEnabled = false;

    //from AndroidManifest.xml
    public static String appKeyMetaName = "IGG_APPKEY";
    public static String appIdMetaName = "IGG_APPID";

    //本地缓存文件名称
    public static String agentName = "IGG_Agent";
}
