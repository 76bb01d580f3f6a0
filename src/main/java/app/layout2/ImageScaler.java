/*
 * Turns a field that names an image file into an inline picture, or into an error text when no
 * name is given. build creates a 216 by 216 point part and obtains the bytes through its image
 * data. When there is data, it reads the image size in points and shrinks it in three stages.
 * applyMode applies the paragraph's layout properties, fitToPageMargins applies the width of an
 * enclosing element minus its padding, and fitToFrame applies the page content area. Each stage
 * only scales down, keeps the aspect ratio, and leaves sizes below its limits unchanged.
 */
package app.layout2;

import app.core.BitmapCreationException;
import app.core.ImageFormats;
import app.core.PageBox;
import app.core.StringUtils3;

final class ImageScaler {
    private FieldBase source;
    private NamedValue4 target;
    
    private ImageScaler(FieldBase source, NamedValue4 target) {
        this.source = source;
        this.target = target;
    }
    
    private static void setDefaultSize(ChartPart part) {
        // The part keeps 216 points in each direction when no size is read or when storing the
        // picture fails.
        part.setWidth(216.0);
        part.setHeight(216.0);
    }
    
    static Evaluator convert(FieldBase source) {
        // The source is also used as the target, so it must be a NamedValue4 or the cast fails.
        return (new ImageScaler(source, (NamedValue4)source)).build();
    }
    
    private static Size fitWidth(ParagraphProperties3 frame, Size size) {
        // Caps the height at the frame's line spacing amount.
        return fitWidthOnly(size, frame.getLineSpacingAmountValue());
    }
    
    private static Size fitHeight(ParagraphProperties3 frame, Size size) {
        return clampTo(size, (double)frame.getFirstLineIndentChars());
    }
    
    private Size fitToFrame(Size size) {
        // The start node must have an ancestor of type 2; its page setup supplies the content box
        // used as the last limit.
        FieldResult frameProps = (FieldResult)this.source.getStartNode().getAncestorOfType(2);
        PageSettings clientRect = frameProps.getPageSetup();
        return fitWithin(size, clientRect.getContentWidth(), clientRect.getContentHeight());
    }
    
    private static Size fitBoth(ParagraphProperties3 frame, Size size) {
        return fitWithin(size, (double)frame.getFirstLineIndentChars(), frame.getLineSpacingAmountValue());
    }
    
    private Size fitToPageMargins(Size size) {
        PropertyElement element = (PropertyElement) this.source.getStartNode().getParentParagraph().getAncestorOfType(7);
        
        if (element == null)
            return size;
        
        // When the enclosing table allows auto-fit, no width cap is applied.
        if (element.getParentLayoutNode().getParentTable().getAllowAutoFit())
            return size;
        
        SettingsAccessor props = element.getSiblingView();
        // For example, a width of 400 with padding of 10 on each side caps at 380, so a 500 by 250
        // image becomes 380 by 190.
        return clampTo(size, props.getWidth() - props.getLeftPadding() - props.getRightPadding());
    }
    
    private static Size applyScaleMode(ParagraphProperties3 frame, Size size) {
        // Rule 1 caps the height, rules 0 and 2 leave the size unchanged, and any other value
        // throws.
        switch (frame.getLineRule()) {
        case 0:
        case 2:
            break;
        case 1:
            size = fitWidth(frame, size);
            break;
        default:
            throw new IllegalArgumentException();
        }
        
        return size;
    }
    
    private Size applyMode(Size size) {
        StyledBox field = this.source.getStartNode().getParentParagraph();
        DocumentProperties props = field.getProps();
        
        if (!props.hasLayoutProperty())
            return size;
        
        // When key 1310 is present, applyLayoutFit is used instead; it caps the width as well.
        boolean constrain = props.containsKey(1310);
        ParagraphProperties3 frame = field.getMetrics();
        return constrain ? applyLayoutFit(frame, size) : applyScaleMode(frame, size);
    }
    
    private static Size clampTo(Size size, double maxWidth) {
        // Because the test is strict less-than, a width exactly at the limit is still scaled, by a
        // factor of 1. A width of 300 capped at 150 gives a factor of 0.5, which halves the height
        // too.
        return size.getWidth() < maxWidth ? size : size.scale(maxWidth / size.getWidth());
    }
    
    private Size readImageSize(byte[] data) {
        PageBox imageSize = ImageFormats.readImageInfo(data);
        return adjustSize(new Size(imageSize.getWidthPoints(), imageSize.getHeightPoints()));
    }
    
    private static Size applyLayoutFit(ParagraphProperties3 frame, Size size) {
        switch (frame.getLineRule()) {
        case 0:
        case 2:
            size = fitHeight(frame, size);
            break;
        case 1:
            size = fitBoth(frame, size);
            break;
        default:
            throw new IllegalArgumentException();
        }
        
        return size;
    }
    
    private Size adjustSize(Size size) {
        // Layout rules apply first, then margins, then the page content area, so the content box
        // is the last limit applied.
        return this.fitToFrame(this.fitToPageMargins(this.applyMode(size)));
    }
    
    private static Size fitWidthOnly(Size size, double maxHeight) {
        return size.getHeight() < maxHeight ? size : size.scale(maxHeight / size.getHeight());
    }
    
    private static Size fitWithin(Size size, double maxWidth, double maxHeight) {
        // The smaller ratio wins so that both limits hold: 400 by 100 fitted into 200 by 200
        // scales by 0.5 to 200 by 50.
        return size.getWidth() < maxWidth && size.getHeight() < maxHeight ? size : size.scale(Math.min(maxWidth / size.getWidth(), 
                maxHeight / size.getHeight()));
    }
    
    private Evaluator build() {
        // A missing or empty name produces an error text instead of a picture.
        if (!StringUtils3.isNotEmpty(this.target.getName()))
            return new TextUpdateCommand(this.source, "Error! Filename not specified.");
            
            ChartPart part = new ChartPart(this.source.getStartNode().getDocument(), 75);
            setDefaultSize(part);
            // An inline picture (wrap type 0) linked to the named file.
            part.setWrapType(0);
            part.getImageData().setAltText(this.target.getName());
            // The bytes are read back through the image data after the name is stored as its alt
            // text; null means there is no data.
            byte[] data = part.getImageData().getAltBytes();
            
            // Picture bytes are stored only when the target is not set. If bitmap creation fails,
            // a field with nested content becomes a block element, and otherwise the part returns
            // to the default size. With no data, an unset target gives the error text, while a set
            // target still gives a default-size picture.
            if (data != null) {
                Size imageSize = readImageSize(data);
                part.setWidth(imageSize.getWidth());
                part.setHeight(imageSize.getHeight());
                
                if (!this.target.isSet()) {
                    try {
                        part.getImageData().setPictureBytes(data);
                    } catch (BitmapCreationException e) {
                        if (this.source.hasNestedContent())
                            return new BlockElement(this.source);
                        setDefaultSize(part);
                    }
                }
            } else if (!this.target.isSet())
                return new TextUpdateCommand(this.source, "Error! Filename not specified.");
            
            return new TextRunBuilder(this.source, new StyleSourceAdapter(new NodeRange(part, part)));
    }
    
    /**
     * A width and height in points; scale returns a new Size and leaves this one unchanged.
     */
    private static final class Size {
        private double width;
        private double height;
        
        public Size(double width, double height) {
            this.width = width;
            this.height = height;
        }
        
        public final double getHeight() {
            return this.height;
        }
        
        public final double getWidth() {
            return this.width;
        }
        
        /**
         Scale size by given factor.
         */
        public final Size scale(double factor) {
            return new Size(this.width * factor, this.height * factor);
        }
    }
}
