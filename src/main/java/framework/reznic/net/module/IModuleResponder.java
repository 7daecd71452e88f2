package framework.reznic.net.module;

/**
 * Receives what the connection reports: packets (true when handled), request start and finish,
 * and the end of the connection with its result code.
 */
public interface IModuleResponder {
	/**
	 * True when the packet was handled; false leaves it to the caller.
	 */
	boolean onReceiveData(byte[] data);

	void onRequestStart(byte type);

	void onRequestFinish(byte type);

	void onPostExecute(Integer result);
}
