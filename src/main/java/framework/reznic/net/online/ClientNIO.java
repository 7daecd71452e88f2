/*
 * Runs one server connection on a background thread as an AsyncTask. doInBackground connects, then
 * loops: it drains all readable bytes, lets ReadableModel cut them into packets and publishes each
 * one, then sends at most one queued buffer from the ServerDataModel and pauses briefly.
 * onProgressUpdate turns published arrays into responder calls on the UI thread. Byte 1 of every
 * packet is its action code, which drives the start and finish notices and the ping timing. The
 * return code reaches the responder through onPostExecute.
 */
package framework.reznic.net.online;

import android.os.AsyncTask;

import framework.reznic.net.module.IModuleResponder;
import framework.reznic.net.utils.AbstractUtilsAPI;
import framework.reznic.net.utils.ConstantsAPI;
import framework.reznic.net.utils.UtilsAPI;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.nio.ByteBuffer;
import java.nio.channels.SocketChannel;

public class ClientNIO extends AsyncTask<Void, byte[], Integer> {
	public static final int RETURN_OK = 0;
	public static final int RETURN_NO_INTERNET = 1;
	public static final int RETURN_SERVER_OFFLINE = 2;//SocketException
	public static final int RETURN_DISCONNECTED = 3;

	private ReadableModel readable;
	private ServerDataModel model;
	private SocketChannel channel;
	private ByteBuffer buffer;

	/**
	 * Written from the UI thread by onStop and closeChannel and read by the background loop, so
	 * volatile makes a stop visible to the loop.
	 */
	private volatile boolean running = false;
	/**
	 * Milliseconds; it starts as the connect time and is later the round trip of a ping action.
	 */
	private int ping;
	/**
	 * Send time of the last ping action; 0 means no measurement is pending.
	 */
	private long lastActivity;

	private byte[] pingActions;
	private IModuleResponder responder;

	/**
	 * Static, so the counts add up across every instance and are never reset here.
	 */
	public static long trafficIn;
	public static long trafficOut;

	public ClientNIO(IModuleResponder responder, ServerDataModel model) {
		readable = new ReadableModel();
		this.responder = responder;
		this.model = model;
	}

	@Override
	protected void onPostExecute(Integer result) {
		AbstractUtilsAPI.logI(getClass(), "--onPostExecute-- " + result);

		if (responder != null)
			responder.onPostExecute(result);
	}

	@Override
	protected void onProgressUpdate(byte[]... progress) {
		byte[] data;
		for (byte[] line : progress) {
			if (line.length > 0) {
				// MODULE_REQUEST_START and MODULE_REQUEST_FINISH carry the packet type in byte 1; any other first byte is a
				// data packet.
				switch (line[0]) {

				case ConstantsAPI.MODULE_REQUEST_START:
					if (responder != null)
						responder.onRequestStart(line[1]);
					break;
				case ConstantsAPI.MODULE_REQUEST_FINISH:
					if (responder != null)
						responder.onRequestFinish(line[1]);
					break;
				default:
					// Data packets are passed on only while the loop still runs, so packets
					// published just before a stop are dropped.
					if (running) {
						data = line;
						responder.onReceiveData(data);
					}
					break;
				}
			} else
				UtilsAPI.logW(getClass(), "onProgressUpdate " + line.length);
		}
	}

	/**
	 * Sets the action codes whose round trip is timed; until this is called, getPing keeps the
	 * connect time.
	 */
	public void calcPingFor(byte... bs) {
		pingActions = bs;
	}

	@Override
	protected Integer doInBackground(Void... params) {
		running = true;
		InetSocketAddress inetAddress = new InetSocketAddress(ConstantsAPI.SERVER_IP, ConstantsAPI.SERVER_PORT);
		lastActivity = System.currentTimeMillis();
		try {
			channel = SocketChannel.open();
			channel.socket().connect(inetAddress, ConstantsAPI.SERVER_TIMEOUT);
			// The connect runs blocking with the timeout; switching to non-blocking afterwards
			// makes read return 0 when nothing is waiting instead of stalling the loop.
			channel.configureBlocking(false);
		} catch (SocketTimeoutException e) {
			e.printStackTrace();
			AbstractUtilsAPI.logE(getClass(), e, "ClientNIO.doInBackground() SocketTimeOut ClientNIO");
			closeChannel();
			return RETURN_NO_INTERNET;
		} catch (IOException e) {
			e.printStackTrace();
			AbstractUtilsAPI.logE(getClass(), e, "ClientNIO.doInBackground() Exception ClientNIO");
			closeChannel();
			return RETURN_NO_INTERNET;
		}
		buffer = ByteBuffer.allocate(1024);
		int numBytes;
		try {
			while (channel.isConnectionPending()) {
			}
			AbstractUtilsAPI.logI(getClass(), "connected to " + channel.socket().getInetAddress().getHostAddress() + ":" + channel.socket().getPort());
			// tells the UI thread that the connection is established
			publishProgress(new byte[] { ConstantsAPI.MODULE_RECONECT });

			ByteArrayOutputStream out = new ByteArrayOutputStream();
			// The first ping value is the connect time, and lastActivity is cleared so no reply is
			// timed yet.
			ping = (int) (System.currentTimeMillis() - lastActivity);
			lastActivity = 0;
			while (running && channel.isConnected()) {
				numBytes = 0;
				buffer.clear();
				out.reset();
				// Reads in chunks of up to 1024 bytes until read returns 0 or -1, so one pass can
				// gather several packets or part of one.
				while ((numBytes = channel.read(buffer)) > 0) {
					buffer.flip();
					byte[] stack = new byte[numBytes];
					buffer.get(stack);
					out.write(stack);
					buffer.clear();
					trafficIn += numBytes;
				}

				// -1 means the server closed its side; the finally block still closes the channel.
				if (numBytes == -1) {
					AbstractUtilsAPI.logW(getClass(), "numBytes == -1");
					return RETURN_DISCONNECTED;
				}

				if (out.size() > 0) {
					byte[] receipt = out.toByteArray();
					readable.preReceiveData(receipt);
					while (readable.isData()) {
						byte[] data = readable.getData();
						// Times only replies whose action is a ping action while a send is
						// pending; sent at 1000 ms and answered at 1080 ms gives 80.
						if (pingActions != null && UtilsAPI.search(pingActions, data[1]) && lastActivity > 0) {
							ping = (int) (System.currentTimeMillis() - lastActivity);
							lastActivity = 0;
						}
						publishProgress(data);
						// Every received packet is followed by a finish notice for its action,
						// matching the start notice sent before writing.
						publishProgress(new byte[] { ConstantsAPI.MODULE_REQUEST_FINISH, data[1] });
					}
				}

				// Only one queued buffer is sent per pass, so incoming data is read between sends.
				if (model.isData()) {
					ByteBuffer buf = model.getNext();
					if (buf == null)
						AbstractUtilsAPI.logE(getClass(), "buf is null");
					else {
						if (!channel.isOpen()) {
							AbstractUtilsAPI.logW(getClass(), "!channel.isOpen()");
							return RETURN_DISCONNECTED;
						}
						if (channel.isBlocking()) {
							AbstractUtilsAPI.logW(getClass(), "channel.isBlocking()");
							return RETURN_DISCONNECTED;
						}
						if (!channel.isConnected()) {
							AbstractUtilsAPI.logW(getClass(), "!channel.isConnected()");
							return RETURN_DISCONNECTED;
						}
						// Sending a non-ping action clears lastActivity, which abandons any
						// pending measurement.
						if (pingActions != null) {
							if (UtilsAPI.search(pingActions, buf.get(1)))
								lastActivity = System.currentTimeMillis();
							else
								lastActivity = 0;
						}
						publishProgress(new byte[] { ConstantsAPI.MODULE_REQUEST_START, buf.get(1) });
						int wrote = 0;
						// The buffer returned by addEndBar is what gets written, not buf; the log
						// below shows buf.
						ByteBuffer endBuf = AbstractUtilsAPI.addEndBar(buf);
						// A non-blocking write may take only part of the bytes, or none, so this
						// repeats until nothing remains.
						while (endBuf.hasRemaining()) {
							int written = channel.write(endBuf);
							wrote += written;
							trafficOut += written;
						}
						UtilsAPI.logI(getClass(), ">>> write(" + wrote + ") " + UtilsAPI.getInstance().debugReceiveData(buf));
						channel.socket().getOutputStream().flush();
					}
				}
				int n = 0;
				// Sleeps at most 5 times 5 ms, about 25 ms, but goes straight back to the loop
				// once outgoing data is queued.
				while (n++ < 5) {
					if (model.isData())
						break;
					sleep(5);
				}
			}

		} catch (SocketTimeoutException e) {
			AbstractUtilsAPI.logE(getClass(), e.getMessage());
			return RETURN_NO_INTERNET;
		} catch (SocketException e) {
			AbstractUtilsAPI.logE(getClass(), e.getMessage());
			return RETURN_SERVER_OFFLINE;
		} catch (IOException e) {
			AbstractUtilsAPI.logE(getClass(), e.getMessage());
			return RETURN_DISCONNECTED;
		} catch (Throwable e) {
			AbstractUtilsAPI.logE(getClass(), e, "");
			return RETURN_DISCONNECTED;
		} finally {
			closeChannel();
		}

		// Reached when running was cleared or the channel is no longer connected.
		return RETURN_OK;
	}

	private void sleep(long l) {
		try {
			Thread.sleep(l);
		} catch (InterruptedException e) {
		}
	}

	public int getPing() {
		return ping;
	}

	@Override
	protected void onCancelled() {
		AbstractUtilsAPI.logI(getClass(), "--onCancelled--");
		closeChannel();
		super.onCancelled();
	}

	/**
	 * Synchronized because it runs both from the background finally block and from onCancelled on
	 * the UI thread.
	 */
	private synchronized void closeChannel() {
		running = false;
		if (channel != null) {
			try {
				channel.close();
				AbstractUtilsAPI.logI(ClientNIO.class, "closeChannel");
			} catch (IOException e) {
				AbstractUtilsAPI.logE(ClientNIO.class, e, "closeChannel");
			}
		}
	}

	public boolean isRunning() {
		return running;
	}

	/**
	 * Clears the flag and waits 100 ms so the loop can notice. The loop then ends with RETURN_OK
	 * and closes the channel itself.
	 */
	public void onStop() {
		running = false;
		try {
			Thread.sleep(100);
		} catch (InterruptedException e) {
		}
	}

	/*
	 * getter and setter
	 */
	public void setResponder(IModuleResponder responder) {
		this.responder = responder;
	}

	public static long getAllTrafic() {
		return trafficIn + trafficOut;
	}

}
