/*
 * Drives ShabiResourcesService inside Robolectric as Android would. startService records an
 * intent, and sync builds the service from that intent and runs create and startCommand. It then
 * drains every non-main looper so the queued download work finishes before the app's resource
 * folder is returned. run passes the appCode and apiKey system properties to sync, then prints
 * each stored file and the updated flag.
 */
package melvoza.shabi.sdk;

import static org.robolectric.Shadows.shadowOf;

import melvoza.shabi.sdk.service.ShabiResourcesService;
import melvoza.shabi.sdk.util.ShabiUtil;

import android.app.Application;
import android.os.Looper;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLooper;

/**
 * アプリとしてリソースサービスを起動し、保存されたリソースを表示する例。Robolectricがホストになる。
 * 
 * <pre>
 * mvn -B test -Dtest=ResourceSyncExample -Dshabi.basicDomainSsl=http://localhost:8080 \
 *     -DappCode=app1 -DapiKey=key1
 * </pre>
 */
@RunWith(RobolectricTestRunner.class)
public class ResourceSyncExample {

    /**
     * startServiceが送ったインテントをAndroidと同じようにサービスに渡し、
     * ワーカースレッドの処理を待つ。
     * 
     * @return 保存先フォルダ
     */
    public static File sync(String appCode, String apiKey, int resourcesStorageMaxSize) {
        Application application = RuntimeEnvironment.getApplication();
        ShabiResourcesService.startService(application, appCode, apiKey,
                resourcesStorageMaxSize);
        // getNextStartedService takes the intent that startService recorded, because Robolectric
        // does not start services on its own.
        ServiceController<ShabiResourcesService> controller = Robolectric.buildService(
                ShabiResourcesService.class, shadowOf(application).getNextStartedService());
        controller.create().startCommand(0, 1);
        // Idling each non-main looper runs the messages already posted to it, so the background
        // work completes before sync returns.
        for (Looper looper : ShadowLooper.getAllLoopers()) {
            if (looper != Looper.getMainLooper()) {
                shadowOf(looper).idle();
            }
        }
        controller.destroy();
        return new File(application.getFilesDir(), "shabi/" + appCode);
    }

    @Test
    public void run() {
        File folder = sync(System.getProperty("appCode"), System.getProperty("apiKey"),
                ShabiResourcesService.MAX_STORAGE_SIZE);
        File[] files = folder.listFiles();
        // listFiles returns null when the folder was never created, for example after a rejected
        // key; an empty array is substituted.
        for (File file : files == null ? new File[0] : files) {
            System.out.println(file.getName() + ": " + file.length() + " bytes");
        }
        System.out.println("resources updated: "
                + ShabiUtil.getIsResourcesUpdated(RuntimeEnvironment.getApplication()));
    }
}
