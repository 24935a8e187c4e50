// Stand-in for the game's server (game-server.example), which can't be reached here: on port 80 of
// this machine's loopback it serves the more-games file and the promo codes that it is given, and
// logs each request under tag "server".
package server;

import android.util.Log;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class GameServer {
	private final HttpServer mServer;
	private final byte[] mMoreGame;
	private final Set<String> mCodes = Collections.synchronizedSet(new HashSet<String>());

	/** moreGame: the more-games file, its version the first int; codes: promo codes, each good once. */
	public static GameServer start(byte[] moreGame, String... codes) throws IOException {
		return new GameServer(moreGame, codes);
	}

	private GameServer(byte[] moreGame, String[] codes) throws IOException {
		mMoreGame = moreGame;
		mCodes.addAll(Arrays.asList(codes));
		mServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 80), 0);
		mServer.createContext("/GameServer/MoreGame2", exchange -> {
			int version = Integer.parseInt(readForm(exchange).get("version"));
			boolean newer = ByteBuffer.wrap(mMoreGame).getInt() > version;
			send(exchange, newer ? mMoreGame : new byte[] {-1});
		});
		mServer.createContext("/GameServer/VerifyPromCode", exchange ->
				send(exchange, (mCodes.remove(readForm(exchange).get("code")) ? "success" : "fail").getBytes(StandardCharsets.UTF_8)));
		mServer.start();
	}

	public void stop() {
		mServer.stop(0);
	}

	static Map<String, String> readForm(HttpExchange exchange) throws IOException {
		Map<String, String> form = new HashMap<String, String>();
		String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
		for (String pair : body.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) form.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
		}
		Log.i("server", exchange.getRequestURI() + " " + form);
		return form;
	}

	static void send(HttpExchange exchange, byte[] body) throws IOException {
		exchange.sendResponseHeaders(200, body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}
}
