// Stand-in for DataFixerUpper's DynamicOps: how codecs build and read one data format (see JsonOps).
package com.mojang.serialization;

import java.util.Map;
import java.util.stream.Stream;
import net.minecraft.core.HolderLookup;

public interface DynamicOps<T> {
    T createString(String value);

    T createNumeric(Number value);

    T createBoolean(boolean value);

    // Map keys are strings in this stand-in; entries keep their order.
    T createMap(Map<String, T> map);

    T createList(Stream<T> list);

    DataResult<String> getStringValue(T input);

    DataResult<Number> getNumberValue(T input);

    DataResult<Boolean> getBooleanValue(T input);

    DataResult<Map<String, T>> getMap(T input);

    DataResult<Stream<T>> getStream(T input);

    // Registries that holder/tag codecs resolve against (null when none were given).
    HolderLookup.Provider registries();

    DynamicOps<T> withRegistries(HolderLookup.Provider registries);

    default T createInt(int value) {
        return createNumeric(value);
    }

    default T emptyMap() {
        return createMap(Map.of());
    }
}
