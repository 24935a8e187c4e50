// Stand-in for UnionPay's trade gateway, which can't be reached here: on this machine's loopback, at
// the trade URL it is given, it checks a request's UPMP signature with the merchant's security key
// and answers, signed the same way, respCode 00 with a fresh tn, or 94 when the signature is wrong.
package server;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.atomic.AtomicLong;
import java.util.stream.Collectors;

public class TradeGateway {
	private final HttpServer mServer;
	private final String mKey;
	private final AtomicLong mTn = new AtomicLong(System.currentTimeMillis());

	public static TradeGateway start(String tradeUrl, String securityKey) throws IOException {
		return new TradeGateway(URI.create(tradeUrl), securityKey);
	}

	private TradeGateway(URI tradeUrl, String securityKey) throws IOException {
		mKey = securityKey;
		mServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), tradeUrl.getPort()), 0);
		mServer.createContext(tradeUrl.getPath(), exchange -> {
			Map<String, String> request = GameServer.readForm(exchange);
			Map<String, String> reply = new TreeMap<String, String>();
			reply.put("version", request.get("version"));
			reply.put("charset", request.get("charset"));
			if (sign(request).equals(request.get("signature"))) {
				reply.put("respCode", "00");
				reply.put("tn", String.valueOf(mTn.incrementAndGet()));
			} else {
				reply.put("respCode", "94");
				reply.put("respMsg", "bad signature");
			}
			reply.put("signMethod", "MD5");
			reply.put("signature", sign(reply));
			GameServer.send(exchange, reply.entrySet().stream()
					.map(e -> e.getKey() + "=" + URLEncoder.encode(e.getValue(), StandardCharsets.UTF_8))
					.collect(Collectors.joining("&")).getBytes(StandardCharsets.UTF_8));
		});
		mServer.start();
	}

	public void stop() {
		mServer.stop(0);
	}

	// MD5 hex of the non-empty fields but signMethod and signature, sorted, as k=v&k=v, "&", MD5 hex of the key
	private String sign(Map<String, String> fields) {
		String base = new TreeMap<String, String>(fields).entrySet().stream()
				.filter(e -> !e.getKey().startsWith("sign") && e.getValue() != null && !e.getValue().isEmpty())
				.map(e -> e.getKey() + "=" + e.getValue()).collect(Collectors.joining("&"));
		return md5(base + "&" + md5(mKey));
	}

	private static String md5(String text) {
		try {
			return String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))));
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}
}
