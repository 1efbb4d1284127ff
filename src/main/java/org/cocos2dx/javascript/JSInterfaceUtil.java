/*
 * Builds JavaScript call strings on the native side and evaluates them in the Cocos2d-x JS engine.
 * createScript produces a guarded call ending in "();", and each addArgsFor* method rewrites that
 * text to insert one literal argument. Several arguments are added by chaining: the first call
 * fills the empty parentheses and later calls append before the closing ");". executeJSScript
 * posts the finished string to the GL thread.
 */
package org.cocos2dx.javascript;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;

/**
 * native调用cocos2dx引擎JS接口工具类
 */
public class JSInterfaceUtil {

    /**
     * 添加String类型的补充参数
     * @param jsScript
     * @param str
     * @return
     */
    public static String addArgsForString(String jsScript, String str) {
        // The form depends on whether empty parentheses remain: "f();" with "a" becomes
        // "f(\"a\");", and a second call turns that into "f(\"a\",\"b\");". replaceAll rewrites
        // every matching occurrence, not only the last.
        String patternStr = "\\(\\);";
        // quoteReplacement makes replaceAll insert $ and backslashes in the escaped value
        // literally instead of reading them as group references.
        String replaceStr = Matcher.quoteReplacement("\"" + escapeJSString(str) + "\"");
        if (jsScript.lastIndexOf("();") != -1) {
            patternStr = "\\(\\);";
            replaceStr = "(" + replaceStr + ");";
        } else {
            patternStr = "\\);";
            replaceStr = "," + replaceStr + ");";
        }

        Pattern pattern = Pattern.compile(patternStr);
        Matcher matcher = pattern.matcher(jsScript);
        String result = matcher.replaceAll(replaceStr);
        return result;
    }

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
                        sb.append(String.format("\\u%04x", (int) c));
                    } else {
                        sb.append(c);
                    }
            }
        }
        return sb.toString();
    }

    /**
     * 添加Number类型的补充参数
     * @param jsScript
     * @param number
     * @return
     */
    public static String addArgsForNumber(String jsScript, Number number) {
        String patternStr = "\\(\\);";
        // Inserted unquoted, so 3 or 2.5 arrive as JS numbers; a null Number becomes the JS null
        // literal.
        String replaceStr = number + "";
        if (jsScript.lastIndexOf("();") != -1) {
            patternStr = "\\(\\);";
            replaceStr = "(" + replaceStr + ");";
        } else {
            patternStr = "\\);";
            replaceStr = "," + replaceStr + ");";
        }

        Pattern pattern = Pattern.compile(patternStr);
        Matcher matcher = pattern.matcher(jsScript);
        String result = matcher.replaceAll(replaceStr);
        return result;
    }

    /**
     * 添加Boolean类型的补充参数
     * @param jsScript
     * @param bool
     * @return
     */
    public static String addArgsForBoolean(String jsScript, Boolean bool) {
        String patternStr = "\\(\\);";
        String replaceStr = bool + "";
        if (jsScript.lastIndexOf("();") != -1) {
            patternStr = "\\(\\);";
            replaceStr = "(" + replaceStr + ");";
        } else {
            patternStr = "\\);";
            replaceStr = "," + replaceStr + ");";
        }

        Pattern pattern = Pattern.compile(patternStr);
        Matcher matcher = pattern.matcher(jsScript);
        String result = matcher.replaceAll(replaceStr);
        return result;
    }

    /**
     * 添加Object类型的补充参数
     * @param jsScript
     * @param obj 传递参数
     * @return
     */
    public static String addArgsForObject(String jsScript, Object obj) {
        String patternStr = "\\(\\);";
        String replaceStr;
        // Only double quotes are escaped before wrapping the text as a JS string. A null obj
        // leaves replaceStr null, which the concatenation below writes as the bare literal, e.g.
        // "(null);".
        if (obj != null) {
            String objStr = obj.toString();
            objStr = objStr.replace("\"", "\\\"");
            objStr = Matcher.quoteReplacement(objStr);
            replaceStr = "\"" + objStr + "\"";
        } else {
            replaceStr = null;
        }
        if (jsScript.lastIndexOf("();") != -1) {
            patternStr = "\\(\\);";
            replaceStr = "(" + replaceStr + ");";
        } else {
            patternStr = "\\);";
            replaceStr = "," + replaceStr + ");";
        }

        Pattern pattern = Pattern.compile(patternStr);
        Matcher matcher = pattern.matcher(jsScript);
        String result = matcher.replaceAll(replaceStr);
        return result;
    }

    /**
     * 创建JS回调脚本
     * @param jsFuncName JS方法名
     * @return
     */
    public static String createScript(String jsFuncName) {
        // The window lookup skips the call when the function is undefined; "onDone" gives
        // if(window["onDone"])onDone(); whose trailing "();" is what addArgsFor* looks for.
        return "if(window[\"" + jsFuncName + "\"])" + jsFuncName + "();";
    }

    /**
     * 执行JS脚本
     * @param activity
     * @param jsScript
     */
    public static void executeJSScript(AppActivity activity, final String jsScript) {
        // Queued on the engine's GL thread, so this returns before the script runs.
        activity.runOnGLThread(new Runnable() {
            @Override
            public void run() {
                Cocos2dxJavascriptJavaBridge.evalString(jsScript);
            }
        });
    }

}
