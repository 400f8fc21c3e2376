// Working replacement for the outside SMS gateway server (not a host type): JDK HttpServer on loopback, action "send".
package kd.bos.message.gateway;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

public final class SmsGatewayReplacement implements AutoCloseable {
    // One message as delivered to one mobile number.
    public record Sms(String mobile, String content, String extno) {
    }

    private final String account;
    private final String password;
    private final List<Sms> received = new ArrayList<>();
    private final HttpServer server;

    private SmsGatewayReplacement(String account, String password) throws IOException {
        this.account = account;
        this.password = password;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/sms", this::handle);
        server.start();
    }

    // Starts on a free loopback port; it accepts only this account and password.
    public static SmsGatewayReplacement start(String account, String password) throws IOException {
        return new SmsGatewayReplacement(account, password);
    }

    // The API url to put in the channel's smsapiurl.
    public String url() {
        InetSocketAddress address = server.getAddress();
        String host = address.getAddress().getHostAddress();
        return "http://" + (host.contains(":") ? "[" + host + "]" : host) + ":" + address.getPort() + "/sms";
    }

    public synchronized List<Sms> received() {
        return new ArrayList<>(received);
    }

    private void handle(HttpExchange exchange) throws IOException {
        JSONObject answer = new JSONObject();
        int status = 200;
        try {
            JSONObject request = JSON.parseObject(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            List<String> mobiles = new ArrayList<>();
            for (String mobile : String.valueOf(request.getString("mobile")).split(",")) {
                if (!mobile.trim().isEmpty() && !"null".equals(mobile)) {
                    mobiles.add(mobile.trim());
                }
            }
            if (!"send".equals(request.getString("action"))) {
                status = 400;
                answer.put("message", "unknown action " + request.getString("action"));
            } else if (!account.equals(request.getString("account")) || !password.equals(request.getString("password"))) {
                status = 401;
                answer.put("message", "wrong account or password");
            } else if (mobiles.isEmpty()) {
                status = 400;
                answer.put("message", "no mobile number");
            } else {
                synchronized (this) {
                    for (String mobile : mobiles) {
                        received.add(new Sms(mobile, request.getString("content"), request.getString("extno")));
                    }
                }
                answer.put("count", mobiles.size());
                answer.put("message", "ok");
            }
        } catch (RuntimeException e) {
            status = 400;
            answer.put("message", "bad request: " + e.getMessage());
        }
        answer.put("status", status == 200 ? 0 : -status);
        byte[] out = answer.toJSONString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json;charset=UTF-8");
        exchange.sendResponseHeaders(status, out.length);
        try (OutputStream body = exchange.getResponseBody()) {
            body.write(out);
        }
    }

    @Override
    public void close() {
        server.stop(0);
    }
}
