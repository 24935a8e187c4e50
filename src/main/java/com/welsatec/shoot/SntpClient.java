/*
 * Asks one time server for the time with a single UDP request. The answer is kept as a pair: the
 * server's time in Unix milliseconds, and the elapsedRealtime tick at which the reply arrived, so
 * a caller can add the ticks that have passed since. The getters mean something only after
 * requestTime has returned true; a failure leaves their earlier values, which are zero at first.
 * The reply must echo the stamp this client sent, so a stray or stale packet is refused.
 */
package com.welsatec.shoot;

import android.os.SystemClock;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.util.Arrays;

/** One SNTP (RFC 4330) request over UDP: the server's time, tied to SystemClock.elapsedRealtime(). */
public class SntpClient {
	private static final int NTP_PORT = 123;
	private static final int PACKET_SIZE = 48;
	private static final int MODE_CLIENT = 3, MODE_SERVER = 4, MODE_BROADCAST = 5;
	private static final int VERSION = 3;
	private static final int ORIGINATE_OFFSET = 24, RECEIVE_OFFSET = 32, TRANSMIT_OFFSET = 40;
	// seconds from 1900-01-01 (NTP's epoch) to 1970-01-01
	private static final long EPOCH_OFFSET = (70L * 365 + 17) * 24 * 60 * 60;

	private long mNtpTime;
	private long mNtpTimeReference;

	public boolean requestTime(String host, int timeoutMs) {
		try (DatagramSocket socket = new DatagramSocket()) {
			socket.setSoTimeout(timeoutMs);
			byte[] buffer = new byte[PACKET_SIZE];
			// The first byte packs leap 0 into the top two bits, version 3 into the next three and
			// mode 3 into the low three, which gives 0x1B.
			buffer[0] = (byte) (VERSION << 3 | MODE_CLIENT);
			long sentTicks = SystemClock.elapsedRealtime();
			writeTime(buffer, TRANSMIT_OFFSET, System.currentTimeMillis());
			// A server copies this transmit stamp into its reply's originate field, so comparing
			// the two ties the reply to this request.
			byte[] sentStamp = Arrays.copyOfRange(buffer, TRANSMIT_OFFSET, TRANSMIT_OFFSET + 8);
			socket.send(new DatagramPacket(buffer, PACKET_SIZE, InetAddress.getByName(host), NTP_PORT));

			DatagramPacket reply = new DatagramPacket(new byte[PACKET_SIZE], PACKET_SIZE);
			socket.receive(reply);
			long replyTicks = SystemClock.elapsedRealtime();
			byte[] data = reply.getData();
			int leap = (data[0] >> 6) & 3, mode = data[0] & 7, stratum = data[1] & 0xff;
			long receiveTime = readTime(data, RECEIVE_OFFSET), transmitTime = readTime(data, TRANSMIT_OFFSET);
			// The reply is refused for any of these: it is short, leap is 3 (unsynchronized), its
			// mode is neither server nor broadcast, its stratum is outside 1 to 15, its transmit
			// time is zero, or its originate stamp is not the one sent.
			if (reply.getLength() < PACKET_SIZE || leap == 3 || (mode != MODE_SERVER && mode != MODE_BROADCAST)
					|| stratum < 1 || stratum > 15 || transmitTime == 0
					|| !Arrays.equals(sentStamp, Arrays.copyOfRange(data, ORIGINATE_OFFSET, ORIGINATE_OFFSET + 8))) {
				return false;
			}
			// the round trip less the time the server held the request
			long roundTrip = Math.max(0, (replyTicks - sentTicks) - (transmitTime - receiveTime));
			// Example: 100 ms pass between send and reply, and the server held the request for 20
			// ms. roundTrip is then 80, so the server's transmit time plus 40 ms is taken as the
			// moment the reply arrived.
			mNtpTime = transmitTime + roundTrip / 2;
			mNtpTimeReference = replyTicks;
			return true;
		} catch (IOException e) {
			return false;
		}
	}

	public long getNtpTime() {
		return mNtpTime;
	}

	public long getNtpTimeReference() {
		return mNtpTimeReference;
	}

	private static long readTime(byte[] data, int offset) {
		long seconds = 0, fraction = 0;
		for (int i = 0; i < 4; i++) {
			seconds = seconds << 8 | (data[offset + i] & 0xff);
			fraction = fraction << 8 | (data[offset + 4 + i] & 0xff);
		}
		if (seconds == 0 && fraction == 0) return 0;
		// The fraction counts 1/2^32 of a second, so 0x80000000 adds 500 ms. An all-zero stamp is
		// returned as 0, which requestTime treats as unset.
		return (seconds - EPOCH_OFFSET) * 1000 + fraction * 1000 / 0x100000000L;
	}

	private static void writeTime(byte[] data, int offset, long millis) {
		long seconds = millis / 1000 + EPOCH_OFFSET;
		// Example: 1500 ms gives 1 second plus the offset, and a fraction of 500 * 2^32 / 1000 =
		// 0x80000000. The loop writes from the last byte backwards, which makes the result
		// big-endian.
		long fraction = millis % 1000 * 0x100000000L / 1000;
		for (int i = 3; i >= 0; i--) {
			data[offset + i] = (byte) seconds;
			data[offset + 4 + i] = (byte) fraction;
			seconds >>= 8;
			fraction >>= 8;
		}
	}
}
