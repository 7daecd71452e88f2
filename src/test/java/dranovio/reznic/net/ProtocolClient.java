/*
 * Plays an extra player over its own socket to the local game server. send writes a header of
 * module, action and two parameters followed by a JSON body, and a daemon reader thread
 * reassembles incoming bytes into Packet objects queued for poll and expect. Tests read answers in
 * arrival order, so expect discards whatever it passes over.
 */
package dranovio.reznic.net;

import framework.reznic.net.online.ReadableModel;
import framework.reznic.net.utils.AbstractUtilsAPI;

import java.io.InputStream;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

/** A second player: speaks the game protocol over its own connection to the stand-in server. */
public class ProtocolClient implements AutoCloseable {
	public static final class Packet {
		public final byte module, action, p2, p3;
		public final JSONObject body;

		/**
		 * Bytes 0 to 3 are module, action, p2 and p3; byte 4 is skipped and the rest, if any, is
		 * the JSON body, so a packet of 5 bytes gets an empty object.
		 */
		Packet(byte[] data) throws Exception {
			module = data[0];
			action = data[1];
			p2 = data[2];
			p3 = data[3];
			body = data.length > 5 ? new JSONObject(new String(data, 5, data.length - 5)) : new JSONObject();
		}

		@Override
		public String toString() {
			return module + "/" + action + " " + body;
		}
	}

	private final Socket socket;
	private final LinkedBlockingQueue<Packet> received = new LinkedBlockingQueue<>();

	public ProtocolClient() throws Exception {
		// Port 7779 is the one the online tests start their server on.
		socket = new Socket("127.0.0.1", 7779);
		Thread reader = new Thread(() -> {
			ReadableModel packets = new ReadableModel();
			byte[] buffer = new byte[4096];
			try {
				InputStream in = socket.getInputStream();
				for (int count; (count = in.read(buffer)) != -1;) {
					// A read may hold part of a packet or several packets, so the bytes go to
					// ReadableModel and every complete packet is taken out before reading on.
					packets.preReceiveData(Arrays.copyOf(buffer, count));
					while (packets.isData()) {
						received.add(new Packet(packets.getData()));
					}
				}
			} catch (Exception e) {
				// closed
			}
		});
		reader.setDaemon(true);
		reader.start();
	}

	public void send(int module, int action, int p2, int p3, JSONObject body) throws Exception {
		byte[] text = body == null ? new byte[0] : body.toString().getBytes();
		ByteBuffer packet = ByteBuffer.allocate(5 + text.length);
		// The fifth header byte is always 0; flip sets the limit to the bytes written before
		// addEndBar frames the packet, and only bytes up to the framed buffer's limit are sent.
		packet.put(new byte[] { (byte) module, (byte) action, (byte) p2, (byte) p3, 0 }).put(text).flip();
		ByteBuffer framed = AbstractUtilsAPI.addEndBar(packet);
		socket.getOutputStream().write(framed.array(), 0, framed.limit());
	}

	public void send(int action, JSONObject body) throws Exception {
		send(3, action, 0, 0, body);
	}

	/** The next packet received, or null when none has come. */
	public Packet poll() {
		return received.poll();
	}

	/** The next packet with this action (others before it are dropped). */
	public Packet expect(int action) throws Exception {
		// Waits up to 10 s in 100 ms polls; packets with other actions are consumed and lost, so
		// after a 24 and a 20 arrive, expect(20) returns the 20 and a later expect(24) times out.
		long end = System.currentTimeMillis() + 10000;
		while (System.currentTimeMillis() < end) {
			Packet packet = received.poll(100, TimeUnit.MILLISECONDS);
			if (packet != null && packet.action == action) {
				return packet;
			}
		}
		throw new AssertionError("no packet " + action);
	}

	@Override
	public void close() throws Exception {
		// Closing the socket makes the reader's blocking read fail, which ends that thread.
		socket.close();
	}
}
