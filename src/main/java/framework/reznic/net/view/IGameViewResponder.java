/*
 * Two callbacks: one carries an integer result code, the other takes nothing.
 */
package framework.reznic.net.view;

public interface IGameViewResponder {
	void onReturn(int resultCode);

	void onLoaded();
}
