/*
 * Stand-in for the Custom Search JSON API (image search), which can't be had here: a small HTTP
 * server on 127.0.0.1 that answers its request shape (GET .../customsearch/v1?key=&cx=&q=
 * &searchType=image&start=) from a folder of local pictures: the items are the files whose
 * name contains q, ten a page, each with link (/images/NAME) and image.thumbnailLink
 * (/thumbs/NAME, the same file) pointing back at the stand-in, and queries.nextPage's
 * startIndex while there are more. It serves those pictures too.
 * Run: java -cp target/classes com.tordatia.freecollage.google.imagesearch.standin.CustomSearchStandIn FOLDER [PORT]
 * and point the app at the printed address with -Dimagesearch.url=ADDRESS.
 */
package com.tordatia.freecollage.google.imagesearch.standin;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Each accepted connection is answered once on its own thread and then closed. Only the request
 * line and query string are read; the headers are skipped. Searches are answered as JSON built
 * from the folder's sorted file names, and the pictures are served back by name.
 */
public class CustomSearchStandIn implements Runnable {

    public static final String PATH = "/customsearch/v1";
    private static final int PAGE = 10;

    private final File folder;
    private final ServerSocket server;
    private final String base;

    public CustomSearchStandIn(File folder, int port) throws IOException {
        this.folder = folder.getAbsoluteFile();
        server = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
        base = "http://127.0.0.1:" + server.getLocalPort();
        Thread t = new Thread(this, "CustomSearchStandIn");
        t.setDaemon(true);
        t.start();
    }

    /** The address to give as the system property imagesearch.url. */
    public String getUrl() {
        return base + PATH;
    }

    public void close() throws IOException {
        server.close();
    }

    @Override
    public void run() {
        while (!server.isClosed()) {
            try {
                final Socket s = server.accept();
                new Thread(() -> handle(s)).start();
            } catch (IOException e) {
                return;
            }
        }
    }

    private void handle(Socket s) {
        try (Socket socket = s) {
            BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), "UTF-8"));
            String[] request = in.readLine().split(" ");
            for (String line = in.readLine(); line != null && !line.isEmpty(); line = in.readLine()) {
            }
            String target = request[1];
            int q = target.indexOf('?');
            String path = q < 0 ? target : target.substring(0, q);
            Map<String, String> params = new HashMap<>();
            for (String pair : q < 0 ? new String[0] : target.substring(q + 1).split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    params.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
                }
            }
            OutputStream out = socket.getOutputStream();
            if (path.equals(PATH)) {
                // Any non-empty key and cx are accepted here, whereas the real API checks the key.
                // A request without searchType=image gets a 400 here, whereas the real API would
                // run a web search.
                if (params.getOrDefault("key", "").isEmpty() || params.getOrDefault("cx", "").isEmpty()
                        || !"image".equals(params.get("searchType"))) {
                    reply(out, 400, "application/json", "{\"error\":{\"code\":400,\"message\":\"Bad Request\"}}".getBytes("UTF-8"));
                } else {
                    reply(out, 200, "application/json", search(params.getOrDefault("q", ""),
                            Integer.parseInt(params.getOrDefault("start", "1"))).getBytes("UTF-8"));
                }
            } else if (path.startsWith("/images/") || path.startsWith("/thumbs/")) {
                File file = new File(folder, URLDecoder.decode(path.substring(8), "UTF-8"));
                if (file.isFile() && file.getParentFile().equals(folder)) {
                    String name = file.getName().toLowerCase(Locale.ROOT);
                    reply(out, 200, name.endsWith(".png") ? "image/png" : name.endsWith(".jpg") ? "image/jpeg"
                            : "application/octet-stream", Files.readAllBytes(file.toPath()));
                } else {
                    reply(out, 404, "text/plain", "Not Found".getBytes("UTF-8"));
                }
            } else {
                reply(out, 404, "text/plain", "Not Found".getBytes("UTF-8"));
            }
        } catch (Exception e) {
            // the client went away or sent no request: nothing to answer
        }
    }

    private String search(String query, int start) throws IOException {
        List<String> names = new ArrayList<>();
        String[] all = folder.list();
        Arrays.sort(all);
        for (String name : all) {
            if (!query.isEmpty() && name.toLowerCase(Locale.ROOT).contains(query.toLowerCase(Locale.ROOT))) {
                names.add(name);
            }
        }
        StringBuilder items = new StringBuilder();
        int end = Math.min(names.size(), start - 1 + PAGE);
        for (int i = Math.max(0, start - 1); i < end; i++) {
            String file = URLEncoder.encode(names.get(i), "UTF-8").replace("+", "%20");
            items.append(items.length() == 0 ? "" : ",").append("{\"kind\":\"customsearch#result\",\"title\":")
                    .append(quote(names.get(i))).append(",\"link\":").append(quote(base + "/images/" + file))
                    .append(",\"image\":{\"thumbnailLink\":").append(quote(base + "/thumbs/" + file)).append("}}");
        }
        String next = end < names.size() ? ",\"nextPage\":[{\"startIndex\":" + (end + 1) + "}]" : "";
        return "{\"kind\":\"customsearch#search\",\"queries\":{\"request\":[{\"totalResults\":\"" + names.size()
                + "\",\"startIndex\":" + start + "}]" + next + "}"
                + (items.length() == 0 ? "" : ",\"items\":[" + items + "]") + "}";
    }

    private static String quote(String s) {
        return "\"" + s.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
    }

    private static void reply(OutputStream out, int code, String type, byte[] body) throws IOException {
        out.write(("HTTP/1.1 " + code + (code == 200 ? " OK" : code == 400 ? " Bad Request" : " Not Found")
                + "\r\nContent-Type: " + type + "\r\nContent-Length: " + body.length
                + "\r\nConnection: close\r\n\r\n").getBytes("UTF-8"));
        out.write(body);
        out.flush();
    }

    public static void main(String[] args) throws Exception {
        CustomSearchStandIn standIn = new CustomSearchStandIn(new File(args[0]),
                args.length > 1 ? Integer.parseInt(args[1]) : 0);
        System.out.println(standIn.getUrl());
        Thread.currentThread().join();
    }
}
