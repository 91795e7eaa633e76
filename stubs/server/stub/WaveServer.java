/*
 * Answers each request under one path with a JSON or HTML body built by answer from the
 * url-encoded form, and keeps users, friend requests and pushed commands in memory. A login with
 * an unknown userid registers it with the given password. A request becomes a friendship once
 * updateRelationshipInfo confirms it, and controlOthersPhone and notifyMyself record deliveries
 * only between confirmed friends.
 */
package stub;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

/**
 * Stand-in for the app's server, which pushes commands to friends' phones: a plain JDK HttpServer
 * with the users, friend relations and deliveries in memory, answering the names that the app
 * posts to under /LendMeASeat/snore_server/. Start: java stubs/server/stub/WaveServer.java PORT
 */
public class WaveServer {
    private static final String PATH = "/LendMeASeat/snore_server/";
    /** userid -> {password, username} */
    public final Map<String, String[]> users = new HashMap<>();
    /** requests myid -> hisid, with operate_time and ifconfirm */
    public final List<Map<String, String>> relations = new ArrayList<>();
    /** "what from to" of each command pushed to a phone */
    public final List<String> deliveries = new ArrayList<>();
    private final HttpServer server;

    public WaveServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext(PATH, exchange -> {
            Map<String, String> form = new HashMap<>();
            // Form pairs without an equals sign are dropped, and a repeated key keeps its last
            // value.
            for (String pair : new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).split("&")) {
                String[] kv = pair.split("=", 2);
                if (kv.length == 2) {
                    form.put(kv[0], URLDecoder.decode(kv[1], StandardCharsets.UTF_8));
                }
            }
            String name = exchange.getRequestURI().getPath().substring(PATH.length());
            String answer = answer(name, form);
            byte[] body = (answer == null ? "unknown" : answer).getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", (name.equals("discuss") ? "text/html" : "application/json") + "; charset=utf-8");
            // An unknown name answers 404 with the body unknown, while every known name answers
            // 200, even when its result is false.
            exchange.sendResponseHeaders(answer == null ? 404 : 200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
    }

    public static void main(String[] args) throws IOException {
        new WaveServer(Integer.parseInt(args[0]));
        System.out.println("wave server stand-in on port " + args[0]);
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    /** The JSON (or HTML) answer to a request, or null for an unknown name. */
    public synchronized String answer(String name, Map<String, String> form) {
        String myid = form.get("myid"), hisid = form.get("hisid");
        switch (name) {
            case "login": {
                String userid = form.get("userid");
                users.putIfAbsent(userid, new String[]{form.get("password"), userid});
                String[] user = users.get(userid);
                return json(Map.of("result", String.valueOf(user[0].equals(form.get("password"))), "username", user[1]));
            }
            case "setUsername": {
                String[] user = users.get(form.get("userid"));
                if (user != null) {
                    user[1] = form.get("username");
                }
                return result(user != null);
            }
            case "addFriend": {
                // A pending or confirmed request in either direction blocks a new one.
                boolean ok = users.containsKey(hisid) && !hisid.equals(myid) && relation(myid, hisid) == null && relation(hisid, myid) == null;
                if (ok) {
                    Map<String, String> request = new LinkedHashMap<>();
                    request.put("myid", myid);
                    request.put("hisid", hisid);
                    request.put("operate_time", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
                    request.put("ifconfirm", "false");
                    relations.add(request);
                }
                return result(ok);
            }
            case "getRelationshipInfo":
                return "[" + relations.stream().filter(r -> r.get("hisid").equals(myid)).map(WaveServer::json).collect(Collectors.joining(",")) + "]";
            case "updateRelationshipInfo": {
                Map<String, String> request = relation(myid, hisid);
                if (request != null && "true".equals(form.get("flag"))) {
                    request.put("ifconfirm", "true");
                } else if (request != null) {
                    relations.remove(request);
                }
                return result(request != null);
            }
            case "getFriends":
                return "[" + friends(myid).stream().map(id -> json(Map.of("userid", id, "username", users.get(id)[1]))).collect(Collectors.joining(",")) + "]";
            case "controlOthersPhone": {
                boolean ok = friends(myid).contains(hisid);
                if (ok) {
                    deliver(form.get("type"), myid, hisid);
                }
                return result(ok);
            }
            case "notifyMyself":
                friends(myid).forEach(friend -> deliver("notify", myid, friend));
                return result(true);
            case "discuss":
                return "<html><body><h1>讨论区</h1><p>呼噜与睡眠的讨论</p></body></html>";
            default:
                return null;
        }
    }

    /** Everyone joined to userid by a confirmed relation, either way. */
    public synchronized List<String> friends(String userid) {
        List<String> friends = new ArrayList<>();
        for (Map<String, String> r : relations) {
            if ("true".equals(r.get("ifconfirm")) && r.get("myid").equals(userid)) {
                friends.add(r.get("hisid"));
            } else if ("true".equals(r.get("ifconfirm")) && r.get("hisid").equals(userid)) {
                friends.add(r.get("myid"));
            }
        }
        return friends;
    }

    private Map<String, String> relation(String myid, String hisid) {
        return relations.stream().filter(r -> r.get("myid").equals(myid) && r.get("hisid").equals(hisid)).findFirst().orElse(null);
    }

    private void deliver(String what, String from, String to) {
        deliveries.add(what + " " + from + " " + to);
        System.out.println("deliver " + what + " from " + from + " to " + to);
    }

    private static String result(boolean ok) {
        return json(Map.of("result", String.valueOf(ok)));
    }

    private static String json(Map<String, String> map) {
        return map.entrySet().stream().map(e -> quote(e.getKey()) + ":" + quote(e.getValue())).collect(Collectors.joining(",", "{", "}"));
    }

    private static String quote(String text) {
        return "\"" + text.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
    }
}
