package app.layout2;

import java.util.ArrayList;

/**
 * Writes the RTF field groups: {\field{\*\fldinst ...}{\fldrslt ...}}. The document walk opens a
 * field at its start character (beginField), switches from the instruction to the result at the
 * separator (disable) and closes it at the end character (setEnabled); writers of generated
 * fields (SHAPE, INCLUDEPICTURE, HYPERLINK around shapes) use addField, endField and closeField.
 * Fields nest, so the state of every open field is kept on a stack.
 */
final class GlyphPoint {
    /** The field's instruction group is open. */
    private static final int IN_INSTRUCTION = 0;

    /** The field's result group is open. */
    private static final int IN_RESULT = 1;

    private final ConversionContext context;

    private final ArrayList<Integer> openFields = new ArrayList<Integer>();

    GlyphPoint(ConversionContext context) {
        this.context = context;
    }

    /** Opens a field from the document and its instruction group. */
    final void beginField(boolean dirty, boolean locked) {
        RtfWriter2 writer = context.getFontMapper();
        writer.openNamedGroup("\\field");
        writer.writeControlIf("\\flddirty", dirty);
        writer.writeControlIf("\\fldlock", locked);
        writer.openNamedGroup("\\*\\fldinst");
        openFields.add(IN_INSTRUCTION);
    }

    /**
     * Opens a generated field and writes its whole instruction as one run with the given
     * properties; the instruction group stays open until endField.
     */
    final void addField(String code, RunSource props, boolean privateField) {
        RtfWriter2 writer = context.getFontMapper();
        writer.openNamedGroup("\\field");
        writer.writeControlIf("\\fldpriv", privateField);
        writer.openNamedGroup("\\*\\fldinst");
        writer.openGroup();
        if (props != null) {
            context.getDispatcher().writeRunWithMoves(props);
        }
        writer.writeRunText(code, 0);
        writer.closeGroup();
        openFields.add(IN_INSTRUCTION);
    }

    /** Ends the instruction of the innermost field and opens its result. */
    final void endField() {
        int last = openFields.size() - 1;
        if (last < 0 || openFields.get(last) != IN_INSTRUCTION) {
            return;
        }
        RtfWriter2 writer = context.getFontMapper();
        writer.closeGroup();
        writer.openNamedGroup("\\fldrslt");
        openFields.set(last, IN_RESULT);
    }

    /** The separator of a document field: the result follows. */
    final void disable() {
        endField();
    }

    /**
     * Closes the innermost field. A field still in its instruction gets an empty result group
     * when withResult is set.
     */
    final void closeField(boolean withResult) {
        int last = openFields.size() - 1;
        if (last < 0) {
            return;
        }
        RtfWriter2 writer = context.getFontMapper();
        if (openFields.get(last) == IN_INSTRUCTION) {
            writer.closeGroup();
            if (withResult) {
                writer.openNamedGroup("\\fldrslt");
                writer.closeGroup();
            }
        } else {
            writer.closeGroup();
        }
        writer.closeGroup();
        openFields.remove(last);
    }

    /** The end character of a document field. */
    final void setEnabled(boolean withResult) {
        closeField(withResult);
    }

    /** Whether a field instruction is being written (a form field's data belongs there). */
    final boolean isInInstruction() {
        int last = openFields.size() - 1;
        return last >= 0 && openFields.get(last) == IN_INSTRUCTION;
    }

    /**
     * Writes a form field's data: {\*\formfield{\fftype.. flags, sizes, results, name, texts,
     * macros and list entries}}, the RTF form of the binary FFDATA (see FormFieldCodec).
     */
    final void writeFormField(FormTextField field) {
        ViewSettings2 data = field.getFieldData();
        if (data == null) {
            return;
        }
        int type = field.getFieldTypeCode();
        RtfWriter2 writer = context.getFontMapper();
        writer.openNamedGroup("\\*\\formfield");
        writer.openGroup();
        writer.writeControlWord("\\fftype", type);
        writer.writeControlIf("\\ffownhelp", data.isVisible());
        writer.writeControlIf("\\ffownstat", data.isCompact());
        writer.writeControlIf("\\ffprot", !data.isLabelled());
        if (type == 1) {
            writer.writeControlWord("\\ffsize", data.isFilled() ? 0 : 1);
        }
        if (type == 0) {
            writer.writeControlWord("\\fftypetxt", data.getIconSize());
        }
        writer.writeControlIf("\\ffrecalc", data.isEnabled());
        writer.writeControlIf("\\ffhaslistbox", type == 2);
        writer.writeControlWord("\\ffmaxlen", data.getBottomMargin());
        writer.writeControlWord("\\ffhps", data.getTopMargin());
        if (type == 1) {
            writer.writeControlWord("\\ffdefres", data.isShowSubtitle() ? 1 : 0);
        } else if (type == 2) {
            writer.writeControlWord("\\ffdefres", data.getMinZoom());
        }
        writer.writeControlWord("\\ffres", FormFieldCodec.fieldTypeCode(data, type));
        writer.writeGroup("\\*\\ffname", data.getLink());
        if (type == 0) {
            writer.writeGroup("\\*\\ffdeftext", data.getCaption());
        }
        writer.writeGroup("\\*\\ffformat", data.getTag());
        writer.writeGroup("\\*\\ffhelptext", data.getDescription());
        writer.writeGroup("\\*\\ffstattext", data.getNote());
        writer.writeGroup("\\*\\ffentrymcr", data.getTitle());
        writer.writeGroup("\\*\\ffexitmcr", data.getSubtitle());
        if (type == 2) {
            DropdownOptions items = data.getStyle();
            for (int i = 0; i < items.getCount(); i++) {
                writer.openNamedGroup("\\*\\ffl");
                writer.writeEscapedText(items.get(i), 0);
                writer.closeGroup();
            }
        }
        writer.closeGroup();
        writer.closeGroup();
    }
}
