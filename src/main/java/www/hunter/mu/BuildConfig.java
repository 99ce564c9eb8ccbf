package www.hunter.mu;

public final class BuildConfig {
    public static final boolean DEBUG = true;
}
