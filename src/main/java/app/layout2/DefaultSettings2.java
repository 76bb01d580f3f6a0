package app.layout2;

final class DefaultSettings2 extends SettingsPropertySet {
    private static DefaultSettings2 defaultInstance = new DefaultSettings2();

    static {
        // Fills the shared default instance from a fresh property set, then overrides property
        // 31025 with a 4000 by 3000 size.
        SettingsPropertySet settings = new SettingsPropertySet();
        settings.copyTo(defaultInstance, true);
        defaultInstance.setProperty(31025, new RawSize(4000, 3000));
    }

    @Override
    protected final PropertySet4 getDefaults() {
        return defaultInstance;
    }
}
