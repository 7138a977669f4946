/*
 * Holds the app's C2D_MESSAGE permission name as a constant.
 */
package nz.co.pelbenex.trfuteamtracker;

public final class Manifest {
	public static final class permission {
		public static final String C2D_MESSAGE = "nz.co.pelbenex.trfuteamtracker.permission.C2D_MESSAGE";
	}
}
