// Stand-in for the ad server, which can't be had here: serves a small page at /interstitial,
// answers every other request with 200 and prints each request's path and query.
// Run: java stubs/AdServer.java 8080
import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;

public class AdServer {
  public static void main(String[] args) throws Exception {
    HttpServer server = HttpServer.create(
        new InetSocketAddress("127.0.0.1", Integer.parseInt(args[0])), 0);
    server.createContext("/", exchange -> {
      System.out.println(exchange.getRequestURI());
      byte[] body = exchange.getRequestURI().getPath().equals("/interstitial")
          ? "<html><body><h1>Example Game</h1></body></html>".getBytes("UTF-8") : new byte[0];
      exchange.sendResponseHeaders(200, body.length == 0 ? -1 : body.length);
      exchange.getResponseBody().write(body);
      exchange.close();
    });
    server.start();
  }
}
