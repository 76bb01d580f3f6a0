/*
 * Reads one table cell from a token stream into a StyleGroup. With isHeaderCell set,
 * importTableCell only walks the current element and reports its children as unsupported or
 * unexpected. Otherwise it builds a CounterState around a new PropertyElement, reads the
 * attributes, resolves the cell style with the group's name as fallback, copies that style's
 * content into the element, imports the cell content, appends the cell and pads the group with
 * covered cells up to the table's column count.
 */
package app.layout2;

import app.core.StringIndexMap2;
import app.core.StringUtils3;
import app.core.TokenReader;

final class TableCellImporter  {
    
    /**
     * The switches use positions in this list: 0 to 17 are cell attribute names, with 6 the value
     * and 14 and 15 the column and row spans, and 18 to 55 are child element names, so inserting
     * or reordering entries changes which case matches.
     */
    private static final StringIndexMap2 attributeNames = new StringIndexMap2("style-name", "boolean-value", "currency", "date-value", "string-value", "time-value", "value", "value-type", "content-validation-name", "formula", "number-columns-repeated", "protect", "protected", "id", "number-columns-spanned", "number-rows-spanned", "number-matrix-columns-spanned", "number-matrix-rows-spanned", "scene", "a", "caption", "circle", "connector", "control", "custom-shape", "ellipse", "frame", "g", "line", "measure", "page-thumbnail", "path", "polygon", "polyline", "rect", "regular-polygon", "annotation", "cell-range-source", "detective", "table", "alphabetical-index", "bibliography", "change", "change-end", "change-start", "h", "illustration-index", "list", "numbered-paragraph", "object-index", "p", "section", "soft-page-break", "table-index", "table-of-content", "user-index");
    
    private static void importCoveredCellChildren(OdtImportContext contentElem)  {
        
        TokenReader xmlReader = contentElem.getCurrentElement();
        
        xmlReader.moveToElement();
        
        while (xmlReader.readChildOf("covered-table-cell")) {
            
            switch (attributeNames.indexOf(xmlReader.getName())) {
                
                // Child names at positions 18 to 55 are reported unsupported; any other name is
                // reported as unexpected for table:covered-table-cell.
                case 18: case 19: case 20: case 21: case 22: case 23: case 24: case 25: case 26: case 27: case 28: case 29: case 30: case 31: case 32: case 33: case 34: case 35: case 36: case 37: case 38: case 39: case 40: case 41: case 42: case 43: case 44: case 45: case 46: case 47: case 48: case 49: case 50: case 51: case 52: case 53: case 54: case 55: 
                    String unsupportedId = "table:covered-table-cell";
                    
                    contentElem.reportUnsupportedNode(1, true, unsupportedId);
                    break;
                    
                default: 
                    contentElem.reportUnexpectedAttribute("table:covered-table-cell", xmlReader.getName());
                    break;
                    
                }
            
        }
        
    }
    
    private static void importCellContentChildren(OdtImportContext contentElem)  {
        
        TokenReader xmlReader = contentElem.getCurrentElement();
        
        while (xmlReader.hasNext()) {
            
            switch (attributeNames.indexOf(xmlReader.getName())) {
                
                // Names at positions 0 to 13 are reported unsupported; 14 to 17 and all others
                // fall to the unexpected report.
                case 0: case 1: case 2: case 3: case 4: case 5: case 6: case 7: case 8: case 9: case 10: case 11: case 12: case 13: 
                    String unsupportedId = "table:covered-table-cell";
                    
                    contentElem.reportUnsupportedNode(256, false, unsupportedId);
                    break;
                    
                default: 
                    contentElem.reportUnexpectedAttribute("table:covered-table-cell", xmlReader.getName());
                    break;
                    
                }
            
        }
        
    }
    
    private static void applyTableCellFlag(OdtImportContext importContext, PropertyElement cellObj)  {
        // The flag goes on the first child's properties only when that child is a StyledBox and
        // the import is not inside a drawing.
        if (cellObj.getFirstChild() instanceof StyledBox && !importContext.isInsideDrawing())
            ((StyledBox) cellObj.getFirstChild()).getProps().setFlag(1220);
        
    }
    
    private static void addCoveredCells(int columnCount, StyleGroup headerContainer, CounterState cellState)  {
        
        // Adds one covered cell (value 2, copying order, start value and increment) for each
        // position after the first that the start value spans, stopping once the group holds
        // columnCount items. With start value 3 and four of six items present two are added, with
        // five present one, and a start value of 1 or less adds none.
        for (int coverCellOffset = 1; coverCellOffset < cellState.getStartValue() && 
                headerContainer.size() < columnCount; coverCellOffset++) {
            CounterState coveredCell = new CounterState ();
            
            coveredCell.setValue(2);
            coveredCell.setOrder(cellState.getOrder());
            coveredCell.setStartValue(cellState.getStartValue());
            coveredCell.setIncrement(cellState.getIncrement());
            
            headerContainer.addItem(coveredCell);
            
        }
        
    }
    
    private static void importCellContent(OdtImportContext importContext, PropertyElement formatterObject)  {
        
        TokenReader reader = importContext.getCurrentElement();
        
        reader.moveToElement();
        
        String contentName = reader.getName();
        
        ContentDispatcher.processElements(importContext, contentName, formatterObject);
        
        // Runs after content import because it reads the element's first child.
        applyTableCellFlag(importContext, formatterObject);
        
    }
    
    static void importTableCell(OdtImportContext importContext, TableGrid tableContainer, StyleGroup headerContainer, boolean isHeaderCell)  {
        
        if (isHeaderCell) {
            importCellContentChildren(importContext);
            importCoveredCellChildren(importContext);
        }
        else {
            CounterState cellState = new CounterState ();
            
            cellState.setElement(new PropertyElement(importContext.getDocument() ) );
            
            // Cleared so a style name from an earlier cell cannot carry over; importCellAttributes
            // may set it again.
            importContext.setStyleName(null);
            
            importCellAttributes(importContext, cellState);
            
            // A missing or empty style name falls back to the group's own name.
            if (!StringUtils3.isNotEmpty(importContext.getStyleName()))
                importContext.setStyleName(headerContainer.getName() );
                
            ContentHolderLayout storage = (ContentHolderLayout) importContext.getStyleContainer().lookupScoped(importContext.getStyleName(), "table-cell", importContext.isFirstPageFlag(), true);
            
            // Style content is copied into the properties before the cell content is imported.
            if (storage != null && storage.getContent() != null)
                storage.getContent().copyTo(cellState.getElement().getProperties());
                
            importCellContent(importContext, cellState.getElement());
            
            // The cell goes in before the padding so its covered cells follow it and count against
            // the column limit.
            headerContainer.addItem(cellState);
            
            addCoveredCells(tableContainer.getColumns().getCount(), headerContainer, cellState);
            
        }
        
    }
    
    private static void importCellAttributes(OdtImportContext importContext, CounterState cellState)  {
        
        ValueReader attReader = importContext.getCurrentElement();
        
        while (attReader.moveToNextAttribute()) {
            // Style-name attributes are consumed by parseStyleNameAttr and skip the switch.
            if (importContext.parseStyleNameAttr(attReader) )
                continue;
            
            switch (attributeNames.indexOf(attReader.getName())) {
                
                case 6: 
                    cellState.setTextOverride(attReader.getText());
                    
                    break;
                
                case 14: 
                    // The column span becomes the start value and marks the cell with value 1, the
                    // counterpart of the 2 given to covered cells.
                    cellState.setStartValue(attReader.getIntValue());
                    cellState.setValue(1);
                    
                    break;
                
                case 15: 
                    // The row span is kept as the increment and sets order 1.
                    cellState.setIncrement(attReader.getIntValue());
                    cellState.setOrder(1);
                    
                    break;
                
                case 1: 
                case 2: 
                case 3: 
                case 4: 
                case 5: 
                case 7: 
                case 8: 
                case 9: 
                case 10: 
                case 11: 
                case 12: 
                case 13: 
                case 16: 
                case 17: 
                    
                    String unsupportedId = "table:table-cell";
                    
                    importContext.reportUnsupportedNode(256, false, unsupportedId);
                    break;
                    
                default: 
                    importContext.reportUnexpectedAttribute("table:table-cell", attReader.getName());
                    break;
                    
                }
                
            }
        
    }
    
    
}
