// Stand-in for the game's server (not rebuilt here): a JDK HttpServer on loopback that answers
// each POST with code 0 and what it received: {"code":0,"api":path,"sig":header,"params":body}.
package gameserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

import org.json.JSONObject;

public class GameServer {

    /**
     * Starts the server on 127.0.0.1 at the given port (0: any free one); stop() ends it.
     */
    public static HttpServer start(int port) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                int status = 200;
                byte[] answer;
                try {
                    if (!"POST".equals(exchange.getRequestMethod())) {
                        status = 405;
                        answer = new byte[0];
                    } else {
                        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
                        answer = new JSONObject()
                                .put("code", 0)
                                .put("api", exchange.getRequestURI().getPath())
                                .put("sig", exchange.getRequestHeaders().getFirst("sig"))
                                .put("params", new JSONObject(body))
                                .toString().getBytes(StandardCharsets.UTF_8);
                    }
                } catch (Exception e) {
                    status = 400;
                    answer = String.valueOf(e.getMessage()).getBytes(StandardCharsets.UTF_8);
                }
                exchange.sendResponseHeaders(status, answer.length == 0 ? -1 : answer.length);
                OutputStream out = exchange.getResponseBody();
                out.write(answer);
                out.close();
            }
        });
        server.start();
        return server;
    }
}
