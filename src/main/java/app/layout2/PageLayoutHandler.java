/*
 * Imports one master-page element. handlePageLayout reads its attributes into a new StyleEntry3
 * and attaches an owner built from the referenced page layout. It may then drop the entry as a
 * duplicate; otherwise it adds the entry to the context's list and reads its children. A single
 * KNOWN_ATTRIBUTES table maps both attribute names and child element names to the switch cases
 * below. readAttributes must run before applyStyle, because the layout lookup uses the label read
 * from page-layout-name.
 */
package app.layout2;

import app.core.Casts;
import app.core.SequenceConstants;
import app.core.StringIndexMap2;
import app.core.StringUtils2;
import app.core.StringUtils3;
import app.core.TokenReader;

final class PageLayoutHandler {
    /**
     * Positions are the switch cases: 0 page-layout-name, 1 next-style-name, 2 style-name, 3 to 8
     * the header and footer variants, and 9 to 40 the animation, drawing, forms and notes
     * elements. Moving a name changes which branch handles it.
     */
    private static final StringIndexMap2 KNOWN_ATTRIBUTES = new StringIndexMap2(
        "page-layout-name", "next-style-name", "style-name",
        "header", "header-left", "footer", 
        "footer-left", "footer-first", "header-first",
        "animate", "animateColor", "animateMotion", "animateTransform", "audio", "command", "iterate", "par", "seq", "set", "transitionFilter",
        "scene", "a", "caption", "circle", "connector", "control", "custom-shape", "ellipse", "frame", "g", "layer-set", "line", "measure", "page-thumbnail", "path", "polygon", "polyline", "rect", "regular-polygon",
        "forms", "notes");

    static void handlePageLayout(OdtImportContext context) {
        StyleEntry3 masterPage = new StyleEntry3();
        readAttributes(context, masterPage);
        applyStyle(context, masterPage);

        // Duplicate checking runs only for entries with a next-style name. An entry that finds its
        // owner's settings unmarked marks them and is kept. Once they are marked, isDuplicate
        // decides, and a duplicate returns before it is listed or its children are read.
        if (StringUtils3.isNotEmpty(masterPage.getText())) {
            if (masterPage.getOwner().getSettings().isMarked()) {
                if (isDuplicate(context, masterPage)) {
                    return;
                }
            } else {
                masterPage.getOwner().getSettings().setMarked(true);
            }
        }
        context.getListContext().add(masterPage);
        handleMasterPages(context, masterPage);
    }

    private static void handleMasterPages(OdtImportContext context, StyleEntry3 masterPage) {
        TokenReader xmlReader = context.getCurrentElement();
        String name;
        // Reads children until the master-page end. Header and footer children go to
        // BlockElementReader.processCell with their own local name, animation, drawing, forms and
        // notes children are reported as unsupported, and any other child is skipped.
        while (xmlReader.nextChild("master-page")) {
            name = xmlReader.getLocalName();
            switch (KNOWN_ATTRIBUTES.indexOf(xmlReader.getLocalName())) {
                case 3:
                case 4:
                case 5:
                case 6:
                case 7:
                case 8:
                    BlockElementReader.processCell(context, masterPage, name);
                    break;
                case 9:
                case 10:
                case 11:
                case 12:
                case 13:
                case 14:
                case 15:
                case 16:
                case 17:
                case 18:
                case 19:
                case 20:
                case 21:
                case 22:
                case 23:
                case 24:
                case 25:
                case 26:
                case 27:
                case 28:
                case 29:
                case 30:
                case 31:
                case 32:
                case 33:
                case 34:
                case 35:
                case 36:
                case 37:
                case 38:
                case 39:
                case 40:
                    context.reportUnsupportedNode(1, true, "style:master-page");
                    break;
                default:
                    context.getCurrentElement().skip();
                    break;
            }
        }
    }

    private static void readAttributes(OdtImportContext context, StyleEntry3 masterPage) {
        ValueReader reader = context.getCurrentElement();
        while (reader.nextAttribute()) {
            // parseStyleName gets each attribute first. Only attributes it does not take reach the
            // switch, where any name outside positions 0 to 2, including a child name such as
            // header, is reported as unexpected.
            if (!OdtImportContext.parseStyleName(reader, masterPage)) {
                switch (KNOWN_ATTRIBUTES.indexOf(reader.getLocalName())) {
                    case 1:
                        masterPage.setText(OdfStyleUtil.normalizeName(reader.getValue()));
                        break;
                    case 2:
                        context.reportUnsupportedNode(256, false, "style:master-page");
                        break;
                    case 0:
                        masterPage.setLabel(reader.getValue());
                        break;
                    default:
                        context.reportUnexpectedAttribute("master-page", reader.getLocalName());
                        break;
                }
            }
        }
    }

    private static void applyStyle(OdtImportContext context, StyleEntry3 masterPage) {
        ElementContext2 layout = Casts.safeCast(context.getStyleContainer().lookupScoped(masterPage.getLabel(), null, context.isFirstPageFlag(), true), ElementContext2.class);
        // A missing layout, a style that is not an ElementContext2, or one without a frame falls
        // back to a new ColumnInfo, so the owner is never built on null.
        ColumnInfo layoutStyle = (layout != null) && (layout.getFrame() != null) ? layout.getFrame() : new ColumnInfo();
        masterPage.setOwner(new FieldResult(context.getDocument(), layoutStyle));
    }

    /**
     * True only when the listed entry named by this page's next-style name has, as its own
     * next-style name, this page's name under comparison mode FIVE. Example: with page A (next B)
     * listed, a page B with next A finds A, A's next style B matches B's name, and B is dropped.
     */
    private static boolean isDuplicate(OdtImportContext context, StyleEntry3 masterPage)
    {
        StyleEntry3 existingPage = context.getListContext().findByName(masterPage.getText());
        if (existingPage != null) {
            if (StringUtils2.equalsMode(existingPage.getText(), masterPage.getName(), SequenceConstants.FIVE)) {
                return true;
            }
        }
        return false;
    }
}
