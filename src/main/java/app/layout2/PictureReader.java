package app.layout2;

import app.core.StringIndexMap2;
import java.io.ByteArrayOutputStream;

/**
 * Reads a picture (\pict): its format word (\pngblip, \jpegblip, \emfblip, \wmetafile, \dibitmap),
 * its size (\picw/\pich, the picture's own extent; \picwgoal/\pichgoal, the desired size in twips;
 * \picscalex/\picscaley in percent) and its data as hex digits. When the group ends the data goes
 * into the picture shape the group was opened for: PNG, JPEG and EMF as they are, a
 * device-independent bitmap as a BMP file, a Windows metafile with a placeable header (as
 * LegacyReader makes them). A format the shape cannot show leaves the shape out.
 */
final class PictureReader extends DestinationState {
    /**
     * The case numbers below are positions in this list.
     */
    private static final StringIndexMap2 WORDS = new StringIndexMap2("\\pngblip", "\\jpegblip", "\\emfblip",
            "\\wmetafile", "\\dibitmap", "\\picw", "\\pich", "\\picwgoal", "\\pichgoal", "\\picscalex", "\\picscaley",
            "\\wbitmap", "\\macpict", "\\pmmetafile");
    private static final int PICTURE = 103;

    private final ChartPart shape;
    private final boolean topLevel;
    /**
     * "png", "jpeg", "emf", "wmf", "dib", or null for a format that is not read.
     */
    private String format;
    private ByteArrayOutputStream data = new ByteArrayOutputStream();
    private int pendingNibble = -1;
    private int extentX;
    private int extentY;
    private int goalWidth;
    private int goalHeight;
    private int scaleX = 100;
    private int scaleY = 100;

    PictureReader(DocumentModel document, ChartPart shape, boolean topLevel) {
        super(document);
        this.shape = shape;
        this.topLevel = topLevel;
    }

    @Override
    final void onStart(CssTokenBuffer token) {
        switch (WORDS.indexOf(token.getStringValue())) {
            case 0:
                this.format = "png";
                break;
            case 1:
                this.format = "jpeg";
                break;
            case 2:
                this.format = "emf";
                break;
            case 3:
                this.format = "wmf";
                break;
            case 4:
                this.format = "dib";
                break;
            case 5:
                this.extentX = token.parseNumber();
                break;
            case 6:
                this.extentY = token.parseNumber();
                break;
            case 7:
                this.goalWidth = token.parseNumber();
                break;
            case 8:
                this.goalHeight = token.parseNumber();
                break;
            case 9:
                this.scaleX = token.parseNumber();
                break;
            case 10:
                this.scaleY = token.parseNumber();
                break;
            case 11:
            case 12:
            case 13:
                // Device-dependent bitmaps, Macintosh and OS/2 pictures are not read.
                this.format = null;
                this.document.warn(65536, "An RTF picture in the format " + token.getStringValue() + " is not supported, skipped.");
                break;
            default:
                markHandled(token);
                break;
        }
    }

    /**
     * The picture data: hex digit pairs, anything else (line breaks) skipped.
     */
    @Override
    final void onEnd(CssTokenBuffer token) {
        String text = token.getText();
        for (int i = 0; i < text.length(); i++) {
            int digit = Character.digit(text.charAt(i), 16);
            if (digit < 0) {
                continue;
            }
            if (this.pendingNibble < 0) {
                this.pendingNibble = digit;
            } else {
                this.data.write(this.pendingNibble * 16 + digit);
                this.pendingNibble = -1;
            }
        }
    }

    @Override
    final DestinationState selectChild(IndexedName2 name) {
        // Groups inside the picture (\*\blipuid ...) carry nothing this reader keeps.
        return new SkippedDestination(this.document);
    }

    @Override
    final void flushPending() {
        if (getDestination().getIndex() != PICTURE || this.shape == null) {
            return;
        }
        byte[] bytes = toPictureBytes();
        if (bytes == null) {
            // Nothing the shape can show: it is left out.
            this.shape.remove();
            return;
        }
        this.shape.getImageData().setPictureBytes(bytes);
        if (this.goalWidth > 0 && this.goalHeight > 0) {
            double width = this.goalWidth / 20.0 * (this.scaleX > 0 ? this.scaleX : 100) / 100.0;
            double height = this.goalHeight / 20.0 * (this.scaleY > 0 ? this.scaleY : 100) / 100.0;
            this.shape.applyFrame(width, height, null, 0.0);
        }
        if (this.topLevel) {
            // A picture in the text stands inline.
            this.shape.setWrapType(0);
        }
    }

    private byte[] toPictureBytes() {
        if (this.format == null || this.data.size() == 0) {
            return null;
        }
        byte[] bytes = this.data.toByteArray();
        if ("dib".equals(this.format)) {
            return LegacyReader.toBmpFile(bytes);
        }
        if ("wmf".equals(this.format)) {
            return LegacyReader.toPlaceableMetafile(bytes, this.extentX, this.extentY);
        }
        return bytes;
    }
}
