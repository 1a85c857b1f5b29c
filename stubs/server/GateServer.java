/*
 * Stand-in for the park's ticket server (not to be had here): the HTTP protocol that
 * com.jx.http.WebServiceImpl speaks, on 127.0.0.1, under both /x and /CHttpServer/x,
 * with its tickets and what is left on them in memory.
 * Run: java stubs/server/GateServer.java PORT TICKETS VERSION DOWNPATH
 * TICKETS lines: code,name,count,endDate[,idNumber,userName,headPath]
 */
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Serves the ticket protocol over HTTP on the loopback address. The constructor loads the tickets
 * and starts the server. Each request's form body goes through handle, which routes by path to
 * checkTicket (a read-only check) or inPark (which spends entries). Both report errcode 00000 on
 * success or 10001 with a reason. The remaining count per ticket lives in left, and every read or
 * change of it is synchronized on the server instance.
 */
public class GateServer {

    private final List<String[]> tickets = new ArrayList<>();
    /**
     * Keyed by the ticket array itself, which hashes by identity, so lookups must use the array
     * that find returns, not an equal copy.
     */
    private final Map<String[], Integer> left = new HashMap<>();
    private final String version;
    private final String downPath;
    private final HttpServer http;

    public GateServer(int port, Path ticketsFile, String version, String downPath) throws IOException {
        for (String line : Files.readAllLines(ticketsFile, StandardCharsets.UTF_8)) {
            if (!line.isBlank()) {
                // The limit -1 keeps trailing empty fields, so "A1,Day,3,2030-01-01,,," still
                // gives seven fields.
                String[] ticket = line.trim().split(",", -1);
                tickets.add(ticket);
                // A count that is not an integer throws NumberFormatException here and stops
                // construction.
                left.put(ticket, Integer.parseInt(ticket[2]));
            }
        }
        this.version = version;
        this.downPath = downPath;
        // Port 0 binds a free port, which port() then reports.
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.createContext("/", this::handle);
        http.start();
    }

    public static void main(String[] args) throws IOException {
        GateServer server = new GateServer(Integer.parseInt(args[0]), Path.of(args[1]), args[2], args[3]);
        System.out.println("GateServer on http://127.0.0.1:" + server.port());
    }

    public int port() {
        return http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
    }

    /** What is left today on the ticket with this code or ID number, or -1 for none. */
    public synchronized int left(String code) {
        String[] ticket = find(code);
        return ticket == null ? -1 : left.get(ticket);
    }

    private void handle(HttpExchange exchange) throws IOException {
        Map<String, String> form = new HashMap<>();
        // Pairs without '=' are dropped, and a repeated key keeps its last value.
        for (String pair : new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).split("&")) {
            String[] kv = pair.split("=", 2);
            if (kv.length == 2) {
                form.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8), URLDecoder.decode(kv[1], StandardCharsets.UTF_8));
            }
        }
        String body;
        // Stripping the prefix lets /CHttpServer/checkTicket and /checkTicket reach the same case.
        switch (exchange.getRequestURI().getPath().replaceFirst("^/CHttpServer", "")) {
            case "/update":
                body = "{\"VersionCode\":" + quote(version) + ",\"DownPath\":" + quote(downPath) + "}";
                break;
            case "/checkTicket":
                body = checkTicket(form.get("type"), form.get("code"));
                break;
            case "/inPark":
                body = inPark(form.get("code"), form.get("num"));
                break;
            default:
                // A length of -1 sends the 404 with no body.
                exchange.sendResponseHeaders(404, -1);
                exchange.close();
                return;
        }
        byte[] out = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(200, out.length);
        exchange.getResponseBody().write(out);
        exchange.close();
    }

    private synchronized String checkTicket(String type, String code) {
        String[] ticket = find(code);
        if (ticket == null) {
            return refuse("无效票");
        }
        // An endDate before today is refused, while one equal to today still passes.
        if (LocalDate.parse(ticket[3]).isBefore(LocalDate.now())) {
            return refuse("日期错");
        }
        if (left.get(ticket) <= 0) {
            return refuse("当日次数已满");
        }
        // InCount reports the entries left, for example "3" for a fresh ticket with count 3.
        String data = "{\"InType\":" + quote(type) + ",\"TicketName\":" + quote(ticket[1]) + ",\"TicketCode\":" + quote(ticket[0])
                + ",\"EndDataTime\":" + quote(ticket[3]) + ",\"InCount\":" + quote(left.get(ticket) + "");
        if (ticket.length > 6) {
            data += ",\"UserCardId\":" + quote(ticket[4]) + ",\"UserName\":" + quote(ticket[5]) + ",\"HeadPath\":" + quote(ticket[6]);
        }
        // The first closing brace ends data and the second ends the outer object.
        return "{\"errcode\":\"00000\",\"data\":" + data + "}}";
    }

    private synchronized String inPark(String code, String num) {
        String[] ticket = find(code);
        if (ticket == null) {
            return refuse("无效票");
        }
        // At most nine digits always fit in an int, and a missing or non-numeric num becomes 0,
        // which the next check refuses.
        int number = num != null && num.matches("\\d{1,9}") ? Integer.parseInt(num) : 0;
        // For example, with 3 left, num 2 leaves 1, while num 4 is refused and nothing is spent.
        if (number < 1 || number > left.get(ticket)) {
            return refuse("当日次数已满");
        }
        left.put(ticket, left.get(ticket) - number);
        return "{\"errcode\":\"00000\",\"data\":\"过闸数据保存成功\"}";
    }

    private String[] find(String code) {
        for (String[] ticket : tickets) {
            // A ticket matches by its code or, if it has an ID number field, by that. A null code
            // matches nothing.
            if (ticket[0].equals(code) || (ticket.length > 4 && ticket[4].equals(code))) {
                return ticket;
            }
        }
        return null;
    }

    private static String refuse(String reason) {
        return "{\"errcode\":\"10001\",\"data\":" + quote(reason) + "}";
    }

    private static String quote(String value) {
        // Backslashes are doubled before quotes are escaped; the other order would double the
        // backslashes added for quotes. A null value becomes the text "null".
        return "\"" + String.valueOf(value).replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
    }
}
