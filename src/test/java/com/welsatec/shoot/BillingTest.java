package com.welsatec.shoot;

import static com.welsatec.shoot.Support.answer;
import static com.welsatec.shoot.Support.await;
import static com.welsatec.shoot.Support.awaitLog;
import static com.welsatec.shoot.Support.launch;
import static com.welsatec.shoot.Support.log;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.util.Base64;

import com.alipay.android.app.sdk.AliPay;
import com.sun.net.httpserver.HttpServer;
import com.unicom.woopensmspayment.UnicomWoOpenPaymentMainActivity;
import com.unionpay.uppay.PayActivity;
import com.welsatec.alipay.Result;
import com.welsatec.isp.IAPHandler;
import com.welsatec.isp.IAPListener;
import com.welsatec.unionpay.conf.UpmpConfig;
import com.welsatec.unionpay.service.UpmpService;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.util.HashMap;
import java.util.Map;

import mm.purchasesdk.Purchase;
import server.TradeGateway;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class BillingTest {
	@Test public void chinaMobileMm() throws Exception {
		GameActivity game = launch("46000");
		game.f(1);
		awaitLog("engine", "f(1, unpaid)");
		// Item 1 under IMSI 46000 places an MM order, and the "mm" log records its order number.
		assertTrue(log("mm").contains("order 30000788129814"));
		Purchase.payNext();
		game.f(1);
		awaitLog("engine", "f(1, paid)");
	}

	@Test public void mmOrderedBeforeInitIsRefused() {
		GameActivity game = launch("");
		// With no carrier IMSI, a purchase started directly through IAPListener is refused at
		// once: f(1, unpaid) is already logged when StartIap returns, and a network-error toast is
		// shown.
		new IAPListener(game, new IAPHandler(game)).StartIap(game, 1);
		assertTrue(log("engine").contains("f(1, unpaid)"));
		assertEquals("网络异常，请稍微再试。", ShadowToast.getTextOfLatestToast());
	}

	@Test public void unicomWo() {
		GameActivity game = launch("46001");
		game.f(1);
		// The Wo payment page is started for a result, and its extras carry the product and price
		// for item 1.
		Intent page = shadowOf(game).peekNextStartedActivityForResult().intent;
		assertEquals("3959", page.getStringExtra("productId"));
		assertEquals("2.0", page.getStringExtra("money"));
		// answer replies to the page that was started for a result. Before payNext, that reply
		// reports the item as unpaid.
		answer(game, UnicomWoOpenPaymentMainActivity.class);
		assertTrue(log("engine").contains("f(1, unpaid)"));
		UnicomWoOpenPaymentMainActivity.payNext();
		game.f(1);
		answer(game, UnicomWoOpenPaymentMainActivity.class);
		assertTrue(log("engine").contains("f(1, paid)"));
	}

	@Test public void alipaySignsTheOrderAndPays() throws Exception {
		GameActivity game = launch("");
		game.f(101);
		awaitLog("engine", "f(101, unpaid)");
		// The first "alipay" entry is "pay " followed by the full order string.
		String order = log("alipay").get(0).substring("pay ".length());
		assertTrue(order.contains("partner=\"local-partner\"") && order.contains("total_fee=\"2.0\"") && order.contains("seller_id=\"seller@localhost\""));
		// The order ends in &sign="...". The text before &sign is what was signed, and the quoted
		// value is URL-encoded Base64, checked against the public key decoded from g.i(3).
		int at = order.indexOf("&sign=\"");
		String sign = URLDecoder.decode(order.substring(at + 7, order.indexOf('"', at + 7)), "UTF-8");
		Signature check = Signature.getInstance("SHA1WithRSA");
		check.initVerify(KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(Base64.decode(g.i(3), Base64.DEFAULT))));
		check.update(order.substring(0, at).getBytes(StandardCharsets.UTF_8));
		assertTrue(check.verify(Base64.decode(sign, Base64.DEFAULT)));

		AliPay.payNext();
		game.f(1); // no carrier billing on this phone: Alipay sells the small items too
		awaitLog("engine", "f(1, paid)");
	}

	@Test public void alipayResultReadsFieldsWithSeparatorsInside() {
		// The result value holds semicolons and quotes, yet status and memo must come out whole.
		// An empty memo adds no ": " suffix.
		Result paid = new Result("resultStatus={9000};memo={};result={body=\"crystal;welsatec;\"&success=\"true\"}");
		assertEquals("9000", paid.getResultState());
		assertEquals("9000 paid", paid.getResult());
		Result cancelled = new Result("resultStatus={6001};memo={not paid};result={}");
		assertEquals("6001 cancelled by the user: not paid", cancelled.getResult());
	}

	@Test public void unionPay() throws Exception {
		GameActivity game = launch("");
		// The gateway is stopped in finally, so a failed assertion still shuts it down.
		TradeGateway gateway = TradeGateway.start(g.i(21), g.i(26));
		try {
			game.f(10001);
			// The trade request finishes asynchronously, so the test polls until the payment page
			// has been started; its tn extra comes from the gateway's reply.
			await(() -> shadowOf(game).peekNextStartedActivityForResult() != null);
			assertNotNull(shadowOf(game).peekNextStartedActivityForResult().intent.getStringExtra("tn"));
			answer(game, PayActivity.class);
			assertTrue(log("engine").contains("f(10001, unpaid)"));
			PayActivity.payNext();
			game.f(10001);
			await(() -> shadowOf(game).peekNextStartedActivityForResult() != null);
			answer(game, PayActivity.class);
			assertTrue(log("engine").contains("f(10001, paid)"));
		} finally {
			gateway.stop();
		}
	}

	@Test public void unionPayGatewayDown() throws Exception {
		GameActivity game = launch("");
		// With no gateway running, the trade fails: the item is logged as unpaid and an error
		// dialog shows the connection-failure message.
		game.f(10001);
		awaitLog("engine", "f(10001, unpaid)");
		AlertDialog error = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(error.isShowing());
		assertEquals("网络连接失败,请重试!", shadowOf(error).getMessage());
	}

	@Test public void unionPayRefusesAReplyWhoseSignatureDoesNotMatch() throws Exception {
		launch("");
		HttpServer fake = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		fake.createContext("/", exchange -> {
			// The reply carries respCode 00 but a made-up signature, so trade must return false
			// while still filling response with the decoded pairs.
			byte[] body = "respCode=00&tn=123&signMethod=MD5&signature=0123456789abcdef0123456789abcdef".getBytes(StandardCharsets.UTF_8);
			exchange.sendResponseHeaders(200, body.length);
			exchange.getResponseBody().write(body);
			exchange.close();
		});
		fake.start();
		try {
			// This points the shared static TRADE_URL at the fake server's ephemeral port.
			UpmpConfig.TRADE_URL = "http://localhost:" + fake.getAddress().getPort() + "/";
			Map<String, String> request = new HashMap<String, String>();
			// A single field is enough, because the check on the reply does not depend on what the
			// request held.
			request.put("orderAmount", "200");
			Map<String, String> response = new HashMap<String, String>();
			assertFalse(UpmpService.trade(request, response));
			assertEquals("00", response.get("respCode"));
		} finally {
			fake.stop(0);
		}
	}
}
