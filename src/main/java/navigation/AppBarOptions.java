package navigation;

/**
 * Further app bar settings; AppBarConfiguration takes none yet (callers pass null).
 */
public final class AppBarOptions {
}
