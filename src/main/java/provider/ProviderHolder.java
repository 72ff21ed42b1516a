/*
 * Lazily creates one shared DefaultProvider with double-checked locking; isSupported forces that
 * creation and then reports false.
 */
package provider;

public class ProviderHolder {
    /**
     * Declared volatile, so a thread that sees a non-null value also sees the fully constructed
     * object.
     */
    public static volatile Provider2 instance;

    public static Provider2 getInstance() {
        if (instance == null) {
            synchronized(ProviderHolder.class) {
                if (instance == null) {
                    instance = new DefaultProvider();
                }
            }
        }
        return instance;
    }

    // Initialises the provider but always reports it as unsupported.
    public static boolean isSupported() {
        getInstance();
        return false;
    }

    public interface Provider2 {

    }
}
