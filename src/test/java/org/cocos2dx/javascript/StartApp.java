package org.cocos2dx.javascript;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The README's start example, run only by name: mvn -q test -Dtest=StartApp. It launches AppActivity
 * as Android's launcher does, does the game script's part, and prints the JS that the engine got.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() {
        Application app = RuntimeEnvironment.getApplication();
        Robolectric.buildActivity(AppActivity.class,
                app.getPackageManager().getLaunchIntentForPackage(app.getPackageName())).setup();

        System.out.println("encodeByMD5(\"hello\") = " + MD5Util.encodeByMD5("hello"));
        AudioRecordHelper.startRecord("hello");
        AudioRecordHelper.stopRecord();
        for (String script : AppTestSupport.evaluatedJs()) {
            System.out.println("JS: " + script);
        }
    }
}
