/*
 * Maps version strings to KeyProvider instances, initialising each one as it is registered.
 */
package app.layout2;

import app.core.MapUtil;
import app.core.MapUtils;
import app.core.StringUtils3;
import app.core.ArrayAccessor;
import java.util.HashMap;

final class PropertyRegistry {
    private HashMap<String, KeyProvider> registry = 
        new HashMap<String, KeyProvider>();

    final KeyProvider lookup(String version) {
        StringUtils3.isNotEmpty(version);

        return MapUtils.mapGetOrNull(registry, version);
    }

    /**
     * init() runs before insertion. Registering the same version again replaces the earlier
     * provider.
     */
    final void register(String version, KeyProvider idx) {
        idx.init();
        registry.put(version, idx);
    }

    /**
     * Returns the provider registered under the empty string, or KeyProvider.DEFAULT when none is.
     */
    final KeyProvider getDefault() {
        ArrayAccessor<KeyProvider> result = new ArrayAccessor<KeyProvider>(null);
        boolean hasValue = MapUtil.applyIfPresent(registry, "",
                result);
        KeyProvider idx1 = result.get();

        return hasValue ? idx1 : KeyProvider.DEFAULT;
    }
}
