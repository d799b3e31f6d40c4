/*
 * Holds custom permission name strings as constants in a nested permission class, so other code
 * can refer to them without literals.
 */
package se.valtatix.android.otg;

public final class Manifest {
  public static final class permission {
    public static final String C2D_MESSAGE = "se.qall.android.permission.C2D_MESSAGE";

    public static final String MAPS_RECEIVE = "se.qall.android.activity.nextgen.MAPS_RECEIVE";

    public static final String PERMISSION_SYNC_PROGRESS = "se.qall.android.PERMISSION_SYNC_PROGRESS";
  }
}
