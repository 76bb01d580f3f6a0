package app.layout2;

import app.core.StringIndexMap2;
import app.core.StringUtils2;
import app.core.TextEncoding;

/**
 * Reads the \mmodso group of the mail merge settings (the Office data source object, w:odso) into
 * the settings' TextFormat: the connection (\mmodsoudl, or \mmodsoudldata as UTF-16 bytes), the
 * table (\mmodsotable), the source (\mmodsosrc), the column delimiter, whether the first row holds
 * the column names (\mmodsofhdr), and one field map entry (LocaleSettings) per \mmodsofldmpdata
 * group with its type, name, mapped name, column, language and dynamic-address flag.
 */
final class MailMergeSubHandler extends DestinationState {
    /**
     * The switch in onStart relies on these positions; 5 to 10 are the field map types, which
     * RtfControlWords.getDeleteFlag turns into the type code (0 a data source column, 1 none).
     */
    private static final StringIndexMap2 ODSO_KEYS = new StringIndexMap2("\\mmodsofhdr", "\\mmodsocoldelim",
            "\\mmodsofmcolumn", "\\mmodsodynaddr", "\\mmodsolid", "\\mmfttypenull", "\\mmfttypedbcolumn",
            "\\mmfttypeaddress", "\\mmfttypesalutation", "\\mmfttypemapped", "\\mmfttypebarcode");

    private final TextFormat odso;
    /** The field map entry of the \mmodsofldmpdata group being read; null outside one. */
    private LocaleSettings field;

    MailMergeSubHandler(DocumentModel model) {
        super(model);
        this.odso = getDocument().getRangeSet().mailMerge.getSettings();
    }

    @Override
    final void onStart(CssTokenBuffer word) {
        switch (ODSO_KEYS.indexOf(word.getStringValue())) {
            case 0:
                this.odso.setBold(true);
                break;
            case 1:
                this.odso.setSymbol((char) word.parseNumber());
                break;
            case 2:
                if (this.field != null) {
                    this.field.setCount(word.parseNumber());
                }
                break;
            case 3:
                if (this.field != null) {
                    this.field.setFlag(word.startsWithNonZero());
                }
                break;
            case 4:
                if (this.field != null) {
                    this.field.setLocaleId(word.parseNumber());
                }
                break;
            case 5:
            case 6:
            case 7:
            case 8:
            case 9:
            case 10:
                if (this.field != null) {
                    this.field.setVersion(RtfControlWords.getDeleteFlag(word.getStringValue()));
                }
                break;
            default:
                markHandled(word);
                break;
        }
    }

    @Override
    final void onEnd(CssTokenBuffer word) {
        switch (getDestination().getIndex()) {
            case 245:
                // \mmodsoudl gives the connection only while \mmodsoudldata has not.
                if (StringUtils2.equalsNullSafe(this.odso.getDescription(), "")) {
                    this.odso.setDescription(word.getText());
                }
                break;
            case 246:
                this.odso.setDescription(TextEncoding.utf16Le().decodeBytes(word.getTextBytes()));
                break;
            case 247:
                this.odso.setTitle(word.getText());
                break;
            case 248:
                this.odso.setFontFamily(word.getText());
                break;
            case 252:
                if (this.field != null) {
                    this.field.setRegion(word.getText());
                }
                break;
            case 253:
                if (this.field != null) {
                    this.field.setLanguage(word.getText());
                }
                break;
            default:
                // Filter, sort, recipient data and the unique tag are not kept.
                break;
        }
    }

    @Override
    final void onElement(CssTokenBuffer word) {
        if (getDestination().getIndex() == 251) {
            this.field = new LocaleSettings();
        }
    }

    @Override
    final void flushPending() {
        if (getDestination().getIndex() == 251 && this.field != null) {
            this.odso.getItems().addCell(this.field);
            this.field = null;
        }
    }

    @Override
    final DestinationState selectChild(IndexedName2 name) {
        // The \mmodso sub-groups (245 to 255) stay in this handler so their text reaches onEnd.
        int index = name.getIndex();
        return index >= 245 && index <= 255 ? this : null;
    }
}
