/*
 * Finds a reachable server from a list of addresses written as ip:port, on a background thread.
 * Addresses are tried strictly in order, each with its own connect and reply timeout. A success
 * stops the search and records the measured round trip on that address. The outcome goes to the
 * Response on the UI thread in onPostExecute.
 */
package framework.reznic.net.online;

import android.os.AsyncTask;

import framework.reznic.net.utils.AbstractUtilsAPI;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.nio.channels.SocketChannel;
import java.util.ArrayList;

public class HttpManager extends AsyncTask<String, Void, ArrayList<HttpManager.IpPort>> {

	private Response response;
	private final int WAITING_TIME = 2000;
	
	/**
	 * Starts the task at once, so a second execute on the same object throws; the Response is set
	 * first so onPostExecute has it.
	 */
	public HttpManager(String[] urls, Response response) {
		setResponse(response);
		execute(urls);
	}

	public void setResponse(Response response) {
		this.response = response;
	}
	
	@Override
	protected ArrayList<IpPort> doInBackground(String... url) {
		ArrayList<IpPort> ips = new ArrayList<IpPort>();
		for(String ip:url) {
			InetSocketAddress inetAddress;
			SocketChannel channel = null;
			// Splits the string at the colon; 1111 is the fallback passed to stringToInt for the
			// port.
			IpPort ipPort = new IpPort(ip, ":");
			try {
				inetAddress = new InetSocketAddress(ipPort.getIp(), ipPort.getPort());
				channel = SocketChannel.open();
				channel.socket().connect(inetAddress, WAITING_TIME);
				channel.configureBlocking(false);
				ByteBuffer buffer = ByteBuffer.allocate(1024);
				int count;
				long ms = System.currentTimeMillis();
				// Sends the bytes of "ping", then measures from the time taken just before.
				channel.write(ByteBuffer.wrap("ping".getBytes()));
				// Waits up to WAITING_TIME for a reply; no reply, a closed connection or any reply
				// other than "ok" moves on to the next address.
				while (true) {
					buffer.clear();
					count = channel.read(buffer);
					if (count < 0 || System.currentTimeMillis() - ms > WAITING_TIME) {
						break;
					}
					if (count > 0) {
						// ms switches from the start time to the elapsed round trip in
						// milliseconds.
						ms = System.currentTimeMillis() - ms;
						buffer.flip();
						byte[] sReply = new byte[count];
						buffer.get(sReply);
						if ("ok".equalsIgnoreCase(new String(sReply))) {
							// the first server that answers is taken
							ipPort.setPing(ms);
							ips.add(ipPort);
							return ips;
						} 
						break;
					}
					Thread.sleep(10);
				}
			} catch (Exception e) {
				AbstractUtilsAPI.logE(getClass(), "HttpManager.doInBrackground() url[" + ipPort + "] ");
			} finally {
				
				if (channel != null)
					try {
						channel.close();
					} catch (IOException e) {
					}
			} // finally

		}
		return ips;
	}

	@Override
	protected void onPostExecute(ArrayList<IpPort> ips) {
		// Fails on the UI thread if no Response was set.
		if (response == null) {
			throw new NullPointerException("No HttpManager.Response object!!!");
		}
		// An empty list reports null, and a single entry is passed straight on. With more entries
		// the lowest ping wins: pings 120, 40 and 90 pick the 40 entry, and onFinishAll also gets
		// the whole list.
		if(ips.isEmpty())
			response.onFinish(null);
		else if(ips.size() ==1)
			response.onFinish(ips.get(0));
		else {
			IpPort ipPort = ips.get(0);
			for(IpPort link: ips) {
				if(ipPort.getPing() > link.getPing())
					ipPort = link;
			}
			response.onFinish(ipPort);
			response.onFinishAll(ips);
		}
	}

	public interface Response {
		public abstract void onFinish(IpPort ip);
		public abstract void onFinishAll(ArrayList<IpPort> ips);
	}

	/**
	 * An inner, non-static class, so creating one needs an HttpManager instance.
	 */
	public class IpPort {
		private String ip;
		private long ping;
		private int port;

		public IpPort() {
		}

		public IpPort(String ip, int port, long ping) {
			this.ip = ip;
			this.ping = ping;
			this.port = port;
		}

		/**
		 * The split result must have at least two parts, address then port.
		 */
		public IpPort(String sLink, String separator) {
			String[] link = AbstractUtilsAPI.parceKeyValueData(sLink, separator);
			this.ip = link[0];
			this.port = AbstractUtilsAPI.stringToInt(link[1], 1111);
		}

		public String getIp() {
			return ip;
		}

		public void setIp(String ip) {
			this.ip = ip;
		}

		public int getPort() {
			return port;
		}

		public void setPort(int port) {
			this.port = port;
		}

		public long getPing() {
			return ping;
		}

		public void setPing(long ping) {
			this.ping = ping;
		}

		@Override
		public String toString() {
			return ip + ":" + port;
		}

	}

}
