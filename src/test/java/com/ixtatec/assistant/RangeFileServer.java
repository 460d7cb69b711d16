package com.ixtatec.assistant;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/** Serves one byte array on 127.0.0.1 at /file, in slow blocks, honouring "Range: bytes=N-"; any other path is 404. */
public class RangeFileServer implements HttpHandler {

    public final byte[] bytes = new byte[512 * 1024];
    /** Every Range header the server was sent. */
    public final List<String> ranges = new ArrayList<>();
    private final HttpServer server;

    public RangeFileServer() throws IOException {
        new Random(7).nextBytes(bytes);
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this);
        server.start();
    }

    public String url(String path) {
        return "http://127.0.0.1:" + server.getAddress().getPort() + path;
    }

    public void stop() {
        server.stop(0);
    }

    @Override
    public void handle(HttpExchange ex) throws IOException {
        if (!ex.getRequestURI().getPath().equals("/file")) {
            ex.sendResponseHeaders(404, -1);
            ex.close();
            return;
        }
        String range = ex.getRequestHeaders().getFirst("Range");
        int from = 0;
        if (range != null) {
            ranges.add(range);
            from = Integer.parseInt(range.replaceAll("bytes=(\\d+)-.*", "$1"));
            ex.getResponseHeaders().add("Content-Range", "bytes " + from + "-" + (bytes.length - 1) + "/" + bytes.length);
        }
        ex.getResponseHeaders().add("Accept-Ranges", "bytes");
        ex.sendResponseHeaders(range == null ? 200 : 206, bytes.length - from);
        try (OutputStream out = ex.getResponseBody()) {
            for (int i = from; i < bytes.length; i += 8192) {
                out.write(bytes, i, Math.min(8192, bytes.length - i));
                out.flush();
                Thread.sleep(20);
            }
        } catch (InterruptedException | IOException e) {
            // The client went away (a pause).
        }
        ex.close();
    }
}
