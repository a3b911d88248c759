package com.torsator.cloud.server;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.torsator.cloud.helps.CryptoJSUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for the app's API server (not available), on 127.0.0.1. There is no AI behind it:
 * an answer is plain text built from the question and the role. It speaks the app's protocol:
 * <ul>
 * <li>{@code POST /gptAiApi?ask&type&role&token&uId}: {@code HttpData<String>} whose data is the
 * answer AES-encrypted with the settings' {@code strformat} key (CryptoJSUtil format). An answer
 * longer than {@link #STREAM_LIMIT} is streamed: data "[true]", then each
 * {@code GET /getAnsStrm} returns the text so far, {@link #CHUNK} characters more each time,
 * the last one ending with "[OVER]". A request without a role answers code 500 and no data.</li>
 * <li>{@code POST /registUser}, {@code /loginUser} ({@code uName}, {@code uPwd}): users kept in
 * memory; data 200 registered / logged in, 202 name taken, 201 wrong name or password.</li>
 * <li>{@code GET /files/NAME}: the file NAME of the files directory (update downloads).</li>
 * </ul>
 * Run: {@code LocalApiServer [port [settings-file [files-dir]]]} (defaults 8866, the shipped
 * settings asset, the current directory).
 */
public final class LocalApiServer {

    public static final int STREAM_LIMIT = 60;
    public static final int CHUNK = 60;

    private final HttpServer server;
    private final String key;
    private final File filesDir;
    private final Map<String, String> users = new ConcurrentHashMap<>();
    private String stream;
    private int streamEnd;

    public LocalApiServer(int port, String key, File filesDir) throws IOException {
        this.key = key;
        this.filesDir = filesDir;
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8866;
        Properties settings = new Properties();
        try (InputStream in = new FileInputStream(args.length > 1 ? args[1] : "src/main/assets/remote_config.properties")) {
            settings.load(new InputStreamReader(in, StandardCharsets.UTF_8));
        }
        LocalApiServer server = new LocalApiServer(port, settings.getProperty("strformat"), new File(args.length > 2 ? args[2] : "."));
        server.start();
        System.out.println("API server stand-in on " + server.getUrl());
    }

    public void start() {
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    public String getUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    /** The plain answer to a question (questions chained with "[s]" for role type 5) in a role. */
    static String answer(String ask, String role) {
        String[] questions = ask.split("\\[s]");
        String last = questions[questions.length - 1];
        StringBuilder answer = new StringBuilder("[").append(role).append("] ");
        if (questions.length > 1) {
            answer.append("(").append(questions.length).append(" questions) ");
        }
        answer.append("You asked: ").append(last);
        String[] parts = last.split("[,.;?!，。；？！]");
        for (int i = 0; parts.length > 1 && i < parts.length; i++) {
            answer.append("\n").append(i + 1).append(". ").append(parts[i].trim());
        }
        return answer.toString();
    }

    /**
     * Handling is synchronized, so requests run one at a time and share the single stream and
     * streamEnd, and a new long answer replaces any stream still being read; every reply built by
     * reply carries HTTP status 200, with the outcome only in the JSON code.
     */
    private synchronized void handle(HttpExchange exchange) throws IOException {
        Map<String, String> params = new HashMap<>();
        parse(exchange.getRequestURI().getRawQuery(), params);
        parse(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8), params);
        String path = exchange.getRequestURI().getPath();
        if (path.equals("/gptAiApi")) {
            // The type, token and uId parameters are read by no branch, so the answer depends only
            // on ask and role.
            String ask = params.getOrDefault("ask", "");
            String role = params.getOrDefault("role", "");
            if (role.isEmpty()) {
                reply(exchange, 500, "no role", "");
                return;
            }
            String answer = answer(ask, role);
            if (answer.length() > STREAM_LIMIT) {
                stream = answer;
                streamEnd = 0;
                answer = "[true]";
            }
            reply(exchange, 200, "ok", CryptoJSUtil.aesEncrypt(answer, key));
        } else if (path.equals("/getAnsStrm")) {
            String text = "[OVER]";
            if (stream != null) {
                // Each call grows the returned prefix by CHUNK: a 130-character answer gives 60,
                // then 120, then all 130 plus "[OVER]"; the stream is then cleared, so later calls
                // return "[OVER]" alone.
                streamEnd = Math.min(stream.length(), streamEnd + CHUNK);
                text = stream.substring(0, streamEnd);
                if (streamEnd == stream.length()) {
                    text += "[OVER]";
                    stream = null;
                }
            }
            reply(exchange, 200, "ok", CryptoJSUtil.aesEncrypt(text, key));
        } else if (path.equals("/registUser")) {
            // putIfAbsent keeps the first password given for a name, and a missing uName or uPwd
            // is stored as an empty string.
            boolean added = users.putIfAbsent(params.getOrDefault("uName", ""), params.getOrDefault("uPwd", "")) == null;
            reply(exchange, 200, "ok", added ? 200 : 202);
        } else if (path.equals("/loginUser")) {
            String password = users.get(params.getOrDefault("uName", ""));
            reply(exchange, 200, "ok", password != null && password.equals(params.get("uPwd")) ? 200 : 201);
        } else if (path.startsWith("/files/") && new File(filesDir, path.substring(7)).isFile()) {
            byte[] bytes = Files.readAllBytes(new File(filesDir, path.substring(7)).toPath());
            exchange.sendResponseHeaders(200, bytes.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        } else {
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
        }
    }

    private static void parse(String query, Map<String, String> params) {
        if (query == null || query.isEmpty()) {
            return;
        }
        for (String pair : query.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                params.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
    }

    private static void reply(HttpExchange exchange, int code, String msg, Object data) throws IOException {
        Map<String, Object> body = new LinkedHashMap<>();
        body.put("code", code);
        body.put("msg", msg);
        body.put("data", data);
        byte[] bytes = new Gson().toJson(body).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
