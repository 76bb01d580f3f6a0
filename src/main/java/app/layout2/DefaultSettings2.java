/*
 * Serves one shared defaults instance, filled once from a fresh StyleDefaults, with key 31025 set
 * to a 4000 by 3000 raw size.
 */
package app.layout2;

final class DefaultSettings2 extends StyleDefaults {
    private static DefaultSettings2 defaultInstance = new DefaultSettings2();

    static {
        StyleDefaults settings = new StyleDefaults();
        settings.copyInto(defaultInstance, true);
        defaultInstance.setValue(31025, new RawSize(4000, 3000));
    }

    @Override
    protected final PropertySet4 getDefaults() {
        return defaultInstance;
    }
}
