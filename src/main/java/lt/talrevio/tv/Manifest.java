package lt.talrevio.tv;

/**
 * The compound all-in-one manifest class.
 * 
 * @see #permission
 * 
 */
public final class Manifest {

	/**
	 * Permissions (uses-permission and permission) and related entities
	 * (permission-group, permission-tree), from manifest of lt.talrevio.tv.
	 * 
	 */
	public static final class permission {
		/**
		 * Permission to use the GCM.
		 */
		public static final String C2D_MESSAGE = "lt.talrevio.tv.permission.C2D_MESSAGE";
	}
}
