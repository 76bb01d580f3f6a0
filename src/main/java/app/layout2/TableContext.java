package app.layout2;

import app.core.Lists;
import java.util.ArrayList;

/**
 * The forms (office:forms) an ODF import has read: each holder keeps the controls of one form,
 * and a draw:control finds its control here by the control's id.
 */
final class TableContext {
    private final ArrayList<StyleContextHolder> forms = new ArrayList<StyleContextHolder>();

    /** Adds the controls of one form. */
    final void register(StyleContextHolder form) {
        Lists.addAndGetIndex(this.forms, form);
    }

    /** The control with the given id from the first form that has one, or null. */
    final TextAttribute lookup(String controlId) {
        for (StyleContextHolder form : this.forms) {
            TextAttribute control = form.getContext().findByName(controlId);
            if (control != null) {
                return control;
            }
        }
        return null;
    }
}
