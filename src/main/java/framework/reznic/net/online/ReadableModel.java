package framework.reznic.net.online;

import framework.reznic.net.utils.ConstantsAPI;

import java.io.ByteArrayOutputStream;
import java.util.LinkedList;

/**
 * Collects what the socket read and cuts it into packets framed by DATA_START and DATA_FINISH. A
 * read may hold several packets or only part of one; the rest waits for the next read.
 */
public class ReadableModel {
	/**
	 * Bytes after the last complete packet, kept for the next read.
	 */
	private final ByteArrayOutputStream pending = new ByteArrayOutputStream();
	private final LinkedList<byte[]> packets = new LinkedList<byte[]>();

	public void preReceiveData(byte[] received) {
		pending.write(received, 0, received.length);
		byte[] stream = pending.toByteArray();
		int consumed = 0;
		while (true) {
			int start = indexOf(stream, ConstantsAPI.DATA_START, consumed);
			// Bytes with no start marker are kept: they may hold the first part of a marker split
			// across reads.
			if (start < 0) {
				break;
			}
			int bodyStart = start + ConstantsAPI.DATA_START.length;
			int end = indexOf(stream, ConstantsAPI.DATA_FINISH, bodyStart);
			if (end < 0) {
				// An unfinished packet: keep it from its start marker so the marker is found
				// again.
				consumed = start;
				break;
			}
			byte[] packet = new byte[end - bodyStart];
			System.arraycopy(stream, bodyStart, packet, 0, packet.length);
			packets.add(packet);
			consumed = end + ConstantsAPI.DATA_FINISH.length;
		}
		pending.reset();
		pending.write(stream, consumed, stream.length - consumed);
	}

	public boolean isData() {
		return !packets.isEmpty();
	}

	public byte[] getData() {
		// null when no packet is waiting.
		return packets.poll();
	}

	private static int indexOf(byte[] stream, byte[] marker, int from) {
		// Stops where the marker would run past the end of the stream.
		for (int i = from; i <= stream.length - marker.length; i++) {
			int j = 0;
			while (j < marker.length && stream[i + j] == marker[j]) {
				j++;
			}
			if (j == marker.length) {
				return i;
			}
		}
		return -1;
	}
}
