/*
 * Writes the ODF text body. writeBody opens office:body and office:text, then emits user field
 * declarations from the document variables. It then writes a forms block with one checkbox per
 * field whose type code is 0x01, then the tracked changes from the revision source, and finally
 * sets the context write state to 1. writeEndBody closes those two elements and finishes the
 * document, except in export mode 6, where it writes nothing. The context's control counter is
 * shared state: each checkbox takes its id from it and bumps it, and writeForms resets it to 0
 * afterwards.
 */
package app.layout2;

import app.core.Lists;
import app.core.StringUtils2;
import app.core.XmlWriter2;
import java.util.ArrayList;
import java.util.Map;

final class BodyWriter {

    private RevisionWriter2 fieldWriter;
    private DocumentContext5 context;

    BodyWriter(DocumentContext5 context, RevisionWriter2 fieldWriter) {
        super();
        this.context = context;
        this.fieldWriter = fieldWriter;
    }

    private void writeCheckbox(FormTextField field) {
        OdfXmlWriter writer = context.getXmlWriter();
        writer.startElement("form:checkbox");
        writer.setAttribute("form:control-implementation", "ooo:com.sun.star.form.component.CheckBox");
        // Ids come from the shared counter, so three checkboxes written in one writeForms call get
        // control0, control1 and control2.
        writer.setAttribute("form:id", StringUtils2.format("control{0}", context.getControlCounter()));
        // The checked state is written only when the field is toggled and the form is not
        // protected; otherwise the attribute is left out.
        if (field.isToggled()) {
            if (!context.getSettings().isFormProtected()) {
                writer.setAttribute("form:current-state", "checked");
            }
        }

        writer.closeElement();

        // increment counter
        context.setControlCounter(context.getControlCounter() + 1);
    }

    private ArrayList<FormTextField> collectFormControls() {
        // collect check box controls
        ArrayList<FormTextField> list = new ArrayList<FormTextField>();

        for (FormTextField next : new ItemIterable(context.getDocument())) {
            if (next.getFieldTypeCode() == 0x01) {
                Lists.addAndGetIndex(list, next);
            }
        }

        return list;
    }

    private void writeForms() {
        ArrayList<FormTextField> list = collectFormControls();
        // With no checkbox fields, no office:forms element is written at all.
        if (list.size() == 0) {
            return;
        }

        OdfXmlWriter writer = context.getXmlWriter();
        writer.startElement("office:forms");
        writer.startElement("form:form");
        writer.setAttribute("form:control-implementation", "ooo:com.sun.star.form.component.Form");

        // add controls
        for (FormTextField next : list) {
            int code = next.getFieldTypeCode();
            if (code == 0x01) {
                writeCheckbox(next);
            }
        }

        // Closes form:form and then office:forms; the counter then goes back to 0, so a later call
        // numbers from control0 again.
        writer.closeElement();
        writer.closeElement();

        // reset
        context.setControlCounter(0);
    }

    private void writeUserFields() {
        int total = context.getDocument().getVariables().getCount();
        // An empty variable collection writes no user-field-decls wrapper.
        if (total == 0) {
            return;
        }

        OdfXmlWriter writer = context.getXmlWriter();
        writer.startElement("text:user-field-decls");
        for (Map.Entry<String, String> next : context.getDocument().getVariables()) {
            writer.startElement("text:user-field-decl");
            writer.setAttribute("office:value-type", "string");
            writer.setAttribute("text:name", next.getKey());
            // Every variable is declared as a string, with its key as the name and its value as
            // the string value.
            writer.setAttribute("office:string-value", next.getValue());
            writer.endElement();
        }

        writer.endElement();
    }

    final int writeEndBody() {
        // In export mode 6 neither the closing tags nor finishDocument are written; the result is
        // 0 either way.
        if (context.getExportMode() == 6) {
            return 0;
        }

        // write end
        XmlWriter2 w = context.getXmlWriter();
        // When everything opened inside writeBody has been closed, these two ends close
        // office:text and then office:body.
        w.endElement();
        w.endElement();
        w.finishDocument();
        return 0;
    }

    final void writeBody() {
        XmlWriter2 w = context.getXmlWriter();
        w.startElement("office:body");
        w.startElement("office:text");

        context.setMainContent(null);

        // write user field declarations
        writeUserFields();

        // write controls
        writeForms();

        // write tracked changes
        fieldWriter.writeTrackedChanges(context.getRevisionSource().getBody());

        // Set only after the tracked changes have been written.
        context.setWriteState(1);
    }

}
