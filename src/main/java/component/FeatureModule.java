package component;

/**
 * A feature's module, as ProviderHolder holds it. It holds nothing.
 */
public class FeatureModule {
}
