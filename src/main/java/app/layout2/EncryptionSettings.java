/*
 * Holds a document password, an encryption switch and a password digest. applyPassword derives the
 * digest from the password on demand, and a new password drops the digest's derived key. copy
 * clones the fields and then gives the clone the digest's copy in place of the shared object.
 */
package app.layout2;

import app.core.Preconditions;
import app.core.StringUtils3;

public class EncryptionSettings implements Cloneable {
    private String password = "";
    private PasswordDigest protection = new PasswordDigest();
    private boolean encryptionEnabled;

    EncryptionSettings() {}

    final String getPassword() {
        return this.password;
    }

    public boolean isEncryptionEnabled() {
        return this.encryptionEnabled;
    }

    /**
     * Counts as protected when a password is set or when the digest already holds data, so a
     * digest loaded without any password still marks the settings protected.
     */
    public boolean isProtected() {
        return StringUtils3.isNotEmpty(this.password) || !this.protection.isUninitialized();
    }

    protected Object cloneSettings() {
        try {
            return this.clone();
        } catch (CloneNotSupportedException e) {
            throw new IllegalStateException(e);
        }
    }

    public void setPassword(String password) {
        Preconditions.requireNonNull(password, "password");
        this.password = password;
        // Discards the key derived from the previous password so the digest no longer reflects it.
        this.protection.derivedKey = null;
    }

    public void setEncryptionEnabled(boolean enabled) {
        this.encryptionEnabled = enabled;
    }

    final EncryptionSettings copy() {
        // The clone is shallow, so the digest reference is swapped for a copy on the next line.
        EncryptionSettings settings = (EncryptionSettings)this.cloneSettings();
        settings.protection = this.protection.copy();
        return settings;
    }

    final PasswordDigest getProtection() {
        return this.protection;
    }

    final void applyPassword() {
        // Derives only when a password exists and the digest is still uninitialised, so repeated
        // calls do not derive again.
        if (StringUtils3.isNotEmpty(this.password) && this.protection.isUninitialized()) {
            this.protection.initFromString(this.password, this.protection);
        }

    }
}
