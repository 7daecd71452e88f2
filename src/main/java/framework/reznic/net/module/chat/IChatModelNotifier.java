/*
 * Single argument-free callback, notifyOnChatReceiveMessage, for listeners of the chat model.
 */
package framework.reznic.net.module.chat;

public interface IChatModelNotifier {
	void notifyOnChatReceiveMessage();
}
