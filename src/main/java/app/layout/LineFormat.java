package app.layout;

/**
 * The picture of a drawing object's picture or texture fill (ShapeFill.getImage): the image
 * file's bytes and how it covers the shape -- stretched over it (with the stretch insets) or
 * tiled (with the tile offsets, scales, flip and alignment).
 */
class LineFormat {

    /** The stretch settings: insets of the picture from the shape's edges, alignment and scale mode. */
    static final class Stretch {
        private double leftOffset;
        private double topOffset;
        private double rightOffset;
        private double bottomOffset;
        private int alignment;
        private int scaleMode;

        double getLeftOffset() {
            return this.leftOffset;
        }

        double getTopOffset() {
            return this.topOffset;
        }

        double getRightOffset() {
            return this.rightOffset;
        }

        double getBottomOffset() {
            return this.bottomOffset;
        }

        void setOffsets(double left, double top, double right, double bottom) {
            this.leftOffset = left;
            this.topOffset = top;
            this.rightOffset = right;
            this.bottomOffset = bottom;
        }

        int getAlignment() {
            return this.alignment;
        }

        void setAlignment(int alignment) {
            this.alignment = alignment;
        }

        int getScaleMode() {
            return this.scaleMode;
        }

        void setScaleMode(int scaleMode) {
            this.scaleMode = scaleMode;
        }
    }

    /** The tile settings: flip mode, offsets, scales (1 = 100 %) and alignment of the tiles. */
    static final class Tile {
        private int flipMode;
        private double offsetX;
        private double offsetY;
        private double scaleX = 1.0;
        private double scaleY = 1.0;
        private int alignment;

        int getFlipMode() {
            return this.flipMode;
        }

        void setFlipMode(int flipMode) {
            this.flipMode = flipMode;
        }

        double getOffsetX() {
            return this.offsetX;
        }

        double getOffsetY() {
            return this.offsetY;
        }

        void setOffset(double x, double y) {
            this.offsetX = x;
            this.offsetY = y;
        }

        double getScaleX() {
            return this.scaleX;
        }

        double getScaleY() {
            return this.scaleY;
        }

        void setScale(double x, double y) {
            this.scaleX = x;
            this.scaleY = y;
        }

        int getAlignment() {
            return this.alignment;
        }

        void setAlignment(int alignment) {
            this.alignment = alignment;
        }
    }

    private byte[] data;
    private boolean stretched = true;
    private final Stretch stretch = new Stretch();
    private final Tile tile = new Tile();

    byte[] getData() {
        return this.data;
    }

    void setData(byte[] data) {
        this.data = data;
    }

    boolean isStretched() {
        return this.stretched;
    }

    void setStretched(boolean stretched) {
        this.stretched = stretched;
    }

    Stretch getStretch() {
        return this.stretch;
    }

    Tile getTile() {
        return this.tile;
    }
}
