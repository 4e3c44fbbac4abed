/*
 * Runs as a background IntentService that fetches resource data from the server in one signed,
 * synchronous request and passes the JSON reply to ResourcesUtil. startService packs the app code,
 * API key and storage limit into Intent extras, and onHandleIntent reads them back on the worker
 * thread, doing nothing if either key is empty. getAllResources clears the resources-updated flag,
 * builds and signs the parameters, then sends them. The static sIsRunning flag is set in onCreate
 * and cleared in onDestroy, and startService checks it so it sends no new Intent while an instance
 * is alive.
 */
package melvoza.shabi.sdk.service;

import melvoza.shabi.sdk.ShabiServerConfig;
import melvoza.shabi.sdk.network.ShabiNetwork;
import melvoza.shabi.sdk.util.LogUtil;
import melvoza.shabi.sdk.util.ResourcesUtil;
import melvoza.shabi.sdk.util.ShabiUtil;
import melvoza.shabi.sdk.util.SignatureUtil;
import melvoza.shabi.sdk.util.StringUtil;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 普のリソースに関わる処理はリソースサービスに行われる。
 */
public class ShabiResourcesService extends IntentService {
    /**
     * リソース保存領域の最大サイズの既定値（バイト単位）。
     */
    public static final int MAX_STORAGE_SIZE = 100 * 1024 * 1024;

    private static final String TAG = "ShabiResService";

    private static final String API_KEY = "apiKey";

    private static final String RESOURCE_STORAGE_MAX_SIZE = "resourcesStorageMaxSize";

    /**
     * Serves both as the Intent extra key and as the request parameter name, so renaming it also
     * changes what the server receives.
     */
    private static final String APP_CODE = "appCode";

    private static final String SIGNATURE = "signature";

    private static final String RANDOM = "random";

    /**
     * Passed to the superclass as the name of the worker thread.
     */
    private static final String SHABI_SERVICE = "melvoza.shabi.sdk.service.ShabiResourcesService";

    /**
     * Read by startService on the caller's thread and written by this service's lifecycle
     * callbacks.
     */
    private static boolean sIsRunning = false;

    public ShabiResourcesService() {
        super(SHABI_SERVICE);
    }

    /**
     * 普のリソースサービスを起動する。
     * 
     * @param context
     *            {@link Context}
     * @param appCode
     *            ユーザのアプリコード
     * @param apiKey
     *            ユーザのAPIキー値
     */
    public static void startService(Context context, String appCode, String apiKey,
            int resourcesStorageMaxSize) {
        // While an instance is alive the call is dropped, so its arguments are lost; calls made
        // before onCreate runs still queue further Intents.
        if (!sIsRunning) {
            Intent intent = new Intent(context, ShabiResourcesService.class);
            intent.putExtra(APP_CODE, appCode);
            intent.putExtra(API_KEY, apiKey);
            intent.putExtra(RESOURCE_STORAGE_MAX_SIZE, resourcesStorageMaxSize);
            context.startService(intent);
        }

    }

    @Override
    public void onCreate() {
        super.onCreate();
        LogUtil.debug(TAG, "onCreate() was called.");
        sIsRunning = true;
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        LogUtil.debug(TAG, "onHandleIntent() was called.");
        if (intent == null) {
            LogUtil.debug(TAG, "onHandleIntent() intent is null.");
        } else {
            String appCode = intent.getStringExtra(APP_CODE);
            // アプリキーまたAPIキーが存在しない場合、処理が終わる。
            if (StringUtil.isEmpty(appCode)) {
                LogUtil.debug(TAG, "onHandleIntent() appCode is null or empty.");
            } else {
                String apiKey = intent.getStringExtra(API_KEY);

                if (StringUtil.isEmpty(apiKey)) {
                    LogUtil.debug(TAG, "onHandleIntent() apiKey is null or empty.");
                } else {
                    // A missing extra falls back to MAX_STORAGE_SIZE, 100 × 1024 × 1024 =
                    // 104,857,600 bytes.
                    int resourcesStorageMaxSize = intent.getIntExtra(
                            RESOURCE_STORAGE_MAX_SIZE, MAX_STORAGE_SIZE);
                    getAllResources(appCode, apiKey, resourcesStorageMaxSize);
                }
            }
        }
    }

    /**
     * サイバ全のリソースを同期HTTPリクエストで取得する。
     * 
     * @param appCode
     *            アプリコード
     * @param apiKey
     *            APIキー値
     * @param resourcesStorageMaxSize
     *            リソースの最大サイズ
     */
    private void getAllResources(String appCode, String apiKey, int resourcesStorageMaxSize) {
        // リソース更新フラグをFALSEにリセット。
        ShabiUtil.setIsResourcesUpdated(false, getApplicationContext());

        Map<String, String> paramMap = new HashMap<String, String>();
        paramMap.put(APP_CODE, appCode);
        // The random value goes in before signing, so the signature is computed over it.
        paramMap.put(RANDOM, StringUtil.generateRandomString(32));

        // The signature is computed before SIGNATURE is added, so it never covers itself.
        String signature = SignatureUtil.createSignature(paramMap, apiKey);
        paramMap.put(SIGNATURE, signature);

        // 同期HTTPリクエストにより、リソースを取得。
        JSONObject response = ShabiNetwork
                .getInstance().getSyncJsonRequest(
                        ShabiServerConfig.getBasicDomainSsl() + "/native/resource",
                        paramMap);
        // On a null reply nothing is stored, and the flag reset above stays false.
        if (response == null) {
            LogUtil.debug(TAG, "getAllResources() response is null.");
        } else {
            // 取得リソースを処理する。
            new ResourcesUtil(getApplicationContext()).checkResources(response, appCode,
                    resourcesStorageMaxSize);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        LogUtil.debug(TAG, "onDestroy() was called.");
        // Clearing the flag lets the next startService call launch the service again.
        sIsRunning = false;
    }

}
