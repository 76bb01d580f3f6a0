/*
 * Subclasses NamedEntry4 without adding members beyond a package-private constructor.
 */
package app.layout2;

final class SettingsDefaults extends NamedEntry4 {
    SettingsDefaults() {
    }
}
