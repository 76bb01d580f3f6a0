/*
 * Reads RTF mail merge control words and destination text into the mail merge settings of the
 * document's range set. onStart turns keywords into settings, and selectChild keeps text
 * destinations 237 to 243 in this handler. onEnd then stores the text of each of those
 * destinations in a settings field. Anything not recognized falls back to TextRunBuilder2.
 */
package app.layout2;

import app.core.StringIndexMap2;
import app.core.StringUtils2;
import app.core.TextEncoding;

final class MailMergeHandler extends TextRunBuilder2 {
    /**
     * Positions in this list are the case labels of onStart, so the order of names must match
     * those labels.
     */
    private static final StringIndexMap2 MAIL_MERGE_KEYS = new StringIndexMap2("\\mmmaintypecatalog", "\\mmmaintypeenvelopes", "\\mmmaintypelabels", "\\mmmaintypeletters", "\\mmmaintypeemail", "\\mmmaintypefax", "\\mmdatatypeaccess", "\\mmdatatypeexcel", "\\mmdatatypeqt", "\\mmdatatypeodbc", "\\mmdatatypeodso", "\\mmdatatypefile", "\\mmdestnewdoc", "\\mmdestprinter", "\\mmdestemail", "\\mmdestfax", "\\mmlinktoquery", "\\mmdefaultsql", "\\mmblanklinks", "\\mmreccur", "\\mmerrors", "\\mmattach", "\\mmshowdata");
    /**
     * Initialized after the superclass constructor has run, so getDocument already works here.
     * Every setter below writes to this shared object.
     */
    private DocumentSettings3 settings = getDocument().getRangeSet().mailMerge;

    MailMergeHandler(DocumentModel model) {
        super(model);
    }

    /**
     * Returns the index of the encoding entry on top of the document's state stack; onEnd compares
     * it with the same values that selectChild routes to this handler.
     */
    private int getCompatMode() {
        return this.document.getStates().peek().getEncoding().getIndex();
    }

    @Override
    final void onStart(CssTokenBuffer word) {
        switch (MAIL_MERGE_KEYS.indexOf(word.getStringValue())) {
            case 0:
            case 1:
            case 2:
            case 3:
            case 4:
            case 5:
                // Keywords 0 to 5, 6 to 11 and 12 to 15 are passed by name to RtfControlWords to
                // get the main type, the data type and the destination codes.
                this.settings.setIndex(RtfControlWords.getMailMergeMainType(word.getStringValue()));
                break;
            case 6:
            case 7:
            case 8:
            case 9:
            case 10:
            case 11:
                this.settings.setLimit(RtfControlWords.getMailMergeDataType(word.getStringValue()));
                break;
            case 12:
            case 13:
            case 14:
            case 15:
                this.settings.setOffset(RtfControlWords.getMailMergeDestination(word.getStringValue()));
                break;
            case 16:
                this.settings.setLocked(true);
                break;
            // \mmdefaultsql is accepted and ignored rather than passed to the superclass.
            case 17:
                break;
            case 18:
                // \mmblanklinks keeps blank lines: the flag MailMergeWriter writes as
                // w:doNotSuppressBlankLines.
                this.settings.setHidden(true);
                break;
            case 19:
                // The control word's numeric parameter is stored as it is.
                this.settings.setVersion(word.parseNumber());
                break;
            case 20:
                this.settings.setLevel(word.parseNumber());
                break;
            case 21:
                this.settings.setEnabled(true);
                break;
            case 22:
                this.settings.setVisible(true);
                break;
            default:
                super.onStart(word);
                break;
        }
    }

    @Override
    final void onEnd(CssTokenBuffer word) {
        switch (getCompatMode()) {
            // Destination 237 carries UTF-16LE bytes. Destination 238 sets the subject only while
            // it is still empty, so a subject already read from 237 is kept.
            case 237:
                this.settings.setSubject(TextEncoding.utf16Le().decodeBytes(word.getTextBytes()));
                break;
            case 238:
                if (StringUtils2.equalsNullSafe(this.settings.getSubject(), "")) {
                    this.settings.setSubject(word.getText());
                    break;
                }
                break;
            case 239:
                this.settings.setDescription(word.getText());
                break;
            case 240:
                this.settings.setKeywords(word.getText());
                break;
            case 241:
                this.settings.setLabel(word.getText());
                break;
            case 242:
                this.settings.setAuthor(word.getText());
                break;
            case 243:
                this.settings.setCaption(word.getText());
                break;
            default:
                super.onEnd(word);
                break;
        }
    }

    @Override
    final DestinationState selectChild(IndexedName2 trigger) {
        // Returning this for 237 to 243 keeps their text in onEnd above; 244 needs its own
        // handler.
        switch (trigger.getIndex()) {
            case 237:
            case 238:
            case 239:
            case 240:
            case 241:
            case 242:
            case 243:
                return this;
            case 244:
                return new MailMergeSubHandler(this.document);
            default:
                return super.selectChild(trigger);
        }
    }
}
