/*
 * Callback that receives a single response string when work finishes.
 */
package framework.reznic.net.manager;

public interface IFacebookManagerResponder {
	void onFinish(String response);
}
