package framework.reznic.net.online;

import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import framework.reznic.net.AbstractOnlineActivity;
import framework.reznic.net.module.AbstractModule;
import framework.reznic.net.module.IModuleResponder;
import framework.reznic.net.module.chat.ChatModel;
import framework.reznic.net.utils.ConstantsAPI;
import framework.reznic.net.utils.StringsFromResourceAPI;

import java.util.ArrayList;

/**
 * Joins the activity, the current module and the connection: starts and stops modules, opens the
 * connection and routes each received packet to chat, the activity or the module.
 * <p>
 * A packet the module refuses (the game before it has loaded, or behind a dialog) is kept and
 * offered again, in order, until the module takes it. For {@link #HOLD_MILLIS} it holds back the
 * packets that came after it, so they keep their order; after that they go on without it. When a
 * later packet is taken, the older kept ones are out of date and dropped.
 */
public class ManagerNIO implements IModuleResponder {
	/**
	 * Delay before kept packets are offered again while any remain.
	 */
	private static final long RETRY_MILLIS = 100;
	private static final long HOLD_MILLIS = 5000;

	private final AbstractOnlineActivity activity;
	private final ServerDataModel serverDataModel = new ServerDataModel();
	/**
	 * Refused packets, oldest first.
	 */
	private final ArrayList<Kept> unhandled = new ArrayList<Kept>();
	private final Handler handler = new Handler(Looper.getMainLooper());
	private final Runnable retry = new Runnable() {
		@Override
		public void run() {
			offerKept();
		}
	};
	/**
	 * Set while offering; a delivery that reaches offerKept again, for example through setModule,
	 * returns at once and the outer loop goes on.
	 */
	private boolean offering;
	private AbstractModule module;
	private ClientNIO client;
	private boolean connected;

	private static final class Kept {
		final byte[] data;
		final long since = SystemClock.uptimeMillis();

		Kept(byte[] data) {
			this.data = data;
		}
	}

	public ManagerNIO(AbstractOnlineActivity activity) {
		this.activity = activity;
	}

	public void setModule(AbstractModule newModule) {
		if (module != null) {
			module.onStop();
		}
		module = newModule;
		// newModule must not be null; it is started before any kept packet reaches it.
		newModule.onStart(serverDataModel);
		if (newModule.isOnline() && client == null) {
			activity.tryToConnect();
		}
		offerKept();
	}

	/** Offers the kept packets in order; see the class comment. */
	private void offerKept() {
		handler.removeCallbacks(retry);
		if (offering) {
			return;
		}
		offering = true;
		int i = 0;
		while (i < unhandled.size() && module != null) {
			Kept kept = unhandled.get(i);
			boolean handled = deliver(kept.data);
			// Looked up again because the delivery may have changed the list.
			int at = unhandled.indexOf(kept);
			if (at < 0) {
				// Gone, as when the list was cleared meanwhile: start over from the oldest.
				i = 0;
			} else if (handled) {
				// Drops it and every older kept packet, which are now out of date.
				unhandled.subList(0, at + 1).clear();
				i = 0;
			} else if (SystemClock.uptimeMillis() - kept.since < HOLD_MILLIS) {
				break;
			} else {
				// Held too long: it stays kept, but later packets are offered past it.
				i = at + 1;
			}
		}
		offering = false;
		// Without a module nothing retries; the next setModule offers them.
		if (!unhandled.isEmpty() && module != null) {
			handler.postDelayed(retry, RETRY_MILLIS);
		}
	}

	/** Offers a packet to the module, and again to the next one when the module hands it on. */
	private boolean deliver(byte[] data) {
		AbstractModule receiver = null;
		boolean handled = false;
		// Stops when taken, when there is no module, or when the module stayed the same; a module
		// swapped in during onReceiveData gets the packet next.
		while (!handled && module != null && module != receiver) {
			receiver = module;
			handled = receiver.onReceiveData(data);
		}
		return handled;
	}

	public AbstractModule getModule() {
		return module;
	}

	public void connect() {
		client = new ClientNIO(this, serverDataModel);
		// The thread pool keeps the task from waiting behind others on the serial executor.
		client.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

	public boolean isConnected() {
		return connected;
	}

	public void clearReceivedData() {
		unhandled.clear();
	}

	@Override
	public boolean onReceiveData(byte[] data) {
		// A one-byte MODULE_RECONECT packet marks the connection as up; no module sees it.
		if (data.length == 1 && data[0] == ConstantsAPI.MODULE_RECONECT) {
			connected = true;
			activity.onConnect();
			if (module != null) {
				module.connected(serverDataModel);
			}
			return true;
		}
		// data must hold at least one byte; byte 0 picks the target.
		switch (data[0]) {
		case ConstantsAPI.MODULE_CHAT:
		case ConstantsAPI.MODULE_CHAT_IN_ROOM:
			ChatModel.getInstance().onReceiveMessage(data);
			return true;
		case ConstantsAPI.MODULE_MESSAGE:
			activity.onServerMessage(data);
			return true;
		default:
			Kept kept = new Kept(data);
			unhandled.add(kept);
			offerKept();
			// Kept has no equals, so this looks for this very entry: true only when a module took
			// it at once.
			return !unhandled.contains(kept);
		}
	}

	@Override
	public void onRequestStart(byte type) {
		if (module != null) {
			module.onRequestStart(type);
		}
	}

	@Override
	public void onRequestFinish(byte type) {
		if (module != null) {
			module.onRequestFinish(type);
		}
	}

	@Override
	public void onPostExecute(Integer result) {
		connected = false;
		client = null;
		if (module == null) {
			return;
		}
		module.onPostExecute(result);
		// module is read again because the call above may change it.
		if (result != ClientNIO.RETURN_OK && module != null && module.isOnline()) {
			activity.showAlertDialog(ConstantsAPI.DIALOG_TYPE.UNABLE_TO_CONNECT, StringsFromResourceAPI.TITLE_ERROR,
					result == ClientNIO.RETURN_SERVER_OFFLINE ? StringsFromResourceAPI.ALERT_MESSAGE_SERVER_DOWN
							: StringsFromResourceAPI.ALERT_MESSAGE_NO_INTERNET_CONNECTION);
		}
	}

	public void onStop() {
		handler.removeCallbacks(retry);
		if (client != null) {
			// Cancelled, the task posts nothing more and never reports its end; what it already
			// posted is dropped because it no longer runs.
			client.cancel(true);
			client.onStop();
			client = null;
		}
		connected = false;
		if (module != null) {
			AbstractModule stopped = module;
			// Cleared before onStop so whatever the module triggers while stopping finds no
			// module; a second onStop finds nothing to do.
			module = null;
			stopped.onStop();
		}
	}
}
