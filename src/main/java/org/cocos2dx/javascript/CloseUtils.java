package org.cocos2dx.javascript;

import java.io.Closeable;
import java.io.IOException;

/**
 * 关闭IO
 */
public class CloseUtils {

    /**
     * 关闭IO，忽略null和关闭时的IOException
     * @param closeables closeables
     */
    public static void closeIO(final Closeable... closeables) {
        if (closeables == null) return;
        for (Closeable closeable : closeables) {
            if (closeable != null) {
                try {
                    closeable.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
