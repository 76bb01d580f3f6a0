/*
 * Imports a package's styles part: clears the footer flag, opens /styles.xml and reads its
 * version. Each section name met inside document-styles is handed to the font-face, style,
 * automatic-style or master-style reader, and other elements are skipped. If the style root is an
 * ExtendedStyleState, the rules are then linked to its list levels, and a standard list is
 * ensured.
 */
package app.layout2;

import app.core.Casts;
import app.core.StringIndexMap2;
import java.util.ArrayList;

final class StylesLoader {
    private static final StringIndexMap2 SECTION_NAMES = new StringIndexMap2(
            "font-face-decls",      // 0
            "styles",               // 1
            "automatic-styles",     // 2
            "master-styles"         // 3
    );

    static void loadStyles(OdtImportContext doc) {
        doc.setHasFooter(false);
        
        PackagePart stylesEntry = doc.getArchive().findEntry("/styles.xml");
        // Without this entry the method returns early, leaving the footer flag false and creating
        // no standard list.
        if (stylesEntry == null) 
            return; 
        
        ValueReader reader = new ValueReader(stylesEntry.getContentInfo());
        doc.setCurrentElement(reader);
       
        OdtImportContext.readVersion(doc, "document-styles");
       
        while (reader.isAt("document-styles")) {
            int index = SECTION_NAMES.indexOf(reader.currentName());
            
            // Names outside the four sections are skipped whole, so the reader still advances.
            switch (index) {
                case 0: 
                    FontFaceReader.readFontFaceDecls(doc, null);
                    break;
                    
                case 1: 
                    StyleImporter.importStyles(doc);
                    break;
                    
                case 2: 
                    StylesReader.readAutomaticStyles(doc, null);
                    break;
                    
                case 3: 
                    MasterStylesLoader.parseMasterStyles(doc);
                    break;
                    
                default: 
                    reader.skipElement();
                    break;
            } 
        } 
        
        ExtendedStyleState state = Casts.<ExtendedStyleState> castTo(doc.getStyleContainer().getRoot(), ExtendedStyleState.class);
        if (state != null) {
            applyCellStyles(doc.getStyleContainer().getRuleList(), state);
        }
       
        doc.getListContext().getOrCreateStandard();
    }

    /**
     * k indexes the current element's owner scope, and values at or past its count are skipped.
     * Entries of kind 255 are left alone; otherwise the rule's first line-spacing entry gets the
     * element position and the entry's numbering level.
     */
    private static void applyCellStyles(ArrayList<ElementNode> settings, ExtendedStyleState styleState) {
        for (ElementNode t : settings) {
            // The outline level of the style (paragraph attribute 1280) picks the list level.
            int k = t.getOrCreateLineSpacing(0).getFontSize();
            Element element = styleState.getCurrent();        
            if (k >= element.getOwnerScope().getCount())
                continue; 
            
            ParagraphFormat node = element.getOwnerScope().get(k);
          
        if (node.getKind() != 255) { 
                t.getOrCreateLineSpacing(0).setSpacingA(element.getPosition());
                t.getOrCreateLineSpacing(0).setDateCode(node.getNumberingLevel());        
            }
        } 
    }
}
