/*
 * Produces a new Options whose children are path elements built from an input Options. create
 * makes a fresh converter for each call. convert stores its arguments in fields that buildTerms
 * then reads, moves the input's current value onto the output, and clears it on the input.
 */
package app.layout2;

import app.core.ClipStateVisitor;
import app.core.ErrorListener;
import app.core.FontSource;
import app.core.Options;
import app.core.PathElement;
import app.core.Path2;
import app.core.Rectangle;

/**
 * Converts a document into path elements.
 */
final class DocumentConverter {
	private Options              document;
	private FontSource           styleSheet;
    private Rectangle            fontTable;
	private ErrorListener        options;

	private Options convert(Options o, Path2[] clips, 
        Rectangle fonts, FontSource styles, ErrorListener opps) {
    
        document = o;
        fontTable = fonts;
        styleSheet = styles;
		options = opps;

		Options output = new Options();
		output.setCurrent(o.getCurrent());
		o.setCurrent(null);
		output.setChildren(java.util.Arrays.asList(buildTerms(clips)));

		return output;
    }

    static Options create(Options o, Path2[] clips, Rectangle fonts, FontSource css, 
        ErrorListener errors) {
        
         return new DocumentConverter().convert(o, clips, fonts, css, errors);
    }
        
	private PathElement[] buildTerms(Path2[] clips) {
        // Shapes are converted first and the clip visitor is installed on the result. The font
        // rectangle is computed from the document only when the supplied one is empty, and paths
        // are built last from the document and the font rectangle.
        document = ShapeTreeBuilder.convertShapes(document, styleSheet, options);
		
        ClipStateVisitor.install(document, true, false);

        if (fontTable.isEmpty()) {
            fontTable = ValueReducer.evaluate(document);
        }

        return PathWarper.buildPaths(document, fontTable, clips, false);
    } 
}
