/*
 * Stand-in for the Aliyun OSS server, which is not rebuilt here: a small HTTP object store on
 * loopback. A path-style PUT /bucket/key keeps the body in <folder>/bucket/key and answers 200 as
 * OSS does; a GET serves a stored object back, 404 when there is none. No signature is checked.
 */
package oss;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

public class OssServerStandIn {
    private final HttpServer mServer;
    private final File mFolder;

    public OssServerStandIn(int port, File folder) throws IOException {
        mFolder = folder;
        mServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        mServer.createContext("/", this::handle);
    }

    public void start() {
        mServer.start();
    }

    public void stop() {
        mServer.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        File object = new File(mFolder, exchange.getRequestURI().getPath());
        try (InputStream body = exchange.getRequestBody()) {
            if ("PUT".equals(exchange.getRequestMethod())) {
                object.getParentFile().mkdirs();
                Files.copy(body, object.toPath(), StandardCopyOption.REPLACE_EXISTING);
                exchange.sendResponseHeaders(200, -1);
            } else if ("GET".equals(exchange.getRequestMethod()) && object.isFile()) {
                exchange.sendResponseHeaders(200, object.length());
                Files.copy(object.toPath(), exchange.getResponseBody());
            } else {
                exchange.sendResponseHeaders(404, -1);
            }
        }
        exchange.close();
    }
}
