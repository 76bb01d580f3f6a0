package app.layout2;

import app.core.StringIndexMap2;

/**
 * Reads the data of a form field ({\*\formfield ...} in the code of a FORMTEXT, FORMCHECKBOX or
 * FORMDROPDOWN field) into the form field settings, as FormFieldParser reads w:ffData: name,
 * enabled (not \ffprot), calculate on exit (\ffrecalc), entry/exit macros, help and status texts
 * (own text or AutoText, \ffownhelp/\ffownstat), the text input's type (\fftypetxt), maximum
 * length (\ffmaxlen), default text and format, the check box's default, size (\ffsize exact with
 * \ffhps, else automatic) and state (\ffres), the drop-down list's default and selected entry and
 * its entries (\ffl). When the group ends the form field goes into the field code.
 */
final class FormFieldReader extends DestinationState {
    private static final int FORM_FIELD = 43;
    private static final int CHECK_BOX = 1;
    private static final int DROP_DOWN = 2;
    /**
     * The case numbers below are positions in this list.
     */
    private static final StringIndexMap2 WORDS = new StringIndexMap2("\\fftype", "\\ffownhelp", "\\ffownstat",
            "\\ffprot", "\\ffsize", "\\fftypetxt", "\\ffrecalc", "\\ffmaxlen", "\\ffhps", "\\ffdefres", "\\ffres",
            "\\ffhaslistbox");

    private final ViewSettings2 settings = new ViewSettings2();
    private int fieldType;
    private int defaultResult;
    private int result = -1;
    private boolean exactSize;
    private int size;

    FormFieldReader(DocumentModel document) {
        super(document);
    }

    @Override
    final void onStart(CssTokenBuffer token) {
        switch (WORDS.indexOf(token.getStringValue())) {
            case 0:
                this.fieldType = token.parseNumber();
                break;
            case 1:
                this.settings.setVisible(token.parseNumber() != 0);
                break;
            case 2:
                this.settings.setCompact(token.parseNumber() != 0);
                break;
            case 3:
                this.settings.setLabelled(token.parseNumber() == 0);
                break;
            case 4:
                this.exactSize = token.parseNumber() != 0;
                break;
            case 5:
                this.settings.setIconSize(token.parseNumber());
                break;
            case 6:
                this.settings.setEnabled(token.parseNumber() != 0);
                break;
            case 7:
                this.settings.setBottomMargin(token.parseNumber());
                break;
            case 8:
                this.size = token.parseNumber();
                break;
            case 9:
                this.defaultResult = token.parseNumber();
                break;
            case 10:
                this.result = token.parseNumber();
                break;
            case 11:
                // A drop-down list is told by \fftype already.
                break;
            default:
                markHandled(token);
                break;
        }
    }

    /**
     * The texts of the data groups.
     */
    @Override
    final void onEnd(CssTokenBuffer token) {
        String text = token.getText();
        switch (getDestination().getIndex()) {
            case 44:
                this.settings.setLink(text);
                break;
            case 45:
                this.settings.setDescription(text);
                break;
            case 46:
                this.settings.setNote(text);
                break;
            case 47:
                this.settings.setTitle(text);
                break;
            case 48:
                this.settings.setSubtitle(text);
                break;
            case 49:
                this.settings.setCaption(text);
                break;
            case 50:
                this.settings.setTag(text);
                break;
            case 51:
                this.settings.getStyle().add(text);
                break;
            default:
                break;
        }
    }

    @Override
    final DestinationState selectChild(IndexedName2 name) {
        int index = name.getIndex();
        return index >= 44 && index <= 51 ? this : null;
    }

    @Override
    final void flushPending() {
        if (getDestination().getIndex() != FORM_FIELD) {
            return;
        }
        if (this.fieldType == CHECK_BOX) {
            this.settings.setShowSubtitle(this.defaultResult != 0);
            this.settings.setShowTitle(this.result >= 0 ? this.result == 1 : this.defaultResult != 0);
            this.settings.setFilled(!this.exactSize);
            if (this.exactSize) {
                this.settings.setTopMargin(this.size);
            }
        } else if (this.fieldType == DROP_DOWN) {
            this.settings.setMaxZoom(this.defaultResult);
            this.settings.setMinZoom(this.result >= 0 ? this.result : this.defaultResult);
        }
        getContext().addShape(this.settings);
    }
}
