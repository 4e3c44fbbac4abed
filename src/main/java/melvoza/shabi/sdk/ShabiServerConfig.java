/*
 * Supplies the server base URL, reading the shabi.basicDomainSsl system property on every call so
 * that a property set at runtime takes effect immediately.
 */
package melvoza.shabi.sdk;

/**
 * 普サーバの接続先を纏めるためのクラス
 */
public class ShabiServerConfig {

    /**
     * サーバのベースURLを取得する。システムプロパティ「shabi.basicDomainSsl」で設定する。
     * 
     * @return ベースURL。未設定の場合、https://localhost
     */
    public static String getBasicDomainSsl() {
        return System.getProperty("shabi.basicDomainSsl", "https://localhost");
    }
}
