/*
 * Keeps one process-wide list of recent chat messages and tells a single registered notifier after
 * each add. Packets come in through onReceiveMessage, which decodes the JSON after the header into
 * a MessageObject and passes it to addMessage. Callers of getMessages can iterate the
 * copy-on-write list while messages are being added.
 */
package framework.reznic.net.module.chat;

import framework.reznic.net.utils.AbstractUtilsAPI;
import framework.reznic.net.utils.UtilsAPI;

import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class ChatModel {
	private static final int MAX_CHAT_MESSAGE = 30;
	
	private static ChatModel instance = null;
	/**
	 * The list is static, and creating the singleton empties it.
	 */
	private static CopyOnWriteArrayList<MessageObject> messages = new CopyOnWriteArrayList<MessageObject>();
	private IChatModelNotifier notifier;

	private ChatModel() {
		messages.clear();
	}

	public static synchronized ChatModel getInstance() {
		if (instance == null)
			instance = new ChatModel();
		return instance;
	}

	public void clear() {
		messages.clear();
	}
	
	public void addMessage(MessageObject message) {
		// The oldest entry is dropped only when the size is already above 30, so the list settles
		// at 31. At 31 the oldest goes, leaving 30, and the add makes 31 again.
		if(messages.size() > MAX_CHAT_MESSAGE)
			messages.remove(0);
		// Overwrites any date the message carried, including one read from JSON, with the local
		// receive time.
		message.setDate(System.currentTimeMillis());
		messages.add(message);
		
		if(notifier != null)
			notifier.notifyOnChatReceiveMessage();
	}
	
	
	public CopyOnWriteArrayList<MessageObject> getMessages() {
		return messages;
	}

	public void onReceiveMessage(byte[] data) {
		// the first 5 bytes are the header, the rest is the JSON message
		byte[] jBytes = new byte[data.length - 5];
		System.arraycopy(data, 5, jBytes, 0, jBytes.length);

		String sJson = new String(jBytes);
		AbstractUtilsAPI.logI(getClass(), ">>CM " + UtilsAPI.getInstance().debugReceiveData(data));
		try {
			addMessage(new MessageObject(new JSONObject(sJson)));
		} catch (JSONException e) {
			AbstractUtilsAPI.logE(getClass(), e, "onReceiveMessage");
		}
		 
	}
	
	public void setNotifier(IChatModelNotifier notifier) {
		this.notifier = notifier;
	}
}
