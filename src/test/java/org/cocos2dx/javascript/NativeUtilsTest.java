/*
 * Exercises NativeUtils' photo, permission and settings entry points, with the test acting as
 * Android: it answers started activities through receiveResult, grants or denies permissions on
 * the application shadow, registers a camera app and a MediaStore provider, and writes real JPEG
 * files. Results come back as window.NativeCallback scripts, read through
 * AppTestSupport.evaluatedJs after the main looper is idled. setUp launches a new activity before
 * each test.
 */
package org.cocos2dx.javascript;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;
import android.provider.Settings;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowActivity.PermissionsRequest;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Collections;
import java.util.List;

/** Photos and permissions. The test plays Android's part: picker, camera, MediaStore and answers. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE) // real JPEG encoding and decoding
public class NativeUtilsTest {
    private static final String CAMERA = Manifest.permission.CAMERA;
    private static final String RECORD_AUDIO = Manifest.permission.RECORD_AUDIO;

    /**
     * A fresh activity per test; launching it also replaces the static instance that
     * AppActivity.getAppActivity returns.
     */
    private AppActivity activity;

    @Before
    public void setUp() {
        activity = AppTestSupport.launch();
    }

    @Test
    public void albumPickGivesCompressedCopyOrEmptyWhenCancelled() throws Exception {
        // An "image" type starts the system picker with request code 101, which the result must
        // carry back.
        NativeUtils.pickImageFromAlbum("image");
        IntentForResult pick = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        assertEquals("image/*", pick.intent.getType());
        assertEquals(101, pick.requestCode);

        // A 3000x1500 picture, larger than the copy that NativeUtils hands back.
        File original = writeJpeg(new File(activity.getCacheDir(), "album.jpg"), 3000, 1500);
        // Delivering the result runs AppActivity.onActivityResult, which forwards it to
        // NativeUtils.
        shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(original)));
        // The copy sits in the same folder under a new name, and the picked original is kept,
        // unlike the camera case.
        File copy = new File(pickedPhoto());
        assertEquals(original.getParentFile(), copy.getParentFile());
        assertNotEquals(original, copy);
        assertTrue(original.exists());
        BitmapFactory.Options size = new BitmapFactory.Options();
        size.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(copy.getPath(), size);
        // 3000x1500 comes back as 2000x1000: both sides shrink by the same factor, so the 2:1
        // ratio is kept.
        assertEquals(2000, size.outWidth);
        assertEquals(1000, size.outHeight);

        // A cancelled pick still sends a callback, with an empty path.
        shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_CANCELED, null);
        assertEquals("", pickedPhoto());

        // A type other than "image", here "audio", starts no activity.
        NativeUtils.pickImageFromAlbum("audio");
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
    }

    @Test
    public void takePhotoAsksForMissingPermissions() {
        // Camera is already granted, so only the two storage permissions are requested, under
        // request code 1002.
        shadowOf(activity.getApplication()).grantPermissions(CAMERA);

        NativeUtils.takePhoto();

        PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(1002, request.requestCode);
        assertArrayEquals(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE}, request.requestedPermissions);
    }

    @Test
    public void cameraPhotoGivesCompressedCopyAndDeletesOriginal() throws Exception {
        // With all three permissions granted, the capture intent is started instead of a
        // permission request.
        shadowOf(activity.getApplication()).grantPermissions(CAMERA,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        // Registers an app that answers ACTION_IMAGE_CAPTURE, so the capture intent resolves.
        ResolveInfo camera = new ResolveInfo();
        camera.activityInfo = new ActivityInfo();
        camera.activityInfo.applicationInfo = new ApplicationInfo();
        camera.activityInfo.packageName = camera.activityInfo.applicationInfo.packageName = "com.example.camera";
        camera.activityInfo.name = "com.example.camera.Capture";
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), camera);
        // MediaStoreProvider reports this file as the _data path of its row; the file is written
        // only later, as a camera would save it.
        MediaStoreProvider.data = new File(activity.getCacheDir(), "camera.jpg");
        Robolectric.setupContentProvider(MediaStoreProvider.class, MediaStore.AUTHORITY);

        NativeUtils.takePhoto();
        IntentForResult capture = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.intent.getAction());
        assertEquals(NativeUtils.PHOTO_CAMERA, capture.requestCode);
        // Row 1 is what this provider's insert returns, so the output Uri comes from a MediaStore
        // insert.
        assertEquals(ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, 1),
                capture.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT));

        writeJpeg(MediaStoreProvider.data, 2400, 1800);
        // The result carries no data Intent, so the photo has to be found through the output Uri.
        shadowOf(activity).receiveResult(capture.intent, Activity.RESULT_OK, null);
        File copy = new File(pickedPhoto());
        assertTrue(copy.exists());
        assertNotEquals(MediaStoreProvider.data, copy);
        // Unlike the album pick, the camera's original is deleted, leaving only the compressed
        // copy.
        assertFalse(MediaStoreProvider.data.exists());
    }

    @Test
    public void requestPermissionsReportsTheAnswer() {
        // Names arrive as one comma-separated string and are requested as an array in the same
        // order, with the caller's request code.
        NativeUtils.requestPermissions(CAMERA + "," + RECORD_AUDIO, 7);
        PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(7, request.requestCode);
        assertArrayEquals(new String[]{CAMERA, RECORD_AUDIO}, request.requestedPermissions);

        // Called directly, as the system would call it; 0 and -1 are Android's granted and denied
        // values.
        activity.onRequestPermissionsResult(7, request.requestedPermissions, new int[]{0, -1});

        // The names and the answers are each sent back as one comma-joined string, in the order
        // requested, with the request code first.
        assertEquals(Collections.singletonList("window.NativeCallback.onPermissionsResult(7, '"
                + CAMERA + "," + RECORD_AUDIO + "', '0,-1')"), AppTestSupport.evaluatedJs());
    }

    @Test
    public void permissionChecksAnswerFromPermissionState() {
        shadowOf(activity.getApplication()).grantPermissions(CAMERA);
        // The rationale flag is set only for RECORD_AUDIO, so CAMERA answers false.
        shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(RECORD_AUDIO, true);

        assertTrue(NativeUtils.checkPermission(CAMERA));
        // isCameraAuthorize follows the CAMERA grant and turns false after denyPermissions below.
        assertTrue(NativeUtils.isCameraAuthorize());
        assertFalse(NativeUtils.checkPermission(RECORD_AUDIO));
        assertTrue(NativeUtils.shouldShowRequestPermissionRationale(RECORD_AUDIO));
        assertFalse(NativeUtils.shouldShowRequestPermissionRationale(CAMERA));

        shadowOf(activity.getApplication()).denyPermissions(CAMERA);
        assertFalse(NativeUtils.isCameraAuthorize());
    }

    @Test
    public void showSettingOpensAppDetails() {
        // Opens this app's details page in system settings with request code 2000.
        NativeUtils.showSetting();

        IntentForResult settings = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.intent.getAction());
        assertEquals(Uri.parse("package:" + activity.getPackageName()), settings.intent.getData());
        assertEquals(2000, settings.requestCode);
    }

    /**
     * Writes a blank bitmap of the given size as a JPEG at quality 90; the tests care only about
     * its dimensions.
     */
    private static File writeJpeg(File file, int width, int height) throws IOException {
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return file;
    }

    /** The path of the one onPickPhoto callback sent since the last call. */
    private static String pickedPhoto() {
        // evaluatedJs idles the main looper first, so callbacks posted to the GL thread are
        // included; the last script is the newest.
        List<String> scripts = AppTestSupport.evaluatedJs();
        String script = scripts.get(scripts.size() - 1);
        String prefix = "window.NativeCallback.onPickPhoto('";
        // Fails with the whole script as the message when the newest callback is not
        // onPickPhoto('...').
        assertTrue(script, script.startsWith(prefix) && script.endsWith("')"));
        // Strips the prefix and the trailing quote and parenthesis, so
        // "window.NativeCallback.onPickPhoto('/x.jpg')" gives "/x.jpg".
        return script.substring(prefix.length(), script.length() - 2);
    }

    /** The host's MediaStore: each insert is row 1, whose _data is the camera's file. */
    public static class MediaStoreProvider extends ContentProvider {
        /**
         * Static so the test can set the file before Robolectric creates the provider; query
         * returns it for any Uri.
         */
        static File data;

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            // Every insert returns row 1 of the given table, which is the Uri the camera test
            // expects in EXTRA_OUTPUT.
            return ContentUris.withAppendedId(uri, 1);
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            // One row with only the _data column, whatever projection or selection is asked for.
            MatrixCursor cursor = new MatrixCursor(new String[]{MediaStore.Images.Media.DATA});
            cursor.addRow(new Object[]{data.getPath()});
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] selectionArgs) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
            return 0;
        }
    }
}
