/*
 * Closes any number of streams in one call, skipping null entries and printing an IOException
 * instead of throwing it, so one failing close does not stop the rest.
 */
package org.cocos2dx.javascript;

import java.io.Closeable;
import java.io.IOException;

/**
 * 关闭IO
 */
public class CloseUtils {

    /**
     * 关闭IO，跳过null，忽略关闭时的IOException
     * @param closeables closeables
     */
    public static void closeIO(final Closeable... closeables) {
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
