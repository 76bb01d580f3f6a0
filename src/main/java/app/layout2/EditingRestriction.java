package app.layout2;

/**
 * The kinds of editing a document protection (w:documentProtection) restricts, and whether the
 * protection is enforced.
 */
final class EditingRestriction {
    private final boolean formattingRestricted;
    private final boolean editingRestricted;
    private final boolean enforced;

    EditingRestriction(boolean formattingRestricted, boolean editingRestricted, boolean enforced) {
        this.formattingRestricted = formattingRestricted;
        this.editingRestricted = editingRestricted;
        this.enforced = enforced;
    }

    final boolean isFormattingRestricted() {
        return this.formattingRestricted;
    }

    final boolean isEditingRestricted() {
        return this.editingRestricted;
    }

    final boolean isEnforced() {
        return this.enforced;
    }
}
