/*
 * Returns the current time in milliseconds since the epoch, as System.currentTimeMillis gives it.
 */
package melvoza.shabi.sdk.util;

/**
 * 日時の関数を纏めるためのクラス
 */
public class DateUtil {

    /**
     * 現在時刻を取得する。
     * 
     * @return 現在時刻（ミリ秒単位）
     */
    public static long getCurrentUnixTime() {
        return System.currentTimeMillis();
    }
}
