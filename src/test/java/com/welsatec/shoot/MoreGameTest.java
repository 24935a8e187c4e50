/*
 * Tests the more-games download and the promo-code dialog against a local GameServer. The server
 * serves a more-games file built here with version 2 and accepts the code "GIFT-2026". A fresh
 * server is started before each test and stopped after it. The first two tests show that the game
 * saves the served file as moregame.bin under GetStoragePath only when the copy there is older.
 */
package com.welsatec.shoot;

import static com.welsatec.shoot.Support.await;
import static com.welsatec.shoot.Support.awaitLog;
import static com.welsatec.shoot.Support.launch;
import static com.welsatec.shoot.Support.log;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;
import android.widget.EditText;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import server.GameServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MoreGameTest {
	private static final byte[] ICON = {1, 2, 3}, PIC = {4, 5, 6, 7};
	private final byte[] moreGames = moreGames(2);
	private GameServer server;

	// version, game count, then each game's name, icon and picture, each behind its length
	static byte[] moreGames(int version) {
		try {
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			DataOutputStream out = new DataOutputStream(bytes);
			// DataOutputStream writes each int as 4 big-endian bytes. The five-character name
			// takes 15 bytes in UTF-8, so the file is 4+4+(4+15)+(4+3)+(4+4) = 42 bytes.
			out.writeInt(version);
			out.writeInt(1);
			byte[] name = "另一个游戏".getBytes(StandardCharsets.UTF_8);
			for (byte[] part : new byte[][] {name, ICON, PIC}) {
				out.writeInt(part.length);
				out.write(part);
			}
			return bytes.toByteArray();
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}

	@Before public void startServer() throws IOException {
		server = GameServer.start(moreGames, "GIFT-2026");
	}

	@After public void stopServer() {
		server.stop();
	}

	@Test public void startSavesANewerMoreGamesFile() throws Exception {
		launch("");
		File saved = new File(GameActivity.GetStoragePath(), "moregame.bin");
		// The download runs in the background, so the test polls until the file reaches the served
		// length.
		await(() -> saved.length() == moreGames.length);
		assertArrayEquals(moreGames, Files.readAllBytes(saved.toPath()));
	}

	@Test public void startKeepsACurrentMoreGamesFile() throws Exception {
		File saved = new File(android.os.Environment.getExternalStorageDirectory(), "Android/data/com.welsatec.shoot/moregame.bin");
		saved.getParentFile().mkdirs();
		byte[] current = moreGames(2);
		// The last byte is changed so the file differs from the served one while still claiming
		// version 2. Had the game overwritten it, the bytes would match the server's again.
		current[current.length - 1] = 9;
		Files.write(saved.toPath(), current);
		launch("");
		// The request reports version=2, taken from the saved file, and the sleep leaves time for
		// any write that might follow.
		awaitLog("server", "/GameServer/MoreGame2 {game=com.welsatec.shoot, version=2}");
		Thread.sleep(300);
		assertArrayEquals(current, Files.readAllBytes(saved.toPath()));
	}

	@Test public void parseMoreGameWritesIconsAndPictures() throws Exception {
		GameActivity game = launch("");
		// Game 0's icon and picture are written as icon0.png and pic0.png under the storage path.
		game.ParseMoreGame(moreGames);
		assertArrayEquals(ICON, Files.readAllBytes(new File(GameActivity.GetStoragePath(), "icon0.png").toPath()));
		assertArrayEquals(PIC, Files.readAllBytes(new File(GameActivity.GetStoragePath(), "pic0.png").toPath()));
	}

	@Test public void moreGameOpensTheOnlineUrlOrTheGamesOwn() {
		GameActivity game = launch("");
		game.MoreGame();
		assertEquals("http://game-server.example/games/", shadowOf(game).getNextStartedActivity().getDataString());
		// A relaunch with this property set opens its URL instead of the default. It is cleared in
		// finally so other tests see the default.
		System.setProperty("umeng.MoreGameUrl", "http://www.example.com/more");
		try {
			game = launch("");
			game.MoreGame();
			assertEquals("http://www.example.com/more", shadowOf(game).getNextStartedActivity().getDataString());
		} finally {
			System.clearProperty("umeng.MoreGameUrl");
		}
	}

	/**
	 * Opens the charge dialog, types the code into its prompt and presses the positive button.
	 */
	private static void enterCode(GameActivity game, String code) {
		game.ShowCharge();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) dialog.findViewById(R.id.editText_prompt)).setText(code);
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
	}

	@Test public void promoCodeRewardsOnce() throws Exception {
		GameActivity game = launch("");
		game.ShowCharge();
		assertEquals("兑换礼包", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
		enterCode(game, "GIFT-2026");
		await(() -> "验证成功，恭喜你获得8万金币!".equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(log("engine").contains("k(6, 1)"));
		// The server accepts a code only once, so the second entry fails and k(6, 1) appears only
		// once in the log.
		enterCode(game, "GIFT-2026");
		await(() -> "验证失败".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(1, log("engine").stream().filter("k(6, 1)"::equals).count());
	}

	@Test public void emptyPromoCodeSendsNothing() throws Exception {
		GameActivity game = launch("");
		enterCode(game, "");
		await(() -> !ShadowAlertDialog.getLatestAlertDialog().isShowing());
		// The sleep and the main-looper idle give any stray request or toast time to appear before
		// the assertions.
		Thread.sleep(300);
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(log("server").stream().anyMatch(m -> m.contains("VerifyPromCode")));
		assertNull(ShadowToast.getTextOfLatestToast());
	}
}
