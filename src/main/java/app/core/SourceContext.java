package app.core;

/**
 * The state of a Windows metafile played back record by record: the device context (text
 * alignment and colour, current position, selected pen, brush and font, window mapping, saved
 * states) and the object table the records create pens, brushes, fonts, palettes and regions
 * in. {@link #apply} brings it up to date with one record.
 */
final class SourceContext {
    private final DrawState2 settings;
    private final GdiObjectTable objects = new GdiObjectTable();
    private final DeviceContext device;

    SourceContext(DrawState2 settings) {
        this.settings = settings;
        this.device = new DeviceContext(objects, settings.getOwner(), false, settings);
    }

    public final DrawState2 getSettings() {
        return settings;
    }

    /** The device context the records change. */
    public final DeviceContext getRenderContext() {
        return device;
    }

    public final GdiObjectTable getObjectTable() {
        return objects;
    }

    /** The transform from logical units to the output (window to viewport mapping). */
    public final FloatMatrix getTransform() {
        return device.getCanvas().getOutput();
    }

    /** Whether text starts at (and moves) the current position: TA_UPDATECP, bit 0 of the alignment. */
    public final boolean usesCurrentPosition() {
        return device.isAlternateFill();
    }

    /** The current position (packed), set by META_MOVETO and META_LINETO. */
    public final long getCurrentPosition() {
        return device.getOrigin();
    }

    /** The encoding of the selected font, which the text records' bytes are in. */
    public final CharacterSet getEncoding() {
        return device.getBrush().getCharset();
    }

    /** The selected font, sized. */
    public final FontLayout getFont() {
        return device.computeClip();
    }

    /** The extra space added after each character (META_SETTEXTCHAREXTRA). */
    public final float getCharacterSpacing() {
        return device.getOffset();
    }

    /** The text colour (SetTextColor): the colour of the 0 bits of a monochrome bitmap. */
    public final Color2 getHorizontalScale() {
        return device.getCurrentPosition();
    }

    /** The background colour (SetBkColor): the colour of the 1 bits of a monochrome bitmap. */
    public final Color2 getVerticalScale() {
        return device.getBackgroundColor();
    }

    /** The paint of the selected brush. */
    public final Template getCurrentColor() {
        return device.getPenDrawable();
    }

    /** The paint of the brush object at the index of the object table. */
    public final Template resolveColor(int index) {
        return device.resolvePen(index);
    }

    /** The stroke of the selected pen. */
    public final StrokeStyle getStroke() {
        return device.getFontMetrics();
    }

    /** Applies what record changes in the state; drawing records change only the current position. */
    final void apply(WmfRecord record) {
        Object data = record.getData();
        if (data instanceof CounterLoader) {
            // META_LINETO ends at the new current position
            device.setPackedOrigin(((CounterLoader) data).getValue());
            return;
        }
        if (!(data instanceof byte[])) {
            return;
        }
        byte[] parameters = (byte[]) data;
        StreamReader reader = new StreamReader(new Buffer2(parameters));
        switch (record.getType()) {
            case 0x001E: // META_SAVEDC
                device.pushState();
                break;
            case 0x0127: // META_RESTOREDC
                device.popState(reader.readShort());
                break;
            case 0x012E: // META_SETTEXTALIGN
                device.setFlags(reader.readShort() & 0xFFFF);
                break;
            case 0x0108: // META_SETTEXTCHAREXTRA
                device.setOffset(reader.readShort());
                break;
            case 0x0214: // META_MOVETO
                device.setPackedOrigin(reader.readPackedLongAlt());
                break;
            case 0x0102: // META_SETBKMODE
                device.setDrawMode(reader.readShort());
                break;
            case 0x0209: // META_SETTEXTCOLOR
                device.setPosition(reader.readColor());
                break;
            case 0x0201: // META_SETBKCOLOR
                device.setBackgroundColor(reader.readColor());
                break;
            case 0x0103: // META_SETMAPMODE
                device.getCanvas().setMapMode(reader.readShort());
                break;
            case 0x020B: // META_SETWINDOWORG
                device.getCanvas().setX(reader.readPackedLongAlt());
                break;
            case 0x020C: // META_SETWINDOWEXT (stored as the EMF player stores SetWindowExtEx)
                device.getCanvas().setViewportHeight(reader.readPackedLongAlt());
                break;
            case 0x020D: // META_SETVIEWPORTORG
                device.getCanvas().setY(reader.readPackedLongAlt());
                break;
            case 0x020E: // META_SETVIEWPORTEXT
                device.getCanvas().setViewportWidth(reader.readPackedLongAlt());
                break;
            case 0x0104: // META_SETROP2 (the DC keeps ROP2 where EMR_SETROP2 puts it)
                device.setFontHeight(reader.readShort());
                break;
            case 0x0106: // META_SETPOLYFILLMODE
                device.setPathState(reader.readShort());
                break;
            case 0x012D: // META_SELECTOBJECT
                device.selectObject(reader.readShort() & 0xFFFF);
                break;
            case 0x01F0: // META_DELETEOBJECT
                objects.remove(reader.readShort() & 0xFFFF);
                break;
            case 0x02FA: { // META_CREATEPENINDIRECT: style, width (x of a point), colour
                int style = reader.readShort() & 0xFFFF;
                int width = reader.readShort();
                reader.readShort();
                objects.add(new FontField(style, width, reader.readColor()));
                break;
            }
            case 0x02FB: { // META_CREATEFONTINDIRECT
                FontProperties font = new FontProperties(false);
                font.readFromStream(reader);
                objects.add(font);
                break;
            }
            case 0x02FC: // META_CREATEBRUSHINDIRECT
                objects.add(RecordParser.readHeaderRecord(reader));
                break;
            case 0x0142: // META_DIBCREATEPATTERNBRUSH
                objects.add(RecordParser.readEncoded(reader, parameters.length));
                break;
            case 0x01F9: // META_CREATEPATTERNBRUSH
                objects.add(RecordParser.readRawBytes(reader));
                break;
            case 0x00F7: // META_CREATEPALETTE
                objects.add(MetafilePalette.read(reader));
                break;
            case 0x06FF: // META_CREATEREGION
                objects.add(MetafileRegion.read(reader));
                break;
            default:
                break;
        }
    }
}
