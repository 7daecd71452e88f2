/*
 * Base for modules that exchange data with the server. Subclasses supply start, stop, connection
 * handling and the bytes sent for an action. Key presses, progress-dialog cancel and list clicks
 * do nothing unless overridden.
 */
package framework.reznic.net.module;

import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;

import framework.reznic.net.online.ServerDataModel;
import framework.reznic.net.utils.ConstantsAPI;

public abstract class AbstractModule implements IModuleResponder {

	public static final int MODULE_PROFILE = 1;
	public static final int MODULE_ROOM = 2;
	public static final int MODULE_GAME = 3;

	/**
	 * Compares with the device ID ignoring case, so a null sId gives false.
	 */
	public static boolean isMyID(String sId) {
		return ConstantsAPI.DEVICE_ID.equalsIgnoreCase(sId);
	}
	
	/**
	 * Returning false leaves the key event unhandled.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return false;
	}
	public abstract boolean isOnline();

	public abstract void connected(ServerDataModel model);

	public abstract void onStop();

	public abstract AbstractModule onStart(ServerDataModel model);

	public abstract void sendDataToServer(byte action);

	public abstract byte[] getSystemBytes(byte action);
	
	
	public void onProgressDialogCancel() {}

	public void onListItemClick(ListView l, View v, int position, long id) {}
	
	

}
