/*
 * Serves the JS layer with camera capture, album picking, runtime permissions, image compression
 * and upload, and reports every result by evaluating a window.NativeCallback call on the GL
 * thread. takePhoto checks permissions and calls callCamera, which creates an output location and
 * stores it in the static mCameraUri or cameraFileName before launching the camera;
 * pickImageFromAlbum launches a picker instead. The instance method onActivityResult later reads
 * that stored state, turns the returned Uri into a path with changeUriToPath and getImagePath,
 * shrinks the image with compressImage and sends the new path to onPickPhoto.
 */
package org.cocos2dx.javascript;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.provider.Settings;
import android.util.Log;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.cocos2dx.lib.Cocos2dxHelper;
import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;

public class NativeUtils {
    private static NativeUtils mInstance;
    /**
     * Request code used by callCamera to launch the camera and matched again in onActivityResult.
     */
    public static final int PHOTO_CAMERA = 10010; // 拍照
    public static final String IMAGE_UNSPECIFIED = "image/*";
    /**
     * Absolute path of the camera output file below Android Q, written by callCamera and read when
     * the PHOTO_CAMERA result arrives.
     */
    private static String cameraFileName;
    private Uri tempUri;
    public static NativeUtils getInstance() {
        if (mInstance == null) {
            mInstance = new NativeUtils();
        }
        return mInstance;
    }



    /**
     * Returns a power-of-two inSampleSize by doubling while half the size divided by the factor
     * still exceeds a limit. For 5000x3000 with 2000x2000 limits, 2500 > 2000 gives 2, then 1250
     * and 750 fit, so decoding yields about 2500x1500; images already within the limits get 1.
     */
    private int calculateSampleSize(BitmapFactory.Options options, int compressImageMaxWidth, int compressImageMaxHeight) {
        int sampleSize = 1;

        int width = options.outWidth;
        int height = options.outHeight;
        if (width > compressImageMaxWidth || height > compressImageMaxHeight) {

            while (width * 0.5 / sampleSize > compressImageMaxWidth || height * 0.5 / sampleSize > compressImageMaxHeight) {
                sampleSize *= 2;
            }
        }
        return sampleSize;
    }

    /**
     * Output Uri of the last camera launch; from Android Q on, onActivityResult resolves it to a
     * path.
     */
    private static Uri mCameraUri;

    private static String escapeJSString(String s) {
        String value = String.valueOf(s);
        StringBuilder sb = new StringBuilder(value.length());
        for (int i = 0; i < value.length(); i++) {
            char c = value.charAt(i);
            switch (c) {
                case '\\': sb.append("\\\\"); break;
                case '\'': sb.append("\\'"); break;
                case '"': sb.append("\\\""); break;
                case '\n': sb.append("\\n"); break;
                case '\r': sb.append("\\r"); break;
                default:
                    if (c < 0x20 || c == 0x2028 || c == 0x2029) {
                        sb.append(String.format(Locale.US, "\\u%04x", (int) c));
                    } else {
                        sb.append(c);
                    }
            }
        }
        return sb.toString();
    }

    public static void callCamera() {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // With no app able to capture, nothing is launched and JS gets no callback.
        if (intent.resolveActivity(Cocos2dxHelper.getActivity().getPackageManager()) != null) {
            // 设置系统相机拍照后的输出路径
            // 创建临时文件
            Uri photoUri =null;
            // Q and later get a MediaStore entry; older versions use a file under external
            // storage, exposed from Nougat on through the FileProvider whose authority is the
            // package name plus ".fileprovider", and as a plain file Uri before that.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                photoUri = createImageUri();
            } else {
                File photoFile= null;
                try {
                    photoFile = createImageFile();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                if (photoFile != null) {
                    cameraFileName = photoFile.getAbsolutePath();
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        photoUri = FileProvider.getUriForFile(Cocos2dxHelper.getActivity(), Cocos2dxHelper.getActivity().getPackageName() + ".fileprovider", photoFile);
                    }else{
                        photoUri = Uri.fromFile(photoFile);
                    }
                }
            }
            System.out.println("photoUri = "+ photoUri);
            // A failed file or MediaStore creation leaves photoUri null, so the camera is not
            // started.
            if(photoUri!=null){
                mCameraUri = photoUri;
                // Below Lollipop each activity that can handle the intent is also granted read and
                // write access to the output Uri directly.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                    List<ResolveInfo> resInfoList = Cocos2dxHelper.getActivity().getPackageManager()
                            .queryIntentActivities(intent,
                                    PackageManager.MATCH_DEFAULT_ONLY);
                    for (ResolveInfo resolveInfo : resInfoList) {
                        String packageName = resolveInfo.activityInfo.packageName;
                        Cocos2dxHelper.getActivity().grantUriPermission(packageName, photoUri, Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    }
                }
                intent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
                intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                Cocos2dxHelper.getActivity().startActivityForResult(intent, PHOTO_CAMERA);

            }
        }
    }



    /**
     * Names the file by the current second (yyyyMMdd_HHmmss.jpg) in Pictures/writeapp under the
     * external storage root, so two captures within one second share a name. Returns null when
     * that storage is not mounted.
     */
    private static File createImageFile() throws IOException{
        // 创建图片文件名
        @SuppressLint("SimpleDateFormat")
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault()).format(new Date());
        String imageFileName = timeStamp + ".jpg";
        // 默认位置
        File storageDir = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + Environment.DIRECTORY_PICTURES + File.separator + "writeapp");
        if (!storageDir.exists()) {
            storageDir.mkdirs();
        }
        File imageFile = new File(storageDir, imageFileName);
        String storageState = Environment.getStorageState(imageFile);
        if (Environment.MEDIA_MOUNTED.equals(storageState)) {
            return imageFile;
        }
        return null;
    }

    /**
     * Inserts an image row named by the current milliseconds under Pictures/writeapp and returns
     * the resolver's Uri, which callCamera checks for null.
     */
    private static Uri createImageUri() {
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.DISPLAY_NAME, "" + System.currentTimeMillis());
        if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.Q) {
            values.put(MediaStore.Images.Media.RELATIVE_PATH, Environment.DIRECTORY_PICTURES + File.separator + "writeapp");
        }
        values.put(MediaStore.Images.Media.MIME_TYPE, "image/JPEG");
        return Cocos2dxHelper.getActivity().getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
    }


    /**
     * 压缩图片
     * @param path 原图路径
     * @param max_width 最大宽度
     * @param max_height 最大高度
     * @param deleteOriginFile 压缩后是否删除原图
     * @return 图片压缩后临时存放的路径
     */
    private String compressImage(String path, int max_width, int max_height, boolean deleteOriginFile) {
        Bitmap bitmap;
        BitmapFactory.Options options = new BitmapFactory.Options();
        // The first decode only fills outWidth and outHeight; the flag must be cleared so the
        // second decode returns a bitmap.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        options.inJustDecodeBounds = false;

        options.inSampleSize= calculateSampleSize(options, max_width, max_height);
        bitmap = BitmapFactory.decodeFile(path, options);
        if (bitmap == null) {
            return "";
        }

        // Capped at 1 so images are only shrunk: the 2500x1500 sample from calculateSampleSize
        // gives min(0.8, 1.33) = 0.8 and ends at 2000x1200.
        float scale = Math.min(1f, Math.min(max_width / (float) bitmap.getWidth(), max_height / (float) bitmap.getHeight()));
        if (scale < 1) {
            Matrix matrix = new Matrix();
            matrix.setScale(scale, scale);
            bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);

        }

        String newFilePath = "";
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 70, baos);
        FileOutputStream fos = null;
        try {
            // A millisecond timestamp, a random number below 10000 and the _a suffix keep the copy
            // apart from the original it is written next to.
            String fileName = new SimpleDateFormat("yyyyMMdd_HHmmss_SSS",Locale.getDefault()).format(new Date()) + "_" + ((int) (Math.random() * 10000f)) + "_a.jpg";

            newFilePath = new File(path).getParent() + File.separator +  fileName;
            File file = new File(newFilePath);
            fos = new FileOutputStream(file);
            fos.write(baos.toByteArray());
            fos.flush();
            fos.close();
            if(deleteOriginFile){
                // 删除原图失败时仍返回压缩后的路径
                try {
                    FileUtil.deleteDirOrFile(path);
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }


        } catch (Exception e) {
            // Any write failure returns an empty path, the same value JS gets when decoding fails.
            e.printStackTrace();
            newFilePath="";
        } finally {
            CloseUtils.closeIO(fos);
        }

        return newFilePath;

    }

    /**
     * Null gives an empty string; a Uri matching no branch, such as a document from another
     * provider, gives null.
     */
    private String changeUriToPath(Uri uri) {
        String path = null;
        if (uri==null) {
            return "";
        }
        if (DocumentsContract.isDocumentUri(Cocos2dxHelper.getActivity(), uri)) {
            String docId = DocumentsContract.getDocumentId(uri);
            if("com.android.providers.media.documents".equals(uri.getAuthority())) {
                // Media document ids have the form type:number, so the part after the colon is the
                // MediaStore _ID for the selection.
                String id = docId.split(":")[1];
                String selection = MediaStore.Images.Media._ID + "=" + id;
                path = getImagePath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, selection);
            } else if("com.android.providers.downloads.documents".equals(uri.getAuthority())) {
                // Download document ids are parsed as a long and appended to the public downloads
                // content Uri.
                Uri contentUri = ContentUris.withAppendedId(Uri.parse("content://downloads/public_downloads"),Long.valueOf(docId));
                path = getImagePath(contentUri, null);
            }
        } else if("content".equalsIgnoreCase(uri.getScheme())) {
            path = getImagePath(uri, null);
        } else if("file".equalsIgnoreCase(uri.getScheme())){
            path = uri.getPath();
        }
        return path;
    }

    /**
     * Returns the DATA column of the first matching row, or null when the query yields no cursor
     * or no rows; the cursor is closed either way.
     */
    private String getImagePath(Uri uri, String selection) {
        String path = null;
        // 通过Uri和selection来获取真实的图片路径
        Cursor cursor = Cocos2dxHelper.getActivity().getContentResolver().query(uri, null, selection, null, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                path = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA));
            }
            cursor.close();
        }
        return path;
    }


    private static final int REQUEST_CODE_PICK_IMAGE = 101;
    private static final int REQUEST_CODE_PICK_VIDEO = 102;
    private static int REQUEST_EXTERNAL_STORAGE = 1;

    public static void pickImageFromAlbum(String args) {
        if (!args.equals("image") && !args.equals("video")) {
            return;
        }
        Log.d("NativeUtils", "pickImageFromAlbum");

        Intent intent_photo = new Intent(Intent.ACTION_PICK,null);
        intent_photo.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, IMAGE_UNSPECIFIED);
        if (args.equals("image")) {
            Cocos2dxHelper.getActivity().startActivityForResult(intent_photo, REQUEST_CODE_PICK_IMAGE);
        } else if (args.equals("video")) {
            Cocos2dxHelper.getActivity().startActivityForResult(intent_photo, REQUEST_CODE_PICK_VIDEO);
        }
    }

    public static void requestPermissions(String permissions, int requestCode) {

        // Split on commas without trimming, so a space after a comma stays part of the next name.
        ActivityCompat.requestPermissions(Cocos2dxHelper.getActivity(),
                permissions.split(","),
                requestCode);
    }
    public static void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults){

        // Both arrays are joined with commas: code 1002 with the first permission granted and the
        // second denied sends onPermissionsResult(1002, 'first,second', '0,-1'), since granted is
        // 0 and denied is -1.
        String ps = "";
        for (int i=0;i<permissions.length;i++){
            if (i>0){
                ps += ",";
            }
            ps += permissions[i];
        }
        String grants = "";
        for (int i=0;i<grantResults.length;i++){
            if (i>0){
                grants += ",";
            }
            grants+= grantResults[i];
        }
        final String script = String.format("window.NativeCallback.onPermissionsResult(%d, '%s', '%s')", requestCode, ps, grants);

        Cocos2dxHelper.runOnGLThread(new Runnable() {
            @Override
            public void run() {
                Cocos2dxJavascriptJavaBridge.evalString(script);
            }
        });
    }

    public static boolean checkPermission(String permission) {
        return ContextCompat.checkSelfPermission(Cocos2dxHelper.getActivity(), permission)
                == PackageManager.PERMISSION_GRANTED;
    }
    // 检查是否授权
    public static boolean isCameraAuthorize()
    {
        return (ContextCompat.checkSelfPermission(Cocos2dxHelper.getActivity(), Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED);
    }

    public static boolean shouldShowRequestPermissionRationale(String permission) {
        return ActivityCompat.shouldShowRequestPermissionRationale(Cocos2dxHelper.getActivity(), permission);
    }

    /**
     * Opens this app's system details page with request code 2000; coming back with a non-OK
     * result takes onActivityResult's else branch.
     */
    public static void showSetting() {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);

        intent.setData(Uri.fromParts("package",
                Cocos2dxHelper.getActivity().getPackageName(), null));
        int SETTING_REQUESTCODE = 2000;
        Cocos2dxHelper.getActivity().startActivityForResult(intent, SETTING_REQUESTCODE);
    }

    /**
     * The camera starts only when all three permissions are already held; otherwise the missing
     * ones are requested with code 1002 and this call starts no capture.
     */
    public static void takePhoto() {
        String[] PERMISSIONS = {Manifest.permission.WRITE_EXTERNAL_STORAGE,
                                Manifest.permission.READ_EXTERNAL_STORAGE,
                                Manifest.permission.CAMERA};
        ArrayList<String> lackedPermission = new ArrayList<String>();
        for (int i = 0; i < PERMISSIONS.length; i++) {
            if (ContextCompat.checkSelfPermission(Cocos2dxHelper.getActivity(), PERMISSIONS[i]) != PackageManager.PERMISSION_GRANTED) {
                lackedPermission.add(PERMISSIONS[i]);
            }
        }
        if (lackedPermission.size() == 0) {
            callCamera();
        } else {
            String[] requestPermissions = new String[lackedPermission.size()];
            lackedPermission.toArray(requestPermissions);
            ActivityCompat.requestPermissions(Cocos2dxHelper.getActivity(), requestPermissions, 1002);
        }
    }

    /**
     * Any non-OK result, whatever its request code, sends an empty path to onPickPhoto, so a
     * cancelled pick, a cancelled capture and the settings page look the same to JS.
     */
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.d("NativeUtils", "onActivityResult");

        String path = "";
        String new_path = "";
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == REQUEST_CODE_PICK_IMAGE) {
                // A pick without data returns with no callback to JS.
                if (data == null) {
                    Log.e("NativeUtils", "onActivityResult REQUEST_CODE_PICK_IMAGE data is null");
                    return;
                }
                Log.d("NativeUtils", "onActivityResult REQUEST_CODE_PICK_IMAGE");
                path = changeUriToPath(data.getData());
                Log.d("NativeUtils", path);
                // Album picks are limited to 2000x2000 and the original is kept.
                new_path = compressImage(path, 2000, 2000, false);
                final String script = escapeJSString(new_path);
                Cocos2dxHelper.runOnGLThread(new Runnable() {
                    @Override
                    public void run() {
                        Cocos2dxJavascriptJavaBridge.evalString(String.format("window.NativeCallback.onPickPhoto('%s')", script));
                    }
                });
            } else if (requestCode == REQUEST_CODE_PICK_VIDEO) {
                Log.d("NativeUtils", "onActivityResult REQUEST_CODE_PICK_VIDEO");
            } else if (requestCode == PHOTO_CAMERA) {
                Log.d("NativeUtils", "onActivityResult PHOTO_CAMERA");

                String cameraPath = "";
                // From Q on the capture went through the MediaStore Uri, so its path comes from
                // the content query; earlier versions stored the file path directly.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    cameraPath = changeUriToPath(mCameraUri);
                } else {
                    cameraPath = cameraFileName;
                }

                // The camera original is deleted once the compressed copy is written.
                new_path = compressImage(cameraPath, 2000, 2000, true);
                final String script = String.format("window.NativeCallback.onPickPhoto('%s')", escapeJSString(new_path));
                Cocos2dxHelper.runOnGLThread(new Runnable() {
                    @Override
                    public void run() {
                        Log.i("onPickPhoto", "返回path = " + script);
                        Cocos2dxJavascriptJavaBridge.evalString(script);
                    }
                });
            }
        } else {
            Cocos2dxHelper.runOnGLThread(new Runnable() {
                @Override
                public void run() {
                    Cocos2dxJavascriptJavaBridge.evalString(String.format("window.NativeCallback.onPickPhoto('%s')", ""));
                }
            });
        }
    }

    /**
     * 上传文件到OSS
     * @param filePath
     */
    public static void uploadFileToOSS(String filePath) {
        UploadHelper uploadHelper = new UploadHelper();
        Log.d("NativeUtils", "uploadFile " + filePath);
        String filename = new File(filePath).getName();
        // A local /x/a.jpg becomes writing/homework/<IMEI>/a.jpg.
        String remotePath = "writing/homework/" + AppActivity.getIMEI() + "/" + filename;
        Log.d("NativeUtils", "remotePath " + remotePath);
        // uploadImage is called on the current thread and only the JS callback is posted to the GL
        // thread; a null result sends no callback.
        String filepath = uploadHelper.uploadImage(Cocos2dxHelper.getActivity(), remotePath, filePath);
        if (filepath != null) {
            final String script = String.format("window.NativeCallback.onUploadFileToOSS('%s')", escapeJSString(filepath));
            Cocos2dxHelper.runOnGLThread(new Runnable() {
                @Override
                public void run() {
                    Cocos2dxJavascriptJavaBridge.evalString(script);
                }
            });
        }
    }
}
