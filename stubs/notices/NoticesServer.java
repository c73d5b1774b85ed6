/*
 * Stand-in for the notices server (https://notices.example), which can't be had. It serves, on the
 * loopback address, the files of one folder given to it: "/" is the notices page (index.html in the
 * folder), any other path the file of that name (a notice's page, an image, a video); a missing file
 * is a 404. It makes up nothing: the pages are whatever the folder holds.
 * Run: java stubs/notices/NoticesServer.java PORT FOLDER
 */
package notices;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.concurrent.Executors;

public class NoticesServer {

    /** Serves the folder on the loopback port (0: any free port; see getAddress().getPort()). */
    public static HttpServer start(int port, File folder) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", new FileHandler(folder));
        server.setExecutor(Executors.newCachedThreadPool());
        server.start();
        return server;
    }

    public static void main(String[] args) throws IOException {
        HttpServer server = start(Integer.parseInt(args[0]), new File(args[1]));
        System.out.println("Notices server: http://localhost:" + server.getAddress().getPort() + "/ serving " + args[1]);
    }

    static class FileHandler implements HttpHandler {
        private final File folder;

        FileHandler(File folder) {
            this.folder = folder;
        }

        @Override
        public void handle(HttpExchange exchange) throws IOException {
            String path = exchange.getRequestURI().getPath();
            File file = new File(folder, path.equals("/") ? "index.html" : path.substring(1));
            byte[] body = file.isFile() ? Files.readAllBytes(file.toPath()) : ("No " + path).getBytes("UTF-8");
            String name = file.getName();
            exchange.getResponseHeaders().set("Content-Type", !file.isFile() || name.endsWith(".html") || name.endsWith(".txt")
                    ? "text/html; charset=utf-8" : name.endsWith(".png") ? "image/png" : name.endsWith(".mp4") ? "video/mp4"
                    : "application/octet-stream");
            exchange.sendResponseHeaders(file.isFile() ? 200 : 404, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        }
    }
}
