/*
 * Routes debug output to Android's Log.d, either under the caller's tag or under the fixed
 * ShabiSDK tag. The Throwable overload logs the exception's string form as the message and also
 * passes the exception so its stack trace is printed.
 */
package melvoza.shabi.sdk.util;

import android.util.Log;

/**
 * 普のログ出力を纏めるためのクラス
 */
public class LogUtil {

    private static final String TAG = "ShabiSDK";

    /**
     * デバッグログを出力する。
     * 
     * @param tag
     *            タグ
     * @param message
     *            メッセージ
     */
    public static void debug(String tag, String message) {
        Log.d(tag, message);
    }

    /**
     * 既定のタグでデバッグログを出力する。
     * 
     * @param message
     *            メッセージ
     */
    public static void debug(String message) {
        debug(TAG, message);
    }

    /**
     * 例外をデバッグログに出力する。
     * 
     * @param throwable
     *            例外
     */
    public static void debug(Throwable throwable) {
        Log.d(TAG, String.valueOf(throwable), throwable);
    }
}
