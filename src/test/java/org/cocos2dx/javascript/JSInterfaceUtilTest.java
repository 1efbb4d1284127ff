/*
 * Builds a callback script one argument at a time and checks the exact JS text handed to the
 * engine, which appears only after the queued GL-thread work runs.
 */
package org.cocos2dx.javascript;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class JSInterfaceUtilTest {

    @Test
    public void callbackWithEveryArgumentKindIsEvaluatedOnGLThread() {
        AppActivity activity = AppTestSupport.launch();
        // The script is guarded by window["cb"], so the call is skipped when the game defines no
        // such function.
        String script = JSInterfaceUtil.createScript("cb");
        script = JSInterfaceUtil.addArgsForNumber(script, 1.5);
        // Double quotes, single quotes and backslashes come out escaped while $1 stays literal; an
        // object argument is passed as an escaped string, and null stays unquoted.
        script = JSInterfaceUtil.addArgsForString(script, "a\"b'c\\d$1");
        script = JSInterfaceUtil.addArgsForBoolean(script, true);
        script = JSInterfaceUtil.addArgsForObject(script, "{\"k\":1}");
        script = JSInterfaceUtil.addArgsForObject(script, null);

        JSInterfaceUtil.executeJSScript(activity, script);
        // Posted to the GL thread, not run yet.
        assertTrue(ShadowLog.getLogsForTag(Cocos2dxJavascriptJavaBridge.TAG).isEmpty());

        assertEquals(Collections.singletonList(
                "if(window[\"cb\"])cb(1.5,\"a\\\"b\\'c\\\\d$1\",true,\"{\\\"k\\\":1}\",null);"),
                AppTestSupport.evaluatedJs());
    }
}
