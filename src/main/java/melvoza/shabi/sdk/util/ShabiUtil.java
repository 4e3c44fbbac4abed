package melvoza.shabi.sdk.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Locale;

import org.json.JSONObject;

/**
 * 普の関数を纏めるためのクラス
 */
public class ShabiUtil {

    private static final String SHABI_PREFERENCES = "shabisdk_preferences";

    private static final String SHABI_PREFERENCES_IS_FIRST_LAUNCH = "is_first_launch";

    private static final String SHABI_PREFERENCES_IS_RESOURCES_UPDATED = "is_resources_updated";

    private static final String SHABI_PREFERENCES_IS_RESOURCES_ALREADY_DELETED = "is_resources_already_deleted";

    private static final String SHABI_PREFERENCES_TRACE_ID = "trace_id";

    /**
     * The order must match the indexes 0 to 3 from getMostSuitableResolution, because
     * getImageByDensity uses them directly.
     */
    private static final String[] RESOURCES_IMAGES_NAMES = {"res1xUrl", "res15xUrl", "res2xUrl",
            "res3xUrl"};

    /**
     * リソースデータのアップデートフラグを取得する。
     * 
     * @param context
     *            {@link Context}
     * @return リソースデータを更新された場合、trueを戻す。
     */
    public static boolean getIsResourcesUpdated(Context context) {
        boolean isUpdated = false;
        String isResourcesUpdatedString = context.getApplicationContext()
                .getSharedPreferences(SHABI_PREFERENCES, Context.MODE_PRIVATE)
                .getString(SHABI_PREFERENCES_IS_RESOURCES_UPDATED, null);
        /*
         * 「フラグ，前回更新した時間」の形式。
         * 前回から1日（24時間）以上経過した場合は未更新とみなす。
         */
        if (!StringUtil.isEmpty(isResourcesUpdatedString)) {
            // Boolean.parseBoolean is true only for "true" in any letter case, so any other text
            // reads as not updated.
            boolean result = Boolean.parseBoolean(StringUtil
                    .substringBefore(isResourcesUpdatedString, ","));
            // Stored as "flag,time", e.g. "true,1000000000000"; adding 86,400,000 ms gives
            // 1000086400000, and the flag counts only while the current time is at or below that.
            // Both times must share the same unit. A missing or non-numeric time part makes
            // Long.parseLong throw NumberFormatException.
            long validUntilUnixtime = Long.parseLong(StringUtil.substringAfter(
                    isResourcesUpdatedString, ",")) + 86400000L;
            if (result && validUntilUnixtime >= DateUtil.getCurrentUnixTime()) {
                isUpdated = true;
            }
        }
        return isUpdated;
    }

    /**
     * リソースデータのアップデートフラグを保存する。
     * 
     * @param result
     *            アップデートの成功を示す
     * @param context
     *            {@link Context}
     * @return 保存成功すればtrueを戻す。
     */
    public static boolean setIsResourcesUpdated(boolean result, Context context) {
        // Must keep the "flag,time" layout that getIsResourcesUpdated splits at the first comma.
        String isResourcesUpdatedString = result + "," + DateUtil.getCurrentUnixTime();
        SharedPreferences pref = context.getSharedPreferences(SHABI_PREFERENCES,
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putString(SHABI_PREFERENCES_IS_RESOURCES_UPDATED,
                isResourcesUpdatedString);
        // commit() writes synchronously and returns whether the write succeeded.
        return editor.commit();
    }

    /**
     * シャビが初めて呼び出されるかどうかを調べる。
     * 
     * @param context
     *            {@link Context}
     * @return 初めて呼び出された場合、True
     */
    public static boolean isFirstTime(Context context) {
        // Defaults to true until setIsFirstTime writes the key.
        return context.getApplicationContext()
                .getSharedPreferences(SHABI_PREFERENCES, Context.MODE_PRIVATE)
                .getBoolean(SHABI_PREFERENCES_IS_FIRST_LAUNCH, true);
    }

    /**
     * 初めて呼び出されるフラグを設定する。
     * 
     * @param status
     *            フラグ
     * @param context
     *            {@link Context}
     * @return 無事に設定された時、True
     */
    public static boolean setIsFirstTime(boolean status, Context context) {
        SharedPreferences pref = context.getSharedPreferences(SHABI_PREFERENCES,
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putBoolean(SHABI_PREFERENCES_IS_FIRST_LAUNCH, status);
        return editor.commit();
    }

    /**
     * リソースデータの削除フラグを更新する。
     * 
     * @param status
     *            削除フラグ
     * @param context
     *            {@link Context}
     * @return 保存に成功すればtrueを戻す。
     */
    public static boolean setIsResourcesAlreadyDeleted(boolean status, Context context) {
        SharedPreferences pref = context.getSharedPreferences(SHABI_PREFERENCES,
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putBoolean(SHABI_PREFERENCES_IS_RESOURCES_ALREADY_DELETED, status);
        return editor.commit();
    }

    /**
     * リソースデータの削除フラグを取得する。
     * 
     * @param context
     *            {@link Context}
     * @return リソースが既に削除されている場合、trueを戻す。
     */
    public static boolean isResourcesAlreadyDeleted(Context context) {
        return context.getSharedPreferences(SHABI_PREFERENCES, Context.MODE_PRIVATE).getBoolean(
                SHABI_PREFERENCES_IS_RESOURCES_ALREADY_DELETED, false);
    }

    /**
     * 保存されたtraceidを取得する。
     * 
     * @param context
     *            {@link Context}
     * @return traceid
     */
    public static String getTraceId(Context context) {
        return context.getSharedPreferences(SHABI_PREFERENCES, Context.MODE_PRIVATE).getString(
                SHABI_PREFERENCES_TRACE_ID, "");
    }

    /**
     * traceIdを保存する。
     * 
     * @param context
     *            {@link Context}
     * @param traceId
     *            traceid
     * @return 保存成功すればtrueを戻す。
     */
    public static boolean saveTraceId(Context context, String traceId) {
        SharedPreferences pref = context.getSharedPreferences(SHABI_PREFERENCES,
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putString(SHABI_PREFERENCES_TRACE_ID, traceId);
        return editor.commit();
    }

    /**
     * shabiConnectionCodeを取得するメソッドである。
     * 
     * @param urlScheme
     *            URL scheme
     * @return shabiConnectionCode値
     */
    public static String getConnectionCode(String urlScheme) {
        // Uri.getQueryParameter returns null when the parameter is absent and throws
        // UnsupportedOperationException for a non-hierarchical URI.
        return Uri.parse(urlScheme).getQueryParameter("shabiConnectionCode");
    }

    /**
     * URL schemeからScheme部分を取得するためのメソッドである。
     * 
     * @param urlScheme
     *            URL scheme
     * @return URL schemeのScheme部分
     */
    public static String getUrlSchemeName(String urlScheme) {
        return Uri.parse(urlScheme).getScheme();
    }

    /**
     * スクリーンの画素密度(density-independent pixelの単位)を取得する。
     * 
     * @param context
     *            {@link Context}
     * @return 画素密度
     */
    public static float getScreenDensity(Context context) {
        return context.getResources().getDisplayMetrics().density;
    }

    /**
     * デバイスの独特ID
     * 
     * @param context
     *            {@link Context}
     * @return デバイスの独特ID
     */
    public static String getDeviceId(Context context) {
        // "35" followed by the last digit of each field's length and the full length of USER, e.g.
        // a BOARD of 7 characters adds "7". Changing a field or the order changes every ID derived
        // here.
        String pseudoUniqueId = "35" + Build.BOARD.length() % 10 + Build.BRAND.length() % 10
                + Build.CPU_ABI.length() % 10 + Build.DEVICE.length() % 10
                + Build.DISPLAY.length() % 10 + Build.HOST.length() % 10 + Build.ID.length() % 10
                + Build.MANUFACTURER.length() % 10 + Build.MODEL.length() % 10
                + Build.PRODUCT.length() % 10 + Build.TAGS.length() % 10 + Build.TYPE.length() % 10
                + Build.USER.length();
        String androidId = Settings.Secure.getString(context.getContentResolver(),
                Settings.Secure.ANDROID_ID);
        LogUtil.debug("getDeviceId pseudoUniqueId: " + pseudoUniqueId);
        LogUtil.debug("getDeviceId Secure.ANDROID_ID: " + androidId);
        if (!StringUtil.isEmpty(androidId)) {
            // ANDROID_ID is appended only when present, so without it only the Build-derived
            // string is hashed.
            pseudoUniqueId += androidId;
        }
        MessageDigest md;
        try {
            md = MessageDigest.getInstance("MD5");
        } catch (NoSuchAlgorithmException e) {
            LogUtil.debug(e);
            // Empty string when MD5 is unavailable.
            return "";
        }
        md.update(pseudoUniqueId.getBytes(), 0, pseudoUniqueId.length());
        byte[] md5Data = md.digest();
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < md5Data.length; i++) {
            // Masking turns the signed byte into 0..255, and the padding keeps two digits per
            // byte, so 16 bytes always give 32 hex characters, e.g. 0x0A becomes "0a".
            int fb = md5Data[i] & 0xFF;
            if (fb < 0x10) {
                sb.append("0");
            }
            sb.append(Integer.toHexString(fb));
        }
        // A fixed locale keeps the upper-casing independent of the device locale.
        return sb.toString().toUpperCase(Locale.JAPANESE);
    }

    /**
     * 端末の画素密度は普リソースデータ中の画像密度に合わせるように最適な画像レゾルを選択する。
     * 
     * @param context
     *            {@link Context}
     * @return 最適な画像レゾル
     */
    public static int getMostSuitableResolution(Context context) {
        float density = getScreenDensity(context);
        // These are exact float comparisons, so any other density, e.g. 0.75 or 1.33, maps to 3,
        // and getImageByDensity then steps down from the 3x key.
        if (density == 1.0) {
            // 普通密度画像を選択する。
            return 0;
        } else if (density == 1.5) {
            // 1.5倍密度画像を選択する。
            return 1;
        } else if (density == 2.0) {
            // 2.0倍密度画像を選択する。
            return 2;
        } else {
            // 3.0倍密度画像を選択する。
            return 3;
        }
    }

    /**
     * 端末の画素密度は普リソースデータ中の画像密度に合わせるように最適な画像を選択し、画像名を
     * 戻す。
     * 
     * @param context
     *            {@link Context}
     * @return 最適な画像名（画像内容ではない）を戻す。
     */
    public static String getImageByDensity(Context context, JSONObject images) {
        int resolution = ShabiUtil.getMostSuitableResolution(context);
        // Walks from the chosen resolution down to lower ones, e.g. index 2 with only res1xUrl
        // non-empty returns "res1xUrl".
        for (int i = resolution; i >= 0; i--) {
            if (!StringUtil.isEmpty(images.optString(RESOURCES_IMAGES_NAMES[i]))) {
                LogUtil.debug("getImageByDensity() the image " + RESOURCES_IMAGES_NAMES[i]
                        + " was selected.");
                return RESOURCES_IMAGES_NAMES[i];
            }
        }
        // Even when no key has a value, "res1xUrl" is returned, so the key may point at an empty
        // value.
        return RESOURCES_IMAGES_NAMES[0];
    }
}
