/*
 * Builds a GL10 as a dynamic proxy so GameView's renderer can run on the host. glReadPixels takes
 * its width from args[2] and its height from args[3], and relative puts fill the buffer from its
 * current position, four bytes per pixel. Every call returns null.
 */
package com.welsatec.shoot;

import java.lang.reflect.Proxy;
import java.nio.ByteBuffer;

import javax.microedition.khronos.opengles.GL10;

/**
 * Stand-in for the device's OpenGL, which the host has not: glReadPixels fills GL row y, column x
 * (rows run bottom-up) with RGBA (y, x, 0x40, 0xff); every other call does nothing.
 */
final class FakeGl {
	static GL10 create() {
		return (GL10) Proxy.newProxyInstance(GL10.class.getClassLoader(), new Class<?>[] {GL10.class}, (proxy, method, args) -> {
			if (method.getName().equals("glReadPixels")) {
				ByteBuffer buffer = (ByteBuffer) args[6];
				for (int y = 0; y < (Integer) args[3]; y++)
					for (int x = 0; x < (Integer) args[2]; x++)
						buffer.put(new byte[] {(byte) y, (byte) x, 0x40, (byte) 0xff});
			}
			return null;
		});
	}
}
