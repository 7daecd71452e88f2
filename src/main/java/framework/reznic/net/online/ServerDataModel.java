package framework.reznic.net.online;

import java.nio.ByteBuffer;
import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * The outgoing queue. Modules add packets on the UI thread; the connection thread takes them in
 * order. A packet is its 5-byte header (byte 1 = action) followed by the body, if any.
 */
public class ServerDataModel {
	private final ConcurrentLinkedQueue<ByteBuffer> queue = new ConcurrentLinkedQueue<ByteBuffer>();

	public void addMessage(byte[] header) {
		// Cloned so later changes to the caller's array leave the queued packet as it was.
		queue.add(ByteBuffer.wrap(header.clone()));
	}

	public void addMessage(byte[] header, String body) {
		// Encoded with the platform's default charset.
		byte[] text = body.getBytes();
		ByteBuffer packet = ByteBuffer.allocate(header.length + text.length);
		packet.put(header).put(text);
		// Flipped so the reader sees bytes from 0 to the written length.
		packet.flip();
		queue.add(packet);
	}

	public boolean isData() {
		return !queue.isEmpty();
	}

	public ByteBuffer getNext() {
		// null when the queue is empty.
		return queue.poll();
	}
}
