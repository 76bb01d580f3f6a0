package app.layout2;

import java.util.ArrayList;

/**
 * The latent styles of a style sheet (w:latentStyles): the default settings of the built-in styles
 * that the document does not define, and one StyleDescriptor per exception. The readers and
 * writers of the formats name the same defaults differently (for example "primary", "locked" and
 * "defLockedState" are one flag), so several names stand for each of them.
 */
final class LatentStyles {
    private boolean defaultLocked;
    private boolean defaultQuick;
    private boolean defaultSemiHidden;
    private boolean defaultUnhide;
    private int defaultPriority = 99;
    private int count;
    private boolean noQfPromote;
    private ArrayList<StyleDescriptor> entries = new ArrayList<StyleDescriptor>();

    LatentStyles() {
    }

    /** A copy with its own descriptors. */
    final LatentStyles copy() {
        LatentStyles c = new LatentStyles();
        c.defaultLocked = this.defaultLocked;
        c.defaultQuick = this.defaultQuick;
        c.defaultSemiHidden = this.defaultSemiHidden;
        c.defaultUnhide = this.defaultUnhide;
        c.defaultPriority = this.defaultPriority;
        c.count = this.count;
        c.noQfPromote = this.noQfPromote;
        for (StyleDescriptor d : this.entries) {
            c.entries.add(d.copy());
        }
        return c;
    }

    // ---- locked (the descriptor's "primary" flag)

    final boolean isDefaultLocked() {
        return this.defaultLocked;
    }

    final boolean isDefLocked() {
        return this.defaultLocked;
    }

    final boolean isLockedDefault() {
        return this.defaultLocked;
    }

    final void setLockedDefault(boolean value) {
        this.defaultLocked = value;
    }

    final void setDefaultPrimary(boolean value) {
        this.defaultLocked = value;
    }

    // ---- quick style (qFormat)

    final boolean isDefaultQuick() {
        return this.defaultQuick;
    }

    final boolean isDefQFormat() {
        return this.defaultQuick;
    }

    final boolean isQFormatDefault() {
        return this.defaultQuick;
    }

    final void setDefaultQuick(boolean value) {
        this.defaultQuick = value;
    }

    final void setQFormatDefault(boolean value) {
        this.defaultQuick = value;
    }

    // ---- semi hidden

    final boolean isDefaultSemi() {
        return this.defaultSemiHidden;
    }

    final boolean isDefSemiHidden() {
        return this.defaultSemiHidden;
    }

    final boolean isSemiHiddenDefault() {
        return this.defaultSemiHidden;
    }

    final void setSemiHiddenDefault(boolean value) {
        this.defaultSemiHidden = value;
    }

    // ---- unhide when used (hidden until used)

    final boolean isDefaultUnhide() {
        return this.defaultUnhide;
    }

    final boolean isDefaultHidden() {
        return this.defaultUnhide;
    }

    final boolean isDefUnhideWhenUsed() {
        return this.defaultUnhide;
    }

    final boolean isUnhideUsedDefault() {
        return this.defaultUnhide;
    }

    final void setDefaultUnhide(boolean value) {
        this.defaultUnhide = value;
    }

    final void setUnhideUsedDefault(boolean value) {
        this.defaultUnhide = value;
    }

    // ---- UI priority (the descriptor's "indent")

    final int getDefaultIndent() {
        return this.defaultPriority;
    }

    final int getDefaultPriority() {
        return this.defaultPriority;
    }

    final int getDefUiPriority() {
        return this.defaultPriority;
    }

    final int getPriorityDefault() {
        return this.defaultPriority;
    }

    final void setDefaultIndent(int value) {
        this.defaultPriority = value;
    }

    final void setPriorityDefault(int value) {
        this.defaultPriority = value;
    }

    // ---- declared count

    final int getDeclaredCount() {
        return this.count;
    }

    final void setDefaultCount(int value) {
        this.count = value;
    }

    final void setMaxCount(int value) {
        this.count = value;
    }

    /** True when quick styles are not promoted (RTF \noqfpromote). */
    final boolean isNoQfPromote() {
        return this.noQfPromote;
    }

    // ---- exceptions

    final void add(StyleDescriptor descriptor) {
        this.entries.add(descriptor);
    }

    /** Same as {@link #add(StyleDescriptor)}. */
    final void addStyle(StyleDescriptor descriptor) {
        add(descriptor);
    }

    /** Same as {@link #add(StyleDescriptor)}. */
    final void addException(StyleDescriptor descriptor) {
        add(descriptor);
    }

    /** True when an exception for the same style is present. */
    final boolean contains(StyleDescriptor descriptor) {
        return getDescriptor(descriptor.getStyleIdentifier()) != null;
    }

    /** The exception for a style identifier, or null. */
    final StyleDescriptor getDescriptor(int styleIdentifier) {
        for (StyleDescriptor d : this.entries) {
            if (d.getStyleIdentifier() == styleIdentifier) {
                return d;
            }
        }
        return null;
    }

    /** Same as {@link #getDescriptor(int)}. */
    final StyleDescriptor getEntry(int styleIdentifier) {
        return getDescriptor(styleIdentifier);
    }

    /** The exception at a position, in the order added. */
    /**
     * Fills the list with one entry per built-in style (each identifier HashUtil names), every
     * entry with the latent defaults of this list, so that a written list names them all.
     */
    final void addDefaults() {
        for (int identifier = 0; identifier < 4094; identifier++) {
            String name = HashUtil.styleName(identifier, null);
            if (name != null && !name.isEmpty() && getDescriptor(identifier) == null) {
                add(new StyleDescriptor(identifier, isDefLocked(), isDefQFormat(), isDefSemiHidden(), getDefUiPriority(), isDefUnhideWhenUsed()));
            }
        }
    }

    final StyleDescriptor get(int index) {
        return this.entries.get(index);
    }

    final int size() {
        return this.entries.size();
    }

    /** Removes every exception. */
    final void clear() {
        this.entries.clear();
    }

    /** Removes every exception and puts the defaults back to their initial values. */
    final void reset() {
        clear();
        this.defaultLocked = false;
        this.defaultQuick = false;
        this.defaultSemiHidden = false;
        this.defaultUnhide = false;
        this.defaultPriority = 99;
        this.count = 0;
    }
}
