/*
 * Talks to a UnionPay trade gateway. trade removes empty values and any old signature fields from
 * the request, adds signMethod and an MD5 signature, and posts the fields in key order as a
 * URL-encoded form to UpmpConfig.TRADE_URL. The reply's k=v pairs are URL-decoded into the
 * caller's response map even when the answer is later refused. trade returns true only for
 * respCode 00 together with a signature that matches one recomputed over the reply. Every setting
 * is read from UpmpConfig at call time, so all of them must be filled first.
 */
package com.welsatec.unionpay.service;

import android.util.Log;

import com.welsatec.unionpay.conf.UpmpConfig;

import java.io.IOException;
import java.math.BigInteger;
import java.net.URLDecoder;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;

/** The UPMP merchant protocol: signed k=v&k=v forms posted to the trade gateway. */
public class UpmpService {
	private static final String TAG = "UpmpService";
	private static final String SIGN_METHOD = "signMethod";
	private static final String SIGNATURE = "signature";

	/** {k=v&k=v} with the keys sorted. */
	public static String buildReserved(Map<String, String> map) {
		// The map is copied into a TreeMap so keys come out in natural order; values are neither
		// filtered nor encoded. For example, {b=2, a=1} gives {a=1&b=2}.
		return "{" + join(new TreeMap<String, String>(map)) + "}";
	}

	/** Posts the signed request; true when the gateway answers respCode 00 under a matching signature. */
	public static boolean trade(Map<String, String> request, Map<String, String> response) {
		Map<String, String> form = filter(request);
		form.put(SIGN_METHOD, UpmpConfig.SIGN_TYPE);
		// sign filters the raw request itself, so signMethod and signature never take part in what
		// is signed.
		form.put(SIGNATURE, sign(request));
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		for (Map.Entry<String, String> e : form.entrySet()) {
			params.add(new BasicNameValuePair(e.getKey(), e.getValue()));
		}
		try {
			HttpPost post = new HttpPost(UpmpConfig.TRADE_URL);
			post.setEntity(new UrlEncodedFormEntity(params, UpmpConfig.CHARSET));
			HttpResponse httpResponse = new DefaultHttpClient().execute(post);
			if (httpResponse.getStatusLine().getStatusCode() != 200) {
				Log.d(TAG, "trade error " + httpResponse.getStatusLine());
				return false;
			}
			String reply = EntityUtils.toString(httpResponse.getEntity(), UpmpConfig.CHARSET);
			for (String pair : reply.split("&")) {
				int eq = pair.indexOf('=');
				// Pairs with no '=' or an empty key are skipped, and only the value is decoded. A
				// later duplicate key overwrites the earlier one.
				if (eq > 0) response.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), UpmpConfig.CHARSET));
			}
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}
		// sign drops signMethod and signature from the reply before hashing, so the received
		// signature never feeds into its own check. A gateway that sends no signature fails
		// because equals(null) is false.
		return "00".equals(response.get("respCode")) && sign(response).equals(response.get(SIGNATURE));
	}

	// Non-empty values but the signature's own, sorted by key.
	private static Map<String, String> filter(Map<String, String> map) {
		Map<String, String> sorted = new TreeMap<String, String>();
		for (Map.Entry<String, String> e : map.entrySet()) {
			String key = e.getKey();
			if (e.getValue() != null && e.getValue().length() > 0 && !SIGN_METHOD.equals(key) && !SIGNATURE.equals(key)) {
				sorted.put(key, e.getValue());
			}
		}
		return sorted;
	}

	private static String join(Map<String, String> sorted) {
		StringBuilder sb = new StringBuilder();
		for (Map.Entry<String, String> e : sorted.entrySet()) {
			if (sb.length() > 0) sb.append('&');
			sb.append(e.getKey()).append('=').append(e.getValue());
		}
		return sb.toString();
	}

	// MD5 hex of the sorted k=v&k=v, "&", and the MD5 hex of the security key.
	private static String sign(Map<String, String> map) {
		return md5(join(filter(map)) + "&" + md5(UpmpConfig.SECURITY_KEY));
	}

	private static String md5(String text) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(UpmpConfig.CHARSET));
			// %032x pads with leading zeros, so a digest that starts with 0x0f still gives 32 hex
			// digits.
			return String.format("%032x", new BigInteger(1, digest));
		} catch (Exception e) {
			// An unknown charset or a missing MD5 becomes an unchecked exception, which trade's
			// IOException handler does not catch.
			throw new IllegalStateException(e);
		}
	}
}
