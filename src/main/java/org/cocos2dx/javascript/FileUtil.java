/*
 * Two static file helpers: a check for null or blank strings and a recursive delete.
 */
package org.cocos2dx.javascript;

import java.io.File;

/**
 * 文件工具类
 */
public class FileUtil {

    /**
     * 判断字符串是否为null或全为空白字符
     * @param s 待校验字符串
     * @return true: null或全空白字符
     */
    public static boolean isSpace(final String s) {
        if (s == null) return true;
        for (int i = 0, len = s.length(); i < len; ++i) {
            if (!Character.isWhitespace(s.charAt(i))) {
                return false;
            }
        }
        return true;
    }

    /**
     * 删除文件，或删除目录及其中的全部内容
     * @param path 文件或目录路径
     * @return true: 删除成功
     */
    public static boolean deleteDirOrFile(String path) {
        File file = new File(path);
        // listFiles returns null for a plain file or a missing path, so those go straight to
        // delete; directories are emptied depth-first, because File.delete fails on a directory
        // that still has content.
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteDirOrFile(child.getPath());
            }
        }
        return file.delete();
    }
}
