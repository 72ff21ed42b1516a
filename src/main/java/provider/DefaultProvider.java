package provider;

/**
 * The provider that ProviderHolder creates when none was set.
 */
public class DefaultProvider implements ProviderHolder.Provider2 {
}
