/*
 * KeyHolder subclass that passes the enabled flag up and keeps DSA domain parameters fixed at
 * construction.
 */
package app.core;

public class SettingsHolder2 extends KeyHolder {

    private DsaDomainParameters settings;

    protected SettingsHolder2(boolean enabled, DsaDomainParameters settings) {
        super(enabled);
        this.settings = settings;
    }

    public final DsaDomainParameters getSettings() {
        return settings;
    }
}
