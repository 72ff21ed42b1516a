package loading;

/**
 * Loads a native library by name.
 */
public interface LibraryLoader {
	boolean load(String name, int flags);
}
