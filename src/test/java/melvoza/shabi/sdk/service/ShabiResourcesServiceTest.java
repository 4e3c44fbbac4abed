/*
 * Tests resource download end to end against a local resource server that runs as a separate JDK
 * process for each test. Before each test, one resource named banner is written with 1x and 2x
 * images. The server is launched on a free port and the SDK's base URL property is pointed at it.
 * After each test the process is destroyed.
 */
package melvoza.shabi.sdk.service;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import melvoza.shabi.sdk.ResourceSyncExample;
import melvoza.shabi.sdk.util.ShabiUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * The xhdpi qualifier sets the screen density that makes res2x the expected pick, as ShabiUtilTest
 * also shows.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "xhdpi")
public class ShabiResourcesServiceTest {

    @Rule
    public TemporaryFolder temporaryFolder = new TemporaryFolder();

    private Process server;

    @Before
    public void startServer() throws Exception {
        File banner = temporaryFolder.newFolder("banner");
        Files.write(new File(banner, "res1x").toPath(), "1x".getBytes());
        Files.write(new File(banner, "res2x").toPath(), "2x image".getBytes());
        // Port 0 lets the server choose a free port; app1 and key1 are the only app code and key
        // it accepts, and each subfolder of the root is one resource.
        server = new ProcessBuilder(System.getProperty("java.home") + "/bin/java",
                "stubs/ShabiResourceServer.java", "0", "app1", "key1",
                temporaryFolder.getRoot().getPath()).redirectErrorStream(true).start();
        // Blocks until the server prints its first line, which ends with the chosen port after the
        // last space.
        String line = new BufferedReader(new InputStreamReader(server.getInputStream())).readLine();
        System.setProperty("shabi.basicDomainSsl",
                "http://localhost:" + line.substring(line.lastIndexOf(' ') + 1));
    }

    @After
    public void stopServer() {
        // Ending the process frees its port so the next test starts a fresh server.
        server.destroy();
    }

    @Test
    public void storesTheImageOfTheScreensDensity() throws Exception {
        File folder = ResourceSyncExample.sync("app1", "key1",
                ShabiResourcesService.MAX_STORAGE_SIZE);
        // Only the 8-byte 2x file is stored, under the resource's name, and the complete download
        // sets the updated flag.
        assertArrayEquals("2x image".getBytes(),
                Files.readAllBytes(new File(folder, "banner").toPath()));
        assertTrue(ShabiUtil.getIsResourcesUpdated(RuntimeEnvironment.getApplication()));
        // Smaller than the file: the folder is emptied and the file is not stored.
        assertEquals(0, ResourceSyncExample.sync("app1", "key1", 4).list().length);
    }

    @Test
    public void wrongApiKeyStoresNothing() {
        // The server checks the signature with key1, so a request signed with another key gets 403
        // and nothing is downloaded.
        File folder = ResourceSyncExample.sync("app1", "wrong",
                ShabiResourcesService.MAX_STORAGE_SIZE);
        assertFalse(folder.exists());
        assertFalse(ShabiUtil.getIsResourcesUpdated(RuntimeEnvironment.getApplication()));
    }
}
