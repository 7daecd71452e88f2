/*
 * Callback that receives one boolean result when a check finishes.
 */
package framework.reznic.net.objects;

public interface ICheckResponder {
	void onFinish(boolean state);
}
