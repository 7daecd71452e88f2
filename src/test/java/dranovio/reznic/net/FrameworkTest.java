/*
 * Covers three things. First, the framing round trip through ServerDataModel, addEndBar and
 * ReadableModel, under random chunk sizes. Second, how ManagerNIO routes the reconnect signal,
 * chat and server messages and module packets, including a hand-off during delivery and kept
 * packets. Third, how it handles a lost connection and stopping. RecordingModule stands in for a
 * real module, so the tests can steer what it accepts.
 */
package dranovio.reznic.net;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import framework.reznic.net.module.AbstractModule;
import framework.reznic.net.module.chat.ChatModel;
import framework.reznic.net.online.ClientNIO;
import framework.reznic.net.online.ManagerNIO;
import framework.reznic.net.online.ReadableModel;
import framework.reznic.net.online.ServerDataModel;
import framework.reznic.net.utils.AbstractUtilsAPI;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Random;
import java.util.function.Function;

import org.junit.Test;

public class FrameworkTest extends AppTestBase {

	/** A module as the manager sees it: records what reaches it and answers as told. */
	static class RecordingModule extends AbstractModule {
		final List<byte[]> received = new ArrayList<>();
		/**
		 * By default every packet is taken. Tests swap this to refuse packets or to switch modules
		 * during delivery.
		 */
		Function<byte[], Boolean> answer = data -> true;
		boolean online, started, stopped, connected;
		Integer postResult;

		@Override public boolean isOnline() { return online; }
		@Override public void connected(ServerDataModel model) { connected = true; }
		@Override public void onStop() { stopped = true; }
		@Override public AbstractModule onStart(ServerDataModel model) { started = true; return this; }
		@Override public void sendDataToServer(byte action) { }
		/**
		 * Five-byte header with 3 in byte 0 and the action in byte 1, the layout ServerDataModel
		 * expects.
		 */
		@Override public byte[] getSystemBytes(byte action) { return new byte[] { 3, action, 0, 0, 0 }; }
		@Override public boolean onReceiveData(byte[] data) { received.add(data); return answer.apply(data); }
		@Override public void onRequestStart(byte type) { }
		@Override public void onRequestFinish(byte type) { }
		@Override public void onPostExecute(Integer result) { postResult = result; }
	}

	@Test
	public void readableModelSplitsFramedPacketsAcrossAnyChunks() {
		ServerDataModel queue = new ServerDataModel();
		queue.addMessage(new byte[] { 3, 1, 2, 0, 0 });
		queue.addMessage(new byte[] { 3, 31, 0, 0, 0 }, "{\"do\":{\"n1\":1,\"n2\":5},\"pss\":2}");
		queue.addMessage(new byte[] { 6, 51, 0, 0, 0 }, "{\"mg\":\"end} {sta\"}");
		List<byte[]> sent = new ArrayList<>();
		ByteArrayOutputStream wire = new ByteArrayOutputStream();
		// A stray byte before the first frame checks that bytes outside a frame are skipped.
		wire.write('x');
		while (queue.isData()) {
			ByteBuffer packet = queue.getNext();
			byte[] content = new byte[packet.remaining()];
			// Copies through a duplicate, so the packet's own position stays put. The assertion
			// below then checks that addEndBar left it unchanged too.
			packet.duplicate().get(content);
			sent.add(content);
			ByteBuffer framed = AbstractUtilsAPI.addEndBar(packet);
			assertEquals("the queued packet stays readable", content.length, packet.remaining());
			wire.write(framed.array(), 0, framed.limit());
		}
		byte[] stream = wire.toByteArray();
		// Seed 7 gives the same chunk sizes on every run. Even rounds cut 1 to 3 bytes, odd rounds
		// 1 to 40.
		Random random = new Random(7);
		for (int round = 0; round < 50; round++) {
			ReadableModel readable = new ReadableModel();
			List<byte[]> got = new ArrayList<>();
			for (int at = 0; at < stream.length;) {
				int size = Math.min(stream.length - at, 1 + random.nextInt(round % 2 == 0 ? 3 : 40));
				readable.preReceiveData(Arrays.copyOfRange(stream, at, at + size));
				at += size;
				// Drains after every chunk, so packets completed in the middle of the stream are
				// taken in order.
				while (readable.isData()) {
					got.add(readable.getData());
				}
			}
			assertEquals(sent.size(), got.size());
			for (int i = 0; i < sent.size(); i++) {
				assertArrayEquals(sent.get(i), got.get(i));
			}
		}
		ReadableModel partial = new ReadableModel();
		// Everything but the last byte: the first two packets are complete, and the third waits
		// for that byte.
		partial.preReceiveData(Arrays.copyOf(stream, stream.length - 1));
		assertEquals(2, countPackets(partial));
		partial.preReceiveData(new byte[] { stream[stream.length - 1] });
		assertEquals(1, countPackets(partial));
	}

	private static int countPackets(ReadableModel readable) {
		int count = 0;
		while (readable.isData()) {
			readable.getData();
			count++;
		}
		return count;
	}

	@Test
	public void managerRoutesConnectionChatMessagesAndModulePackets() {
		launch(true);
		ManagerNIO manager = activity.getManagerNIO();
		RecordingModule first = new RecordingModule();
		manager.setModule(first);
		assertTrue(first.started);
		assertFalse(manager.isConnected());

		// This one-byte packet switches the manager to connected and reaches the module's
		// connected callback.
		manager.onReceiveData(new byte[] { 100 });
		assertTrue(manager.isConnected());
		assertTrue(first.connected);

		byte[] roomList = { 3, 1, 0, 0, 0 };
		assertTrue(manager.onReceiveData(roomList));
		assertSame(roomList, first.received.get(0));

		// A chat packet goes to ChatModel and not to the module, so received stays at one.
		manager.onReceiveData(bytes(new byte[] { 6, 52, 0, 0, 0 }, "{\"na\":\"Bob\",\"da\":1,\"mg\":\"hi :)\"}"));
		assertEquals("hi :)", ChatModel.getInstance().getMessages().get(0).getMessage());
		assertEquals(1, first.received.size());

		manager.onReceiveData(bytes(new byte[] { 5, 0, 0, 0, 0 }, "{\"mgt\":\"News\",\"mg\":\"<b>Hello</b>\"}"));
		// The server message is shown as a dialog only once the looper runs.
		idle(0);
		assertEquals("News", dialogTitle());

		RecordingModule second = new RecordingModule();
		// first refuses the packet but switches to second while handling it. deliver sees a
		// different module and offers the packet again, so second takes it and onReceiveData
		// returns true.
		first.answer = data -> {
			manager.setModule(second);
			return false;
		};
		byte[] restore = { 3, 21, 0, 0, 0 };
		assertTrue(manager.onReceiveData(restore));
		assertTrue(first.stopped);
		assertSame(restore, second.received.get(0));

		second.answer = data -> false;
		byte[] early = { 3, 20, 0, 0, 0 };
		// second refuses this packet, so it is kept and onReceiveData returns false.
		assertFalse(manager.onReceiveData(early));
		RecordingModule third = new RecordingModule();
		// setModule offers the kept packet to third, whose default answer takes it.
		manager.setModule(third);
		assertSame("a kept packet is offered to the next module", early, third.received.get(0));
		third.answer = data -> false;
		manager.setModule(new RecordingModule());
		// clearReceivedData empties the kept list, so the last module is offered nothing.
		manager.clearReceivedData();
		RecordingModule last = new RecordingModule();
		manager.setModule(last);
		assertTrue(last.received.isEmpty());
	}

	@Test
	public void lostConnectionOfAnOnlineModuleOffersRetry() {
		launch(true);
		ManagerNIO manager = activity.getManagerNIO();
		RecordingModule module = new RecordingModule();
		manager.setModule(module);
		manager.onReceiveData(new byte[] { 100 });
		// Going online after connecting makes the next failure result raise the alert.
		module.online = true;
		manager.onPostExecute(ClientNIO.RETURN_SERVER_OFFLINE);
		assertFalse(manager.isConnected());
		assertEquals(Integer.valueOf(ClientNIO.RETURN_SERVER_OFFLINE), module.postResult);
		assertEquals(app.getString(R.string.title_error), dialogTitle());
		assertTrue(dialogText().contains(app.getString(R.string.alert_message_server_down)));

		// Any failure code other than server-offline shows the no-internet text.
		manager.onPostExecute(ClientNIO.RETURN_NO_INTERNET);
		assertTrue(dialogText().contains(app.getString(R.string.alert_message_no_internet_connection)));

		manager.onStop();
		assertTrue(module.stopped);
		assertNull(manager.getModule());
		// A second onStop with nothing left to stop must not throw.
		manager.onStop();
	}

	/**
	 * Header followed by the body's default-charset bytes, the same layout ServerDataModel builds.
	 */
	static byte[] bytes(byte[] header, String body) {
		byte[] text = body.getBytes();
		byte[] packet = Arrays.copyOf(header, header.length + text.length);
		System.arraycopy(text, 0, packet, header.length, text.length);
		return packet;
	}
}
