/*
 * Stand-in for the game's own servers, which the code calls on placeholder hosts (api.version-host.example,
 * api.tournament-server.example, api.scoreboard.example, api.cardgame.example, www.dungeon-server.example,
 * receipts.example). Helper.ServerConfig points those URLs at this server. Plain Java (com.sun.net.httpserver)
 * on a loopback port; it answers from what it was sent and what it holds, by the last segment of the path:
 *   versionLong.php  the newest app version, a bare number (setVersion)
 *   dungeon.php      no fun: the current tournament "id/status/skill1/skill2/skill3/skill4/secondsToStart/
 *                    secondsToEnd/bestScore/rules" (status 1 = open; bestScore = the asking player's best)
 *                    fun=0: the current tournament's ladder, JSON [{position,username,score,diff}], or -1
 *                    fun=1: keeps a score: CREATED, UPDATED, NOT UPDATED (no better), ENDED (not the open tournament)
 *                    fun=2: the hall of fame of ended tournaments, JSON [{week,pos1,pos2,pos3,skill1..4,rules}], or -1
 *   update_game.php  keeps a player's progress by id: CREATED or UPDATED
 *   dun_guest.php    a guest number for a randomUUID (the same UUID keeps its number)
 *   dun_status.php   "status/id" of the current tournament
 *   inapp.php        keeps a purchase receipt (inapp, user, source, json, cost): OK, or duplicate row
 * Parameters are read alike from the query, a url-encoded form or a multipart form. The pass of a score is kept,
 * not checked: its recipe is the app's own. Run alone: java gameserver.GameServer [port] [version].
 */
package gameserver;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class GameServer {

    /** One tournament: what the server was configured with, and the scores it was sent. */
    private static class Tournament {
        int id, rules;
        int[] skills;
        long startMs, endMs;
        final List<Map<String, String>> scores = new ArrayList<>();

        int status(long now) {
            return now >= startMs && now < endMs ? 1 : 0;
        }

        /** Rows sorted by score, best first (a tie keeps the earlier row first). */
        List<Map<String, String>> ranked() {
            List<Map<String, String>> rows = new ArrayList<>(scores);
            rows.sort((a, b) -> Integer.compare(Integer.parseInt(b.get("score")), Integer.parseInt(a.get("score"))));
            return rows;
        }
    }

    private HttpServer http;
    private long version;
    private Tournament current;
    private final List<Tournament> past = new ArrayList<>();
    private final Map<String, Map<String, String>> players = new HashMap<>();
    private final Map<String, Integer> guests = new HashMap<>();
    private final List<Map<String, String>> receipts = new ArrayList<>();
    private final Gson gson = new Gson();

    public GameServer(long version) {
        this.version = version;
    }

    /** Starts on the given loopback port (0: a free one). */
    public GameServer start(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.createContext("/", this::handle);
        http.start();
        return this;
    }

    public void stop() {
        if (http != null) http.stop(0);
    }

    /** Scheme, host and port of this server, e.g. http://127.0.0.1:40123 */
    public String baseUrl() {
        return "http://127.0.0.1:" + http.getAddress().getPort();
    }

    public synchronized void setVersion(long version) {
        this.version = version;
    }

    /**
     * Sets the current tournament; open from startMs to endMs (epoch ms). A tournament with another id
     * moves the current one and its scores to the hall of fame.
     */
    public synchronized void setTournament(int id, int skill1, int skill2, int skill3, int skill4, int rules,
                                           long startMs, long endMs) {
        if (current == null || current.id != id) {
            if (current != null) past.add(0, current);
            current = new Tournament();
            current.id = id;
        }
        current.skills = new int[]{skill1, skill2, skill3, skill4};
        current.rules = rules;
        current.startMs = startMs;
        current.endMs = endMs;
    }

    /** The receipts kept by inapp.php, each with the form fields it was sent. */
    public synchronized List<Map<String, String>> receipts() {
        return new ArrayList<>(receipts);
    }

    private void handle(HttpExchange ex) throws IOException {
        int code = 200;
        String body;
        try {
            Map<String, String> p = params(ex);
            String path = ex.getRequestURI().getPath();
            String name = path.substring(path.lastIndexOf('/') + 1);
            synchronized (this) {
                switch (name) {
                    case "versionLong.php": body = String.valueOf(version); break;
                    case "dungeon.php": body = dungeon(p); break;
                    case "update_game.php": body = updateGame(p); break;
                    case "dun_guest.php": body = guest(p); break;
                    case "dun_status.php": body = current == null ? "0/0" : current.status(now()) + "/" + current.id; break;
                    case "inapp.php": body = inapp(p); break;
                    default: code = 404; body = "not found";
                }
            }
        } catch (IllegalArgumentException e) {
            code = 400;
            body = String.valueOf(e.getMessage());
        }
        if (body == null) {
            code = 404;
            body = "";
        }
        byte[] out = body.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "text/plain; charset=utf-8");
        ex.sendResponseHeaders(code, out.length == 0 ? -1 : out.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(out);
        }
    }

    private static long now() {
        return System.currentTimeMillis();
    }

    private String dungeon(Map<String, String> p) {
        String fun = p.get("fun");
        if (fun == null) {
            if (current == null) return null;
            long now = now();
            int best = 0;
            String me = playerKey(p);
            for (Map<String, String> row : current.scores) {
                if (!me.isEmpty() && me.equals(row.get("key"))) best = Integer.parseInt(row.get("score"));
            }
            int[] s = current.skills;
            return current.id + "/" + current.status(now) + "/" + s[0] + "/" + s[1] + "/" + s[2] + "/" + s[3] + "/"
                    + Math.max(0, (current.startMs - now) / 1000) + "/" + Math.max(0, (current.endMs - now) / 1000)
                    + "/" + best + "/" + current.rules;
        }
        switch (fun) {
            case "0": return ladder();
            case "1": return submit(p);
            case "2": return hall();
            default: throw new IllegalArgumentException("unknown fun");
        }
    }

    private String ladder() {
        if (current == null || current.scores.isEmpty()) return "-1";
        List<Map<String, String>> out = new ArrayList<>();
        int position = 1;
        for (Map<String, String> row : current.ranked()) {
            Map<String, String> item = new LinkedHashMap<>();
            item.put("position", String.valueOf(position++));
            item.put("username", row.get("username"));
            item.put("score", row.get("score"));
            item.put("diff", row.get("diff"));
            out.add(item);
        }
        return gson.toJson(out);
    }

    private String submit(Map<String, String> p) {
        String user = p.getOrDefault("user", "");
        int score = number(p, "score");
        if (user.isEmpty()) throw new IllegalArgumentException("user missing");
        if (current == null || current.status(now()) != 1 || !String.valueOf(current.id).equals(p.get("dungeon"))) {
            return "ENDED";
        }
        String key = playerKey(p);
        Map<String, String> row = null;
        for (Map<String, String> r : current.scores) {
            if (key.equals(r.get("key"))) row = r;
        }
        String answer = "UPDATED";
        if (row == null) {
            row = new HashMap<>();
            row.put("key", key);
            current.scores.add(row);
            answer = "CREATED";
        } else if (score <= Integer.parseInt(row.get("score"))) {
            return "NOT UPDATED";
        }
        row.put("username", user);
        row.put("score", String.valueOf(score));
        row.put("diff", p.getOrDefault("diff", "0"));
        row.put("pass", p.getOrDefault("pass", ""));
        return answer;
    }

    private String hall() {
        List<Tournament> ended = new ArrayList<>(past);
        if (current != null && now() >= current.endMs) ended.add(0, current);
        if (ended.isEmpty()) return "-1";
        List<Map<String, Object>> out = new ArrayList<>();
        for (Tournament t : ended) {
            List<Map<String, String>> ranked = t.ranked();
            Map<String, Object> week = new LinkedHashMap<>();
            week.put("week", t.id);
            for (int i = 0; i < 3; i++) week.put("pos" + (i + 1), i < ranked.size() ? ranked.get(i).get("username") : "");
            for (int i = 0; i < 4; i++) week.put("skill" + (i + 1), t.skills[i]);
            week.put("rules", t.rules);
            out.add(week);
        }
        return gson.toJson(out);
    }

    private String updateGame(Map<String, String> p) {
        String id = p.get("id");
        if (id == null || id.isEmpty()) throw new IllegalArgumentException("id missing");
        Map<String, String> old = players.put(id, new HashMap<>(p));
        return old == null ? "CREATED" : "UPDATED";
    }

    private String guest(Map<String, String> p) {
        String uuid = p.get("randomUUID");
        if (uuid == null || uuid.isEmpty()) throw new IllegalArgumentException("randomUUID missing");
        return String.valueOf(guests.computeIfAbsent(uuid, u -> guests.size() + 1));
    }

    private String inapp(Map<String, String> p) {
        for (String field : new String[]{"inapp", "user", "json"}) {
            if (p.get(field) == null) throw new IllegalArgumentException(field + " missing");
        }
        for (Map<String, String> r : receipts) {
            if (r.get("json").equals(p.get("json"))) return "duplicate row";
        }
        receipts.add(new HashMap<>(p));
        return "OK";
    }

    private static String playerKey(Map<String, String> p) {
        String idg = p.getOrDefault("idg", "");
        return idg.isEmpty() ? p.getOrDefault("user", "") : idg;
    }

    private static int number(Map<String, String> p, String name) {
        try {
            return Integer.parseInt(p.get(name));
        } catch (NumberFormatException e) {
            throw new IllegalArgumentException(name + " is not a number");
        }
    }

    /** Query, url-encoded form and multipart form parameters together. */
    private static Map<String, String> params(HttpExchange ex) throws IOException {
        Map<String, String> p = new HashMap<>();
        decode(ex.getRequestURI().getRawQuery(), p);
        String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.ISO_8859_1);
        String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
        int b = type.indexOf("boundary=");
        if (type.startsWith("multipart/") && b >= 0) {
            String boundary = "--" + type.substring(b + 9).replace("\"", "").split(";")[0].trim();
            for (String part : body.split(java.util.regex.Pattern.quote(boundary))) {
                int split = part.indexOf("\r\n\r\n");
                int n = part.indexOf("name=\"");
                if (split < 0 || n < 0 || n > split) continue;
                String name = part.substring(n + 6, part.indexOf('"', n + 6));
                String value = part.substring(split + 4);
                if (value.endsWith("\r\n")) value = value.substring(0, value.length() - 2);
                p.put(name, new String(value.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
            }
        } else if (type.startsWith("application/x-www-form-urlencoded")) {
            decode(body, p);
        }
        return p;
    }

    private static void decode(String query, Map<String, String> p) {
        if (query == null || query.isEmpty()) return;
        for (String pair : query.split("&")) {
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            p.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
    }

    public static void main(String[] args) throws IOException {
        GameServer server = new GameServer(args.length > 1 ? Long.parseLong(args[1]) : 0)
                .start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        System.out.println(server.baseUrl());
    }
}
