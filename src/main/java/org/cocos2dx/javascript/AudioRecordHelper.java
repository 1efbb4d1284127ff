/*
 * Records microphone audio as AAC in an MPEG-4 container and reports each start and stop to the JS
 * layer through scripts built with JSInterfaceUtil. The static startRecord and stopRecord both go
 * through one lazily created shared instance, whose MediaRecorder and current file name carry
 * state from one call to the next. Start writes to <files dir>/AudioRecord/<name>.m4a and calls
 * startRecordAudioCallbacks with 0 on success or 1 on failure. Stop calls stopRecordAudioCallbacks
 * with an error code, the file name and the full path.
 */
package org.cocos2dx.javascript;

import android.media.MediaRecorder;
import android.util.Log;

import java.io.File;
import java.io.IOException;

/**
 * 录音文件存放在应用的内部存储空间中，卸载应用自动删除。
 */
public class AudioRecordHelper {

    // 当前录音文件名，录制开始时保存，录制结束时回传
    private String mFilename = "";

    /**
     * 准备录音的回调
     * @param errorCode
     */
    private void _callbacksForStartRecord(int errorCode) {
        // The result is if(window["startRecordAudioCallbacks"])startRecordAudioCallbacks(0);, so
        // nothing runs when the JS side has not defined that function.
        String script = JSInterfaceUtil.createScript("startRecordAudioCallbacks"); // 拼接回调脚本
        script = JSInterfaceUtil.addArgsForNumber(script, errorCode); // 添加回调参数
        JSInterfaceUtil.executeJSScript(AppActivity.getAppActivity(), script); // 执行回调脚本
    }

    /**
     * 结束录音的回调
     * @param errorCode
     * @param filename
     * @param filepath
     */
    private void _callbacksForStopRecord(int errorCode, String filename, String filepath) {
        String script = JSInterfaceUtil.createScript("stopRecordAudioCallbacks");
        script = JSInterfaceUtil.addArgsForNumber(script, errorCode);
        script = JSInterfaceUtil.addArgsForString(script, filename);
        script = JSInterfaceUtil.addArgsForString(script, filepath);
        JSInterfaceUtil.executeJSScript(AppActivity.getAppActivity(), script);
    }

    private String _getAudioFileDir() {
        return AppActivity.getAppActivity().getFilesDir().getPath() + "/AudioRecord";
    }

    private String _getAudioFilePath(String filename) {
        return _getAudioFileDir() + "/" + filename;
    }
    /**
     * Frees the recorder and clears the state in both outcomes. It returns 0 when stop succeeded
     * or 2 when it threw; MediaRecorder.stop throws a RuntimeException when no valid audio was
     * captured, and the recorder is then reset before release.
     */
    private int _releaseRecorder() {
        try {
            mMediaRecorder.stop();
            mMediaRecorder.release();
            mMediaRecorder = null;
            mFilename = "";
            return 0;
        } catch (RuntimeException e) {
            mMediaRecorder.reset();
            mMediaRecorder.release();
            mMediaRecorder = null;
            mFilename = "";
            return 2;
        }
    }

    /**
     * Non-null only while a recording is active; stop checks this field, not mFilename, to decide
     * whether anything is being recorded.
     */
    private MediaRecorder mMediaRecorder;

    private static AudioRecordHelper sInstance;
    public static AudioRecordHelper getInstance() {
        if (sInstance == null) {
            sInstance = new AudioRecordHelper();
        }
        return sInstance;
    }

    private void _startRecord(String filename) {
        Log.i("AudioRecord", "_startRecord() filename: " + filename);
        String dir = _getAudioFileDir();
        File folder = new File(dir);
        if (!folder.exists()) folder.mkdir();

        // An earlier recording that was never stopped is released here; its result code is
        // discarded and no stop callback is sent for it.
        if (mMediaRecorder != null) {
            _releaseRecorder();
        }
        mMediaRecorder = new MediaRecorder();
        // The extension is appended here, so JS passes a bare name: startRecord("take1") writes
        // take1.m4a.
        mFilename = filename + ".m4a";
        String filepath = _getAudioFilePath(mFilename);
        Log.i("AudioRecord", "fileName:"+mFilename);
        Log.i("AudioRecord", "filePath:"+filepath);
        try {
            // MediaRecorder requires this order: source, output format, encoder and output file,
            // then prepare before start. Calls out of order throw IllegalStateException, which is
            // a RuntimeException and so lands in the catch below.
            mMediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);// 音频输入源
            mMediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4); // 设置输出格式
            mMediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);   // 设置音频的编码格式
            mMediaRecorder.setOutputFile(filepath);  // 设置输出存储文件
            mMediaRecorder.prepare();
            mMediaRecorder.start();
            _callbacksForStartRecord(0);
        } catch (RuntimeException | IOException e) {
            // setAudioSource and start throw RuntimeException when the microphone is denied or busy.
            e.printStackTrace();
            mMediaRecorder.release();
            mMediaRecorder = null;
            _callbacksForStartRecord(1);
        }
    }

    private void _stopRecord() {
        if (mMediaRecorder == null) {
            _callbacksForStopRecord(1, "", "");
        } else {
            // Name and path must be read before _releaseRecorder, which clears mFilename.
            String filename = mFilename;
            String filepath = _getAudioFilePath(filename);
            int errorCode = _releaseRecorder();
            _callbacksForStopRecord(errorCode, filename, filepath);
        }
    }

    public static void startRecord(final String filename) {
        AudioRecordHelper.getInstance()._startRecord(filename);
    }

    public static void stopRecord() {
        AudioRecordHelper.getInstance()._stopRecord();
    }
}
