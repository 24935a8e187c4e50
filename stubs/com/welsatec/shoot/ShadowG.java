// Stand-in for the game's native engine (libshoot, libopenal), which is not here: a Robolectric
// shadow of g that logs each call under tag "engine" and answers settings of its own for this machine.
package com.welsatec.shoot;

import android.util.Log;

import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.NoSuchAlgorithmException;
import java.util.Base64;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(g.class)
public class ShadowG {
	private static final String TAG = "engine";
	private static KeyPair sKeys;

	@Implementation protected static void init(int width, int height, String path) {
		Log.i(TAG, "init(" + width + ", " + height + ", " + path + ")");
	}

	@Implementation protected static void oneframe() {
		Log.i(TAG, "oneframe()");
	}

	@Implementation protected static void resize(int width, int height, boolean isLandSpace) {
		Log.i(TAG, "resize(" + width + ", " + height + ", " + isLandSpace + ")");
	}

	@Implementation protected static boolean b(int id) {
		Log.i(TAG, "b(" + id + ") -> false");
		return false;
	}

	@Implementation protected static void f(int id, String p) {
		Log.i(TAG, "f(" + id + ", " + p + ")");
	}

	@Implementation protected static void k(int id, int v) {
		Log.i(TAG, "k(" + id + ", " + v + ")");
	}

	@Implementation protected static void onPause(boolean isPause) {
		Log.i(TAG, "onPause(" + isPause + ")");
	}

	@Implementation protected static void onTouch(int action, int id, int x, int y) {
		Log.i(TAG, "onTouch(" + action + ", " + id + ", " + x + ", " + y + ")");
	}

	@Implementation protected static void g(float x, float y, float z) {
		Log.i(TAG, "g(" + x + ", " + y + ", " + z + ")");
	}

	@Implementation protected static String i(int id) {
		switch (id) {
		case 0: return "local-partner";
		case 1: return "seller@localhost";
		case 2: return Base64.getEncoder().encodeToString(keys().getPrivate().getEncoded());
		case 3: return Base64.getEncoder().encodeToString(keys().getPublic().getEncoded());
		case 5: return "http://localhost/alipay/notify";
		case 7: return "paid";
		case 8: return "unpaid";
		case 9: return "9000";
		case 19: return "1.0.0";
		case 20: return "UTF-8";
		case 21: return "http://localhost:8092/gateway/merchant/trade";
		case 22: return "http://localhost:8092/gateway/merchant/query";
		case 23: return "100000000000001";
		case 24: return "http://localhost:8092/notify";
		case 25: return "MD5";
		case 26: return "local-security-key";
		default: return null;
		}
	}

	private static synchronized KeyPair keys() {
		if (sKeys == null) {
			try {
				KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
				generator.initialize(1024);
				sKeys = generator.generateKeyPair();
			} catch (NoSuchAlgorithmException e) {
				throw new IllegalStateException(e);
			}
		}
		return sKeys;
	}
}
