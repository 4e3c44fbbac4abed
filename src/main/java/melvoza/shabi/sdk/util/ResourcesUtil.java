/*
 * Replaces one app's stored images with those listed in a server response. checkResources first
 * empties the app's folder, then handles each resource in turn. For each one it picks a density
 * key through ShabiUtil, downloads that URL on the calling thread, and writes the bytes under the
 * resource's name. The updated flag is set only if every download succeeded and no error cut the
 * loop short.
 */
package melvoza.shabi.sdk.util;

import melvoza.shabi.sdk.network.ShabiNetwork;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * サーバから取得した普のリソースを保存するクラス
 */
public class ResourcesUtil {

    private static final String TAG = "ResourcesUtil";

    private final Context mContext;

    /**
     * @param context
     *            {@link Context}
     */
    public ResourcesUtil(Context context) {
        mContext = context;
    }

    /**
     * リソース一覧の各リソースから端末の画素密度に合う画像を取得し、
     * 「shabi/アプリコード/」に保存する。
     * 全て取得できた場合、リソース更新フラグをtrueにする。
     * 
     * @param response
     *            サーバのレスポンス
     * @param appCode
     *            アプリコード
     * @param resourcesStorageMaxSize
     *            リソース保存領域の最大サイズ（バイト単位）
     */
    public void checkResources(JSONObject response, String appCode, int resourcesStorageMaxSize) {
        File folder = new File(mContext.getFilesDir(), "shabi/" + appCode);
        // Only entries that delete can remove are cleared; a non-empty subfolder fails to delete
        // and stays.
        File[] oldFiles = folder.listFiles();
        if (oldFiles != null) {
            for (File file : oldFiles) {
                file.delete();
            }
        }
        folder.mkdirs();
        boolean isSucceeded = true;
        long storedSize = 0;
        try {
            JSONArray resources = response.getJSONArray("resources");
            for (int i = 0; i < resources.length(); i++) {
                JSONObject resource = resources.getJSONObject(i);
                JSONObject images = resource.getJSONObject("images");
                String name = resource.getString("name");
                byte[] data = ShabiNetwork.getInstance().getSyncBytesRequest(
                        images.optString(ShabiUtil.getImageByDensity(mContext, images)));
                if (data == null) {
                    LogUtil.debug(TAG, "checkResources() failed to fetch " + name);
                    isSucceeded = false;
                } else if (storedSize + data.length > resourcesStorageMaxSize) {
                    LogUtil.debug(TAG, "checkResources() storage is full, skipped " + name);
                } else {
                    try (FileOutputStream out = new FileOutputStream(new File(folder, name))) {
                        out.write(data);
                    }
                    storedSize += data.length;
                }
            }
        } catch (JSONException | IOException e) {
            LogUtil.debug(e);
            // A malformed response or a write error returns early, leaving the folder partly
            // filled and the flag unchanged.
            return;
        }
        if (isSucceeded) {
            ShabiUtil.setIsResourcesUpdated(true, mContext);
        }
    }
}
