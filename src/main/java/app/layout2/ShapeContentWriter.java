package app.layout2;

/**
 * Writes a picture as an RTF {\pict} group: the picture's size words, the blip keyword of its
 * format and its bytes as hex. The picture is the image of a picture shape, or raw blip bytes
 * (a shape property such as pib or fillBlip).
 */
final class ShapeContentWriter {
    /** The blip type that means "tell it from the bytes". */
    static final int AUTO_BLIP = 255;

    private ConversionContext document;
    private ShapeBase shape;
    private byte[] data;

    ShapeContentWriter(ConversionContext document, ShapeBase shape) {
        this.document = document;
        this.shape = shape;
        ChartPart picture = app.core.Casts.castTo(shape, ChartPart.class);
        if (picture != null && picture.getImageData().hasPicture()) {
            this.data = picture.getImageData().getPictureBytes();
        }
    }

    ShapeContentWriter(ConversionContext document, byte[] data) {
        this.document = document;
        this.data = data;
    }

    ShapeContentWriter(ConversionContext document, MathUtil2 imageData) {
        this.document = document;
        this.data = imageData != null && imageData.hasImageBytes() ? imageData.getPictureBytes() : null;
    }

    static ShapeContentWriter create(ConversionContext document, ShapeBase shape) {
        return new ShapeContentWriter(document, shape);
    }

    /** The picture group, as write(boolean, boolean, int) does it. */
    final void writeContent(boolean withProperties, boolean metafileOnly, int blipType) {
        write(withProperties, metafileOnly, blipType);
    }

    /**
     * Writes {\pict ...} when there are bytes of a format RTF knows. withProperties adds the
     * {\*\picprop} group that tells a reader the picture is a picture shape (type 75).
     * metafileOnly is the \nonshppict / \shprslt fallback for older readers: only a WMF or EMF
     * picture is written there, anything else leaves the fallback empty. blipType is the Escher
     * blip type (2 EMF, 3 WMF, 5 JPEG, 6 PNG, 7 DIB) or AUTO_BLIP to tell it from the bytes.
     */
    final void write(boolean withProperties, boolean metafileOnly, int blipType) {
        if (this.data == null || this.data.length == 0) {
            return;
        }
        int type = blipType == AUTO_BLIP ? detectBlipType(this.data) : blipType;
        String keyword = blipKeyword(type);
        if (keyword == null || metafileOnly && type != 2 && type != 3) {
            return;
        }
        RtfWriter2 out = this.document.getFontMapper();
        out.openNamedGroup("\\pict");
        if (withProperties) {
            out.openNamedGroup("\\*\\picprop");
            out.openGroup();
            out.writeGroup("\\sn", "shapeType");
            out.writeGroup("\\sv", "75");
            out.closeGroup();
            out.closeGroup();
        }
        long pixels = pixelSize(this.data, type);
        int widthPx = (int) pixels;
        int heightPx = (int) (pixels >>> 32);
        int goalWidth;
        int goalHeight;
        if (this.shape != null && this.shape.getWidth() > 0 && this.shape.getHeight() > 0) {
            // Shape sizes are in points; goal sizes in twips.
            goalWidth = (int) Math.round(this.shape.getWidth() * 20);
            goalHeight = (int) Math.round(this.shape.getHeight() * 20);
        } else {
            // 96 pixels to the inch: 15 twips a pixel.
            goalWidth = widthPx * 15;
            goalHeight = heightPx * 15;
        }
        if (widthPx <= 0 || heightPx <= 0) {
            widthPx = goalWidth / 15;
            heightPx = goalHeight / 15;
        }
        out.writeControlWord("\\picscalex", 100);
        out.writeControlWord("\\picscaley", 100);
        out.writeControlWord("\\picw", widthPx);
        out.writeControlWord("\\pich", heightPx);
        out.writeControlWord("\\picwgoal", goalWidth);
        out.writeControlWord("\\pichgoal", goalHeight);
        out.writeControlWord(keyword);
        out.writeHexBytes(type == 3 ? stripPlaceableHeader(this.data) : type == 7 ? stripFileHeader(this.data) : this.data);
        out.closeGroup();
    }

    private static String blipKeyword(int type) {
        switch (type) {
            case 2:
                return "\\emfblip";
            case 3:
                return "\\wmetafile8";
            case 5:
                return "\\jpegblip";
            case 6:
                return "\\pngblip";
            case 7:
                return "\\dibitmap0";
            default:
                return null;
        }
    }

    /** The Escher blip type of the bytes by their signature; 0 when unknown. */
    static int detectBlipType(byte[] b) {
        if (b.length >= 8 && (b[0] & 0xFF) == 0x89 && b[1] == 'P' && b[2] == 'N' && b[3] == 'G') {
            return 6;
        }
        if (b.length >= 3 && (b[0] & 0xFF) == 0xFF && (b[1] & 0xFF) == 0xD8) {
            return 5;
        }
        if (b.length >= 44 && b[0] == 1 && b[1] == 0 && b[2] == 0 && b[3] == 0
                && b[40] == ' ' && b[41] == 'E' && b[42] == 'M' && b[43] == 'F') {
            return 2;
        }
        if (b.length >= 4 && ((b[0] & 0xFF) == 0xD7 && (b[1] & 0xFF) == 0xCD && (b[2] & 0xFF) == 0xC6
                && (b[3] & 0xFF) == 0x9A || (b[0] == 1 || b[0] == 2) && b[1] == 0 && b[2] == 9 && b[3] == 0)) {
            return 3;
        }
        if (b.length >= 2 && b[0] == 'B' && b[1] == 'M') {
            return 7;
        }
        return 0;
    }

    /** A WMF in RTF carries no 22-byte placeable header. */
    private static byte[] stripPlaceableHeader(byte[] b) {
        if (b.length > 22 && (b[0] & 0xFF) == 0xD7 && (b[1] & 0xFF) == 0xCD && (b[2] & 0xFF) == 0xC6
                && (b[3] & 0xFF) == 0x9A) {
            return java.util.Arrays.copyOfRange(b, 22, b.length);
        }
        return b;
    }

    /** A DIB in RTF carries no 14-byte bitmap file header. */
    private static byte[] stripFileHeader(byte[] b) {
        if (b.length > 14 && b[0] == 'B' && b[1] == 'M') {
            return java.util.Arrays.copyOfRange(b, 14, b.length);
        }
        return b;
    }

    private static int u16be(byte[] b, int i) {
        return (b[i] & 0xFF) << 8 | (b[i + 1] & 0xFF);
    }

    private static int u32be(byte[] b, int i) {
        return u16be(b, i) << 16 | u16be(b, i + 2);
    }

    private static int s32le(byte[] b, int i) {
        return (b[i] & 0xFF) | (b[i + 1] & 0xFF) << 8 | (b[i + 2] & 0xFF) << 16 | b[i + 3] << 24;
    }

    /** The pixel size (width in the low, height in the high half) read from the header; 0 if unknown. */
    private static long pixelSize(byte[] b, int type) {
        int w = 0;
        int h = 0;
        if (type == 6 && b.length >= 24) {
            w = u32be(b, 16);
            h = u32be(b, 20);
        } else if (type == 5) {
            int i = 2;
            while (i + 9 < b.length && (b[i] & 0xFF) == 0xFF) {
                int marker = b[i + 1] & 0xFF;
                int length = u16be(b, i + 2);
                if (marker >= 0xC0 && marker <= 0xCF && marker != 0xC4 && marker != 0xC8 && marker != 0xCC) {
                    h = u16be(b, i + 5);
                    w = u16be(b, i + 7);
                    break;
                }
                i += 2 + length;
            }
        } else if (type == 7) {
            // The info header follows the 14-byte file header when there is one.
            int info = b.length > 1 && b[0] == 'B' && b[1] == 'M' ? 14 : 0;
            if (b.length >= info + 12) {
                w = s32le(b, info + 4);
                h = Math.abs(s32le(b, info + 8));
            }
        }
        return (w & 0xFFFFFFFFL) | ((long) h << 32);
    }
}
