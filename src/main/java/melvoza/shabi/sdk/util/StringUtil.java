/*
 * Provides small string helpers: a null-or-empty check, splitting around the first occurrence of a
 * separator, and random alphanumeric strings drawn from a SecureRandom.
 */
package melvoza.shabi.sdk.util;

import java.security.SecureRandom;

/**
 * 文字列の関数を纏めるためのクラス
 */
public class StringUtil {

    private static final String RANDOM_CHARACTERS =
            "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789";

    /**
     * A single SecureRandom is shared by all calls.
     */
    private static final SecureRandom RANDOM = new SecureRandom();

    /**
     * 文字列がnullまたは空かどうかを調べる。
     * 
     * @param str
     *            文字列
     * @return nullまたは空の場合、true
     */
    public static boolean isEmpty(String str) {
        return str == null || str.length() == 0;
    }

    /**
     * 最初の区切り文字より前の部分を取得する。
     * 
     * @param str
     *            文字列
     * @param separator
     *            区切り文字
     * @return 区切り文字より前の部分。区切り文字がない場合、文字列全体
     */
    public static String substringBefore(String str, String separator) {
        int index = str.indexOf(separator);
        // For example, substringBefore("a=b=c", "=") gives "a"; neither argument may be null.
        return index < 0 ? str : str.substring(0, index);
    }

    /**
     * 最初の区切り文字より後の部分を取得する。
     * 
     * @param str
     *            文字列
     * @param separator
     *            区切り文字
     * @return 区切り文字より後の部分。区切り文字がない場合、空文字
     */
    public static String substringAfter(String str, String separator) {
        int index = str.indexOf(separator);
        return index < 0 ? "" : str.substring(index + separator.length());
    }

    /**
     * 英数字のランダム文字列を生成する。
     * 
     * @param length
     *            文字数
     * @return ランダム文字列
     */
    public static String generateRandomString(int length) {
        StringBuilder sb = new StringBuilder(length);
        for (int i = 0; i < length; i++) {
            // nextInt(62) picks each of the 62 characters with equal chance. A length of zero
            // gives an empty string, and a negative length throws from the StringBuilder
            // constructor.
            sb.append(RANDOM_CHARACTERS.charAt(RANDOM.nextInt(RANDOM_CHARACTERS.length())));
        }
        return sb.toString();
    }
}
