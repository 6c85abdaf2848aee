/*
 * Mutable holder pairing a FeatureModule with an InstanceFactory; both fields are null until
 * assigned.
 */
package di.factory;

import component.FeatureModule;

import provision.InstanceFactory;

public final class ProviderHolder {
    public
    FeatureModule module;
    public InstanceFactory provider;
}
