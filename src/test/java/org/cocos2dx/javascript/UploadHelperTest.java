/*
 * Runs NativeUtils.uploadFileToOSS end to end against a local HTTP object store on the configured
 * endpoint's port, then checks the stored bytes and the URL callback sent to the game. setUp fixes
 * the device id, which becomes part of the object key. A second test, with no server running,
 * checks that a failed upload sends no callback.
 */
package org.cocos2dx.javascript;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.net.Uri;
import android.telephony.TelephonyManager;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.util.Collections;

import oss.OssServerStandIn;

@RunWith(RobolectricTestRunner.class)
public class UploadHelperTest {
    private static final byte[] PAGE = {1, 2, 3, 4, 5};

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private AppActivity activity;
    private File page;

    @Before
    public void setUp() throws Exception {
        activity = AppTestSupport.launch();
        // A fixed device id keeps the object key predictable: writing/homework/dev1/page.jpg.
        shadowOf(activity.getSystemService(TelephonyManager.class)).setDeviceId("dev1");
        page = folder.newFile("page.jpg");
        Files.write(page.toPath(), PAGE);
    }

    @Test
    public void uploadStoresFileAndSendsItsUrl() throws Exception {
        String endpoint = activity.getString(R.string.oss_endpoint);
        String bucket = activity.getString(R.string.oss_bucket);
        File store = folder.newFolder("oss");
        // The server binds loopback on the endpoint's port, so the endpoint resource must name a
        // loopback host with an explicit port.
        OssServerStandIn server = new OssServerStandIn(Uri.parse(endpoint).getPort(), store);
        server.start();
        try {
            NativeUtils.uploadFileToOSS(page.getPath());
        } finally {
            // Stopped in finally, so a failing upload does not leave the port bound for later
            // tests.
            server.stop();
        }

        // The key is a fixed prefix, then the device id, then the local file name.
        String key = "writing/homework/dev1/page.jpg";
        assertArrayEquals(PAGE, Files.readAllBytes(new File(store, bucket + "/" + key).toPath()));
        assertEquals(Collections.singletonList("window.NativeCallback.onUploadFileToOSS('"
                + endpoint + "/" + bucket + "/" + key + "')"), AppTestSupport.evaluatedJs());
    }

    @Test
    public void failedUploadSendsNothing() {
        // No server listens on the endpoint.
        NativeUtils.uploadFileToOSS(page.getPath());

        // Upload failure gives no callback at all, not an empty or error one.
        assertTrue(AppTestSupport.evaluatedJs().isEmpty());
    }
}
