/*
 * Declares one permission name as a string constant under Manifest.permission.
 */
package www.hunter.mu;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE="com.example.job_hunter.permission.C2D_MESSAGE";
    }
}
