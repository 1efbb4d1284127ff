/*
 * Runs the game inside the engine activity and makes the running instance reachable from static
 * code: onCreate stores it in a static field that getAppActivity and getIMEI read. Activity
 * results and permission answers go to the base class first and are then forwarded to NativeUtils,
 * which handles photo and permission callbacks.
 */
package org.cocos2dx.javascript;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.telephony.TelephonyManager;

import org.cocos2dx.lib.Cocos2dxActivity;

/**
 * 应用入口，游戏运行在Cocos2dxActivity中
 */
public class AppActivity extends Cocos2dxActivity {

    private static AppActivity sAppActivity;

    public static AppActivity getAppActivity() {
        return sAppActivity;
    }

    /**
     * 设备ID，上传文件时作为OSS路径的一部分
     */
    @SuppressLint({"MissingPermission", "HardwareIds"})
    public static String getIMEI() {
        // Uses the instance stored by onCreate, so calling this before any AppActivity has been
        // created throws NullPointerException.
        TelephonyManager telephonyManager = (TelephonyManager) sAppActivity.getSystemService(Context.TELEPHONY_SERVICE);
        return telephonyManager.getDeviceId();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        sAppActivity = this;
    }

    // 相册、相机的结果交给NativeUtils
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        NativeUtils.getInstance().onActivityResult(requestCode, resultCode, data);
    }

    // 权限申请的结果交给NativeUtils
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        NativeUtils.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }
}
