package framework.reznic.net.online;

import android.os.AsyncTask;

import framework.reznic.net.AbstractOnlineActivity;
import framework.reznic.net.module.AbstractModule;
import framework.reznic.net.module.IModuleResponder;
import framework.reznic.net.module.chat.ChatModel;
import framework.reznic.net.utils.ConstantsAPI;
import framework.reznic.net.utils.StringsFromResourceAPI;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * Joins the activity, the current module and the connection: starts and stops modules, opens the
 * connection and routes each received packet to chat, the activity or the module.
 */
public class ManagerNIO implements IModuleResponder {
	private final AbstractOnlineActivity activity;
	private final ServerDataModel serverDataModel = new ServerDataModel();
	private final ArrayList<byte[]> unhandled = new ArrayList<byte[]>();
	private AbstractModule module;
	private ClientNIO client;
	private boolean connected;

	public ManagerNIO(AbstractOnlineActivity activity) {
		this.activity = activity;
	}

	public void setModule(AbstractModule newModule) {
		if (module != null) {
			module.onStop();
		}
		module = newModule;
		newModule.onStart(serverDataModel);
		if (newModule.isOnline() && client == null) {
			activity.tryToConnect();
		}
		Iterator<byte[]> packets = unhandled.iterator();
		while (packets.hasNext() && module == newModule) {
			if (newModule.onReceiveData(packets.next())) {
				packets.remove();
			}
		}
	}

	public AbstractModule getModule() {
		return module;
	}

	public void connect() {
		client = new ClientNIO(this, serverDataModel);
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
		if (data.length == 1 && data[0] == ConstantsAPI.MODULE_RECONECT) {
			connected = true;
			activity.onConnect();
			if (module != null) {
				module.connected(serverDataModel);
			}
			return true;
		}
		switch (data[0]) {
		case ConstantsAPI.MODULE_CHAT:
		case ConstantsAPI.MODULE_CHAT_IN_ROOM:
			ChatModel.getInstance().onReceiveMessage(data);
			return true;
		case ConstantsAPI.MODULE_MESSAGE:
			activity.onServerMessage(data);
			return true;
		default:
			AbstractModule receiver = null;
			boolean handled = false;
			while (!handled && module != null && module != receiver) {
				receiver = module;
				handled = receiver.onReceiveData(data);
			}
			if (!handled) {
				unhandled.add(data);
			}
			return handled;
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
		if (result != ClientNIO.RETURN_OK && module != null && module.isOnline()) {
			activity.showAlertDialog(ConstantsAPI.DIALOG_TYPE.UNABLE_TO_CONNECT, StringsFromResourceAPI.TITLE_ERROR,
					result == ClientNIO.RETURN_SERVER_OFFLINE ? StringsFromResourceAPI.ALERT_MESSAGE_SERVER_DOWN
							: StringsFromResourceAPI.ALERT_MESSAGE_NO_INTERNET_CONNECTION);
		}
	}

	public void onStop() {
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
			module = null;
			stopped.onStop();
		}
	}
}
