package brirator.passmanlite;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
