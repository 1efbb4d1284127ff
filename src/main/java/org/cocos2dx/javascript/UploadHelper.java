/*
 * Uploads one local file to OSS synchronously and returns the object's public URL, or null on
 * failure. Bucket, endpoint and access key pair are read from string resources on every call, and
 * a new client is built each time, so nothing is shared between uploads.
 */
package org.cocos2dx.javascript;

import android.content.Context;
import android.util.Log;

import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.OSS;
import com.alibaba.sdk.android.oss.OSSClient;
import com.alibaba.sdk.android.oss.ServiceException;
import com.alibaba.sdk.android.oss.common.auth.OSSCredentialProvider;
import com.alibaba.sdk.android.oss.common.auth.OSSPlainTextAKSKCredentialProvider;
import com.alibaba.sdk.android.oss.model.PutObjectRequest;

/**
 * 上传文件到阿里云OSS，endpoint、bucket和密钥在res/values/strings.xml中配置
 */
public class UploadHelper {

    /**
     * 同步上传文件
     * @param context
     * @param remotePath OSS上的对象名
     * @param localPath 本地文件路径
     * @return 上传后对象的URL，失败时返回null
     */
    public String uploadImage(Context context, String remotePath, String localPath) {
        String bucket = context.getString(R.string.oss_bucket);
        OSSCredentialProvider credentialProvider = new OSSPlainTextAKSKCredentialProvider(
                context.getString(R.string.oss_access_key_id), context.getString(R.string.oss_access_key_secret));
        OSS oss = new OSSClient(context, context.getString(R.string.oss_endpoint), credentialProvider);
        try {
            oss.putObject(new PutObjectRequest(bucket, remotePath, localPath));
            // Reached only if putObject returned without throwing, so a URL is never returned for
            // an object whose upload failed.
            return oss.presignPublicObjectURL(bucket, remotePath);
        } catch (ClientException | ServiceException e) {
            // Both client errors, such as network or local file problems, and errors answered by
            // the server end here; the caller sees only null.
            Log.e("UploadHelper", "upload failed: " + remotePath, e);
            return null;
        }
    }
}
