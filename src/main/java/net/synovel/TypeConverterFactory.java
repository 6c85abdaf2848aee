/*
 * Pairs a fixed Type with converter creation: getType returns the type given at construction, and
 * each createConverter call wraps the given SessionDataStore in a new DataStoreConverter.
 */
package net.synovel;

import java.lang.reflect.Type;

import network.ConverterFactory;
import network.SessionDataStore;

public final class TypeConverterFactory implements ConverterFactory {
    public final Type type;

    public TypeConverterFactory(Type type) {
        this.type = type;
    }

    @Override
    public final Type getType() {
        return type;
    }

    @Override
    public final Object createConverter(SessionDataStore dataStore) {
        return new DataStoreConverter(dataStore);
    }
}
