package org.cocos2dx.javascript;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class AudioRecordHelperTest {

    @Test
    public void recordingSendsStartAndStopCallbacks() {
        AppActivity activity = AppTestSupport.launch();
        String filesDir = activity.getFilesDir().getPath();

        AudioRecordHelper.startRecord("a");
        AudioRecordHelper.stopRecord();
        // Nothing is recording now.
        AudioRecordHelper.stopRecord();

        assertEquals(Arrays.asList(
                "if(window[\"startRecordAudioCallbacks\"])startRecordAudioCallbacks(0);",
                "if(window[\"stopRecordAudioCallbacks\"])stopRecordAudioCallbacks(0,\"a.m4a\",\""
                        + filesDir + "/AudioRecord/a.m4a\");",
                "if(window[\"stopRecordAudioCallbacks\"])stopRecordAudioCallbacks(1,\"\",\"\");"),
                AppTestSupport.evaluatedJs());
    }
}
