/*
 * Places one item on a sheet grid and turns that placement into a pixel box. A detached item is
 * made from a layer and text, and its position is set later through setters or setPosition. Any
 * other item is tied to a SheetContext whose anchor array supplies its row, column, offsets, end
 * cell and size. computeBox measures the box against a slice's starting row and column using the
 * renderer's row and column sizes, and compareTo orders items by row, then column. encodeFrom
 * turns the source into text, and shrinkToLimit re-encodes an image at smaller sizes.
 */
package app.layout;

import app.layout.common.util.graphics.GraphicsCanvas;
import java.util.ArrayList;

class PositionedItem implements Comparable {
    private int layerIndex;
    boolean detached;
    String label;
    private SheetContext source;
    private int row;
    private int column;
    private double offsetX;
    private double offsetY;
    private int endRow;
    private int endColumn;
    private double width;
    private double height;

    PositionedItem(int layer, String text) {
        this.layerIndex = layer;
        this.detached = true;
        this.label = text;
    }

    /**
     * The context is initialized before its anchor is read. The anchor must hold at least ten
     * values: column at 0, offsetY at 1, row at 2, offsetX at 3, end column at 4, end row at 6,
     * width at 8 and height at 9. An unanchored context leaves all of these fields at zero.
     */
    PositionedItem(SheetContext context, int layerIndex, String text) {
        this.source = context;
        this.layerIndex = layerIndex;
        this.label = text;
        context.initialize();
        if(context.getItemCount() == 0) {
            new ArrayList();
        }

        if(!context.isUnanchored()) {
            double[] anchor = context.getAnchor();
            this.row = (((int)anchor[2]));
            this.column = (((int)anchor[0]));
            this.offsetX = anchor[3];
            this.offsetY = anchor[1];
            this.endRow = (((int)anchor[6]));
            this.endColumn = (((int)anchor[4]));
            this.width = anchor[8];
            this.height = anchor[9];
        }
    }

    // Scales the image down until its encoded text is shorter than 32768 characters.
    static String shrinkToLimit(String fallback, ByteBuffer2 result) {
        // When no text is given, the current buffer is encoded first, so the length check always
        // has a string to measure.
        if(fallback == null) {
            fallback = AngleMath.encode(result.getBuffer(), 0, (((int)result.getLength())));
        }

        ByteBuffer2 previous = null;
        int length = fallback.length();
        while(true) {
            if(length < 32768) {
                break;
            }

            ConverterFactory image = ConverterFactory.load(result);
            String svgText;
            ByteBuffer2 buffer;
            try {
                int reduce;
                int rasterWidth = image.getWidth();
                int rasterHeight = image.getHeight();
                double targetWidth = 0;
                double targetHeight = 0;
                // A landscape or square image loses 80 pixels of width, and a portrait image loses
                // 50 pixels of height. The other side is scaled to keep the ratio, so 1000 by 500
                // becomes 920 by 460.
                if(rasterWidth >= rasterHeight) {
                    reduce = image.getWidth() - 80;
                    targetHeight = (((double)reduce)) * (((double)image.getHeight())) / (((double)image.getWidth()));
                    targetWidth = (((double)reduce));
                }
                else if(image.getHeight() >= image.getWidth()) {
                    reduce = image.getHeight() - 50;
                    targetWidth = (((double)reduce)) * (((double)image.getWidth())) / (((double)image.getHeight()));
                    targetHeight = (((double)reduce));
                }

                DocumentConverter docConverter = new DocumentConverter(((int)targetWidth), (((int)targetHeight)));
                try {
                    GraphicsCanvas gfxCanvas = GraphicsCanvas.create(docConverter);
                    gfxCanvas.setQuality(2);
                    gfxCanvas.setInterpolation(7);
                    gfxCanvas.drawImage(image, 0, 0, docConverter.getWidth(), docConverter.getHeight());
                    buffer = new ByteBuffer2();
                    docConverter.save(buffer, DefaultOptions.getDefault());
                    svgText = AngleMath.encode(buffer.getBuffer(), 0, (((int)buffer.getLength())));
                    length = svgText.length();
                    gfxCanvas.dispose();
                }
                finally {
                    docConverter.dispose();
                }
            }
            catch(Throwable error) {
                if(image != null) {
                    image.dispose();
                }

                throw error;
            }

            if(image != null) {
                image.dispose();
            }

            // Only buffers made inside the loop are closed: each one when a smaller one replaces
            // it, and the last one on exit. The buffer passed in by the caller is never closed
            // here.
            if(previous != null) {
                previous.close();
            }

            result = buffer;
            previous = result;
            fallback = svgText;
        }

        if(previous != null) {
            previous.close();
        }

        return fallback;
    }

    public void setRow(int r) {
        this.row = r;
    }

    /**
     * Fits the item to exactly one cell. Offsets reset to zero, the end cell is the next row and
     * column, and the size comes from run's width for that column and height for that row.
     */
    void setPosition(int row, int column, CellFactory run) {
        this.row = row;
        this.column = column;
        this.offsetX = 0;
        this.offsetY = 0;
        this.endRow = row + 1;
        this.endColumn = column + 1;
        this.width = run.getColumnWidth(column);
        this.height = run.getRowHeight(row);
    }

    /**
     * Returns four values, x, y, width and height, for a detached item or shape type 61, and six
     * values otherwise. In the six-value form the fifth is always -1 and the sixth is the height
     * before expansion, or -1 when there was none. The detached case puts offsetY first and
     * offsetX second.
     */
    int[] computeBox(int anchorRow, CellLayout cellOfRowsColumns, SliceLayout sliceLayout) {
        if(this.detached) {
            return new int[]{(((int)this.offsetY)), (((int)this.offsetX)), (((int)this.width)), (((int)this.height))};
        }

        SheetContext source = this.getSource();
        Rect3 bounds = source.getBounds();
        int boxWidth = AngleMath.toInt(bounds.getWidth());
        int boxHeight = AngleMath.toInt(bounds.getHeight());
        int shapeType = source.getShapeType();
        int x;
        int y;
        if(shapeType == 61) {
            return new int[]{(((int)(bounds.getX() + 0.5f))), (((int)(bounds.getY() + 0.5f))), boxWidth, boxHeight};
        }

        // Shape types in this list take their position from the bounds, rounded to the nearest
        // pixel by adding 0.5 before truncating, so 12.6 becomes 13. All other types use the
        // source's left and top.
        if((shapeType == 20) || (shapeType == 106) || (shapeType == 2108) || (shapeType == 62) || (shapeType == 32) || (shapeType == 33) || (shapeType == 34) || (shapeType == 35) || (shapeType == 36) || (shapeType == 41) || (shapeType == 42) || (shapeType == 43) || (shapeType == 44) || (shapeType == 45) || (shapeType == 46) || (shapeType == 47) || (shapeType == 48) || (shapeType == 49) || (shapeType == 50) || (shapeType == 51) || (shapeType == 52) || (shapeType == 178) || (shapeType == 179) || (shapeType == 180) || (shapeType == 181)) {
            x = (((int)(bounds.getX() + 0.5f)));
            y = (((int)(bounds.getY() + 0.5f)));
        }
        else {
            x = source.getLeft();
            y = source.getTop();
        }

        float outerWidth = source.getOuterWidth();
        float outerHeight = source.getOuterHeight();
        double rotation = source.getRotation();
        // Negative angles are moved into 0 to 360, so -90 becomes 270 and counts as a right angle
        // below.
        if(rotation < 0) {
            rotation += 360;
        }

        // A rotated shape is shifted so that its outer box stays centred on the bounds.
        if((rotation == 0) || (rotation == 180) || (rotation == 90) || (rotation == 270)) {
            sliceLayout.renderer.view.options.isEnabled();
        }
        else if(outerWidth > outerHeight) {
            y -= (int)Math.abs(bounds.getHeight() / 2.0f - outerHeight / 2.0f);
            x += (int)Math.abs(bounds.getWidth() / 2.0f - outerWidth / 2.0f);
        }
        else {
            y += (int)Math.abs(bounds.getHeight() / 2.0f - outerHeight / 2.0f);
            x -= (int)Math.abs(bounds.getWidth() / 2.0f - outerWidth / 2.0f);
        }

        SheetRenderer renderer = sliceLayout.renderer;
        int startColumn = cellOfRowsColumns.column;
        // When the item starts right of the slice's first column, the renderer's offset across the
        // columns from that first column to the one before the item is added to x.
        if(this.getColumn() > startColumn) {
            x += renderer.columnOffset(startColumn, this.getColumn() - 1);
        }

        // A negative x whose size exceeds the item column's width is pushed further left by the
        // excess, so x = -30 with a 20-pixel column becomes -40. When the two are exactly equal, x
        // is reduced by CharUtils.measure for the document style instead.
        if(x < 0) {
            int firstWidth = renderer.columnWidth(this.getColumn());
            if(firstWidth < Math.abs(x)) {
                x -= Math.abs(x) - firstWidth;
            }
            else if(firstWidth == Math.abs(x)) {
                x -= CharUtils.measure(UnitConverter2.current(), source.getDocument().getStyle());
            }
        }

        if(this.getRow() > anchorRow) {
            y += renderer.rowHeight(anchorRow, this.getRow() - 1);
        }

        int originalHeight = -1;
        // In an expanded view, an item spanning more than five rows is made taller. With reduced =
        // span - span / 10, the height grows by reduced + reduced / 2. A 12-row span gives reduced
        // = 11 and adds 16.
        if(sliceLayout.renderer.view.options.isEnabled()) {
            if(sliceLayout.renderer.view.options.isExpanded()) {
                int rowSpan = this.endRow - this.row;
                if(rowSpan > 5) {
                    int reduced = rowSpan - rowSpan / 10;
                    originalHeight = boxHeight;
                    boxHeight = reduced + reduced / 2 + boxHeight;
                }
            }
        }

        return new int[]{x, y, boxWidth, boxHeight, -1, originalHeight};
    }

    public void setOffsetY(double offsetY) {
        this.offsetY = offsetY;
    }

    public void setColumn(int column) {
        this.column = column;
    }

    public int getEndRow() {
        return this.endRow;
    }

    int getLayerIndex() {
        return this.layerIndex;
    }

    public int getRow() {
        return this.row;
    }

    /**
     * Layer and label are ignored, so two items in the same cell compare as equal. The argument is
     * cast without a check, so any other type throws ClassCastException.
     */
    @Override
    public int compareTo(Object other) {
        if(this.getRow() > ((PositionedItem)other).getRow()) {
            return 1;
        }

        if(this.getRow() < ((PositionedItem)other).getRow()) {
            return -1;
        }

        if(this.getColumn() > ((PositionedItem)other).getColumn()) {
            return 1;
        }

        if(this.getColumn() < ((PositionedItem)other).getColumn()) {
            return -1;
        }

        return 0;
    }

    /**
     * Writes the source with the cell's name as the title and the cell's page margin, then decodes
     * the bytes as Unicode text. The source must be non-null. The temporary buffer is closed even
     * when writing fails.
     */
    String encodeFrom(TableCell cell) {
        ByteBuffer2 tempBuffer = new ByteBuffer2();
        try {
            RenderSettings settings = new RenderSettings();
            settings.setTitle(cell.getName());
            settings.applyMargin(cell.getPageSetup().getMargin());
            this.getSource().write(tempBuffer, settings);
            byte[] bytes = tempBuffer.getBuffer();
            return TextDecoder.unicode().decode(bytes, 0, (((int)tempBuffer.getLength())));
        }
        finally {
            tempBuffer.close();
        }
    }

    public void setWidth(double width) {
        this.width = width;
    }

    public int getColumn() {
        return this.column;
    }

    public void setHeight(double height) {
        this.height = height;
    }

    public int getEndColumn() {
        return this.endColumn;
    }

    public String getLabel() {
        return this.label;
    }

    /**
     * True only when a source exists, it has a text body, and that body's content is not blank
     * after trimming.
     */
    boolean hasSource() {
        boolean result = (this.source == null) || (this.source.getTextBody() == null) || ("".equals(this.getSource().getTextBody().getContent().trim())) ? false : true;
        return result;
    }

    SheetContext getSource() {
        return this.source;
    }

    public void setOffsetX(double offsetX) {
        this.offsetX = offsetX;
    }
}
