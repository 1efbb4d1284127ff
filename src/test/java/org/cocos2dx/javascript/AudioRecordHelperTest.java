/*
 * Drives AudioRecordHelper after launching the activity and reads back the JS callbacks it queued
 * for the engine, covering success and failure codes. One test records, stops, then stops again;
 * the other installs a MediaRecorder shadow whose setAudioSource throws.
 */
package org.cocos2dx.javascript;

import static org.junit.Assert.assertEquals;

import android.media.MediaRecorder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaRecorder;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class AudioRecordHelperTest {

    @Test
    public void recordingSendsStartAndStopCallbacks() {
        AppActivity activity = AppTestSupport.launch();
        String filesDir = activity.getFilesDir().getPath();

        // Recording "a" writes a.m4a in the AudioRecord folder under the files dir; start reports
        // code 0, and stop reports code 0, that name and the full path.
        AudioRecordHelper.startRecord("a");
        AudioRecordHelper.stopRecord();
        // Nothing is recording now.
        AudioRecordHelper.stopRecord();

        // The second stop, with nothing recording, adds code 1 and two empty strings after the two
        // success callbacks.
        assertEquals(Arrays.asList(
                "if(window[\"startRecordAudioCallbacks\"])startRecordAudioCallbacks(0);",
                "if(window[\"stopRecordAudioCallbacks\"])stopRecordAudioCallbacks(0,\"a.m4a\",\""
                        + filesDir + "/AudioRecord/a.m4a\");",
                "if(window[\"stopRecordAudioCallbacks\"])stopRecordAudioCallbacks(1,\"\",\"\");"),
                AppTestSupport.evaluatedJs());
    }

    /** A microphone that is denied or held by another app. */
    @Implements(MediaRecorder.class)
    public static class ShadowBusyMicrophone extends ShadowMediaRecorder {
        @Implementation
        @Override
        protected void setAudioSource(int audioSource) {
            throw new RuntimeException("setAudioSource failed");
        }
    }

    @Test
    @Config(shadows = ShadowBusyMicrophone.class)
    public void busyMicrophoneReportsErrorOne() {
        AppTestSupport.launch();

        // The exception from setAudioSource surfaces as start code 1, and no other callback
        // follows.
        AudioRecordHelper.startRecord("b");

        assertEquals(Arrays.asList("if(window[\"startRecordAudioCallbacks\"])startRecordAudioCallbacks(1);"),
                AppTestSupport.evaluatedJs());
    }
}
