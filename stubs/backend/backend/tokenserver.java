// Stand-in for the app's backend token.php: a loopback HTTP server that keeps each registration and answers it as JSON.
package backend;

import com.sun.net.httpserver.HttpServer;
import org.json.JSONObject;
import java.io.IOException;
import java.net.*;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.concurrent.ConcurrentHashMap;

public class tokenserver {
	// token -> the registration's fields (id, nome, mail)
	public static final ConcurrentHashMap<String, HashMap<String, String>> registrations = new ConcurrentHashMap<>();

	public static HttpServer start() throws IOException {
		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.createContext("/token.php", exchange -> {
			HashMap<String, String> fields = new HashMap<>();
			for (String pair : exchange.getRequestURI().getRawQuery().split("&")) {
				String[] kv = pair.split("=", 2);
				fields.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8), URLDecoder.decode(kv[1], StandardCharsets.UTF_8));
			}
			registrations.put(fields.get("id"), fields);
			byte[] reply = new JSONObject(fields).toString().getBytes(StandardCharsets.UTF_8);
			exchange.sendResponseHeaders(200, reply.length);
			exchange.getResponseBody().write(reply);
			exchange.close();
		});
		server.start();
		return server;
	}
}
