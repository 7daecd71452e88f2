/*
 * Holds the app's message permission name as a single string constant.
 */
package dranovio.reznic.net;

public final class Manifest {

	public static final class permission {
		public static final String C2D_MESSAGE = "domino.reznic.net.permission.C2D_MESSAGE";
	}
}
