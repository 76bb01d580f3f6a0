/*
 * Maps numeric GDI drawing codes to readable names: binary and ternary raster-operation codes,
 * plus WMF and EMF metafile record types. Each static method is an independent lookup through a
 * switch, with no shared state and no required call order. The two raster-operation lookups return
 * the code itself, formatted through StringUtils2.format, when it is not listed. The two
 * record-type lookups return an empty string for a code they do not list, so the two pairs differ
 * in what a caller sees on a miss.
 */
package app.core;

final class GdiNames
{
    /**
     * Names a binary raster operation, which says how a pen colour combines with the destination.
     * The codes run from 0x01 to 0x10, and each of those sixteen codes maps to exactly one R2_
     * constant name. Any other value, including 0 and negatives, reaches the default branch and is
     * returned as text instead of causing an error.
     */
    public static String rasterOp2Name(final int rasterOp2)
    {
        switch (rasterOp2)
        {
        // The table starts at 0x01, not 0, so a zero argument has no name here and comes back as
        // the formatted number.
        case 0x01:
            return "R2_BLACK";
        case 0x02:
            return "R2_NOTMERGEPEN";
        case 0x03:
            return "R2_MASKNOTPEN";
        case 0x04:
            return "R2_NOTCOPYPEN";
        case 0x05:
            return "R2_MASKPENNOT";
        case 0x06:
            return "R2_NOT";
        case 0x07:
            return "R2_XORPEN";
        case 0x08:
            return "R2_NOTMASKPEN";
        case 0x09:
            return "R2_MASKPEN";
        case 0x0A:
            return "R2_NOTXORPEN";
        case 0x0B:
            return "R2_NOP";
        case 0x0C:
            return "R2_MERGENOTPEN";
        case 0x0D:
            return "R2_COPYPEN";
        case 0x0E:
            return "R2_MERGEPENNOT";
        case 0x0F:
            return "R2_MERGEPEN";
        // 0x10 is the highest listed code, so 0x11 and above fall through to the formatted
        // fallback.
        case 0x10:
            return "R2_WHITE";
        default:
            // Breaking out here, instead of returning, lets every unlisted code share the single
            // fallback after the switch.
            break;
        }
        // An unknown code is rendered by StringUtils2.format with one placeholder filled by the
        // code. For example, rasterOp2Name(0x11) yields the formatted number rather than a name.
        return StringUtils2.format("{0}", rasterOp2);
    }

    /**
     * Names a ternary raster operation or a blit flag by exact equality on the whole 32-bit value.
     * Nothing is masked, so a combined value is not split into its parts. For example, SrcCopy
     * with CaptureBlt, 0x00CC0020 | 0x40000000 = 0x40CC0020, matches no case and comes back as a
     * formatted number.
     */
    public static String rasterOp3Name(final int rasterOp3)
    {
        switch (rasterOp3)
        {
        // This decimal literal is Integer.MIN_VALUE, the int with only bit 31 set, which is the
        // same int value as 0x80000000. Together with CaptureBlt (bit 30), it is one of two
        // single-bit flag cases.
        case -2147483648:
            return "NoMirrorBitmap";
        // Every operation code from here to Whiteness fits in the low 24 bits, so none of them can
        // collide with the two high-bit flag cases.
        case 0x00000042:
            return "Blackness";
        case 0x001100A6:
            return "NotSrcErase";
        case 0x00330008:
            return "NotSrcCopy";
        case 0x00440328:
            return "SrcErase";
        case 0x00550009:
            return "DstInvert";
        case 0x005A0049:
            return "PatInvert";
        case 0x00660046:
            return "SrcInvert";
        case 0x008800C6:
            return "SrcAnd";
        case 0x00AA0029:
            return "D";
        case 0x00BB0226:
            return "MergePaint";
        case 0x00C000CA:
            return "MergeCopy";
        case 0x00CC0020:
            return "SrcCopy";
        case 0x00EE0086:
            return "SrcPaint";
        case 0x00F00021:
            return "PatCopy";
        case 0x00FB0A09:
            return "PatPaint";
        case 0x00FF0062:
            return "Whiteness";
        case 0x40000000:
            return "CaptureBlt";
        default:
            break;
        }
        // This is the same fallback as in rasterOp2Name: any value not listed, including flag
        // combinations, becomes formatted text.
        return StringUtils2.format("{0}", rasterOp3);
    }

    /**
     * Names a WMF record by its 16-bit function code. The listed codes are sparse; for example,
     * 0x020F and 0x0211 are listed but 0x0210 is not, so a neighbouring value cannot be assumed to
     * have a name.
     */
    public static String wmfRecordName(final int function)
    {
        switch (function)
        {
        // Code 0 is listed and gives "None", which keeps it apart from an unlisted code, which
        // gives an empty string.
        case 0x0000:
            return "None";
        case 0x001E:
            return "WmfSaveDC";
        case 0x0035:
            return "WmfRealizePalette";
        case 0x0037:
            return "WmfSetPalEntries";
        case 0x00F7:
            return "WmfCreatePalette";
        case 0x0102:
            return "WmfSetBkMode";
        case 0x0103:
            return "WmfSetMapMode";
        case 0x0104:
            return "WmfSETROP2";
        case 0x0105:
            return "WmfSETRELABS";
        case 0x0106:
            return "WmfSetPolyFillMode";
        case 0x0107:
            return "WmfSetStretchBltMode";
        case 0x0108:
            return "WmfSetTextCharExtra";
        case 0x0127:
            return "WmfRestoreDC";
        case 0x012A:
            return "WmfInvertRegion";
        case 0x012B:
            return "WmfPaintRegion";
        case 0x012C:
            return "WmfSelectClipRegion";
        case 0x012D:
            return "WmfSelectObject";
        case 0x012E:
            return "WmfSetTextAlign";
        case 0x0139:
            return "WmfResizePalette";
        case 0x0142:
            return "WmfDibCreatePatternBrush";
        case 0x0149:
            return "WmfSETLAYOUT";
        case 0x01F0:
            return "WmfDeleteObject";
        case 0x01F9:
            return "WmfCreatePatternBrush";
        case 0x0201:
            return "WmfSetBkColor";
        case 0x0209:
            return "WmfSetTextColor";
        case 0x020A:
            return "WmfSetTextJustification";
        case 0x020B:
            return "WmfSetWindowOrg";
        case 0x020C:
            return "WmfSetWindowExt";
        case 0x020D:
            return "WmfSetViewportOrg";
        case 0x020E:
            return "WmfSetViewportExt";
        case 0x020F:
            return "WmfOffsetWindowOrg";
        case 0x0211:
            return "WmfOffsetViewportOrg";
        case 0x0213:
            return "WmfLineTo";
        case 0x0214:
            return "WmfMoveTo";
        case 0x0220:
            return "WmfOffsetClipRgn";
        case 0x0228:
            return "WmfFillRegion";
        case 0x0231:
            return "WmfSetMapperFlags";
        case 0x0234:
            return "WmfSelectPalette";
        case 0x02FA:
            return "WmfCreatePenIndirect";
        case 0x02FB:
            return "WmfCreateFontIndirect";
        case 0x02FC:
            return "WmfCreateBrushIndirect";
        case 0x0324:
            return "WmfPolygon";
        case 0x0325:
            return "WmfPolyline";
        case 0x0410:
            return "WmfScaleWindowExt";
        case 0x0412:
            return "WmfScaleViewportExt";
        case 0x0415:
            return "WmfExcludeClipRect";
        case 0x0416:
            return "WmfIntersectClipRect";
        case 0x0418:
            return "WmfEllipse";
        case 0x0419:
            return "WmfFloodFill";
        case 0x041B:
            return "WmfRectangle";
        case 0x041F:
            return "WmfSetPixel";
        case 0x0429:
            return "WmfFrameRegion";
        case 0x0436:
            return "WmfAnimatePalette";
        case 0x0521:
            return "WmfTextOut";
        case 0x0538:
            return "WmfPolyPolygon";
        case 0x0548:
            return "WmfExtFloodFill";
        case 0x061C:
            return "WmfRoundRect";
        case 0x061D:
            return "WmfPATBLT";
        case 0x0626:
            return "WmfEscape";
        case 0x06FF:
            return "WmfCreateRegion";
        case 0x0817:
            return "WmfArc";
        case 0x081A:
            return "WmfPie";
        case 0x0830:
            return "WmfChord";
        case 0x0922:
            return "WmfBITBLT";
        case 0x0940:
            return "WmfDibBitBlt";
        case 0x0A32:
            return "WmfExtTextOut";
        case 0x0B23:
            return "WmfSTRETCHBLT";
        case 0x0B41:
            return "WmfDibStretchBlt";
        case 0x0D33:
            return "WmfSetDibToDev";
        case 0x0F43:
            return "WmfStretchDib";
        }
        // There is no default branch, so every unlisted function code ends here. That includes
        // values above 0x0F43 and negatives, and they yield an empty string rather than a
        // formatted number, unlike the raster-operation lookups.
        return "";
    }

    /**
     * Names an EMF record type. Unlike the WMF table, these codes are contiguous: every value from
     * 0x00 through 0x7A has a case. A lookup therefore misses only for negatives or for values
     * above 0x7A.
     */
    public static String emfRecordName(final int recordType)
    {
        switch (recordType)
        {
        // 0 gives "None" here, as it does in wmfRecordName.
        case 0x00:
            return "None";
        case 0x01:
            return "EmfHeader";
        case 0x02:
            return "EmfPolyBezier";
        case 0x03:
            return "EmfPolygon";
        case 0x04:
            return "EmfPolyline";
        case 0x05:
            return "EmfPolyBezierTo";
        case 0x06:
            return "EmfPolylineTo";
        case 0x07:
            return "EmfPolyPolyline";
        case 0x08:
            return "EmfPolyPolygon";
        case 0x09:
            return "EmfSetWindowExtEx";
        case 0x0A:
            return "EmfSetWindowOrgEx";
        case 0x0B:
            return "EmfSetViewportExtEx";
        case 0x0C:
            return "EmfSetViewportOrgEx";
        case 0x0D:
            return "EmfSetBrushOrgEx";
        case 0x0E:
            return "EmfEOF";
        case 0x0F:
            return "EmfSetPixelV";
        case 0x10:
            return "EmfSetMapperFlags";
        case 0x11:
            return "EmfSetMapMode";
        case 0x12:
            return "EmfSetBkMode";
        case 0x13:
            return "EmfSetPolyFillMode";
        case 0x14:
            return "EmfSetROP2";
        case 0x15:
            return "EmfSetStretchBltMode";
        case 0x16:
            return "EmfSetTextAlign";
        case 0x17:
            return "EmfSetColorAdjustment";
        case 0x18:
            return "EmfSetTextColor";
        case 0x19:
            return "EmfSetBkColor";
        case 0x1A:
            return "EmfOffsetClipRgn";
        case 0x1B:
            return "EmfMoveToEx";
        case 0x1C:
            return "EmfSetMetaRgn";
        case 0x1D:
            return "EmfExcludeClipRect";
        case 0x1E:
            return "EmfIntersectClipRect";
        case 0x1F:
            return "EmfScaleViewportExtEx";
        case 0x20:
            return "EmfScaleWindowExtEx";
        case 0x21:
            return "EmfSaveDC";
        case 0x22:
            return "EmfRestoreDC";
        case 0x23:
            return "EmfSetWorldTransform";
        case 0x24:
            return "EmfModifyWorldTransform";
        case 0x25:
            return "EmfSelectObject";
        case 0x26:
            return "EmfCreatePen";
        case 0x27:
            return "EmfCreateBrushIndirect";
        case 0x28:
            return "EmfDeleteObject";
        case 0x29:
            return "EmfAngleArc";
        case 0x2A:
            return "EmfEllipse";
        case 0x2B:
            return "EmfRectangle";
        case 0x2C:
            return "EmfRoundRect";
        case 0x2D:
            return "EmfArc";
        case 0x2E:
            return "EmfChord";
        case 0x2F:
            return "EmfPie";
        case 0x30:
            return "EmfSelectPalette";
        case 0x31:
            return "EmfCreatePalette";
        case 0x32:
            return "EmfSetPaletteEntries";
        case 0x33:
            return "EmfResizePalette";
        case 0x34:
            return "EmfRealizePalette";
        case 0x35:
            return "EmfExtFloodFill";
        case 0x36:
            return "EmfLineTo";
        case 0x37:
            return "EmfArcTo";
        case 0x38:
            return "EmfPolyDraw";
        case 0x39:
            return "EmfSetArcDirection";
        case 0x3A:
            return "EmfSetMiterLimit";
        case 0x3B:
            return "EmfBeginPath";
        case 0x3C:
            return "EmfEndPath";
        case 0x3D:
            return "EmfCloseFigure";
        case 0x3E:
            return "EmfFillPath";
        case 0x3F:
            return "EmfStrokeAndFillPath";
        case 0x40:
            return "EmfStrokePath";
        case 0x41:
            return "EmfFlattenPath";
        case 0x42:
            return "EmfWidenPath";
        case 0x43:
            return "EmfSelectClipPath";
        case 0x44:
            return "EmfAbortPath";
        case 0x45:
            return "EmfReserved_069";
        case 0x46:
            return "EmfGdiComment";
        case 0x47:
            return "EmfFillRgn";
        case 0x48:
            return "EmfFrameRgn";
        case 0x49:
            return "EmfInvertRgn";
        case 0x4A:
            return "EmfPaintRgn";
        case 0x4B:
            return "EmfExtSelectClipRgn";
        case 0x4C:
            return "EmfBitBlt";
        case 0x4D:
            return "EmfStretchBlt";
        case 0x4E:
            return "EmfMaskBlt";
        case 0x4F:
            return "EmfPlgBlt";
        case 0x50:
            return "EmfSetDIBitsToDevice";
        case 0x51:
            return "EmfStretchDIBits";
        case 0x52:
            return "EmfExtCreateFontIndirect";
        case 0x53:
            return "EmfExtTextOutA";
        case 0x54:
            return "EmfExtTextOutW";
        case 0x55:
            return "EmfPolyBezier16";
        case 0x56:
            return "EmfPolygon16";
        case 0x57:
            return "EmfPolyline16";
        case 0x58:
            return "EmfPolyBezierTo16";
        case 0x59:
            return "EmfPolylineTo16";
        case 0x5A:
            return "EmfPolyPolyline16";
        case 0x5B:
            return "EmfPolyPolygon16";
        case 0x5C:
            return "EmfPolyDraw16";
        case 0x5D:
            return "EmfCreateMonoBrush";
        case 0x5E:
            return "EmfCreateDIBPatternBrushPt";
        case 0x5F:
            return "EmfExtCreatePen";
        case 0x60:
            return "EmfPolyTextOutA";
        case 0x61:
            return "EmfPolyTextOutW";
        case 0x62:
            return "EmfSetICMMode";
        case 0x63:
            return "EmfCreateColorSpace";
        case 0x64:
            return "EmfSetColorSpace";
        case 0x65:
            return "EmfDeleteColorSpace";
        case 0x66:
            return "EmfGLSRecord";
        case 0x67:
            return "EmfGLSBoundedRecord";
        case 0x68:
            return "EmfPixelFormat";
        case 0x69:
            return "EmfDrawEscape";
        case 0x6A:
            return "EmfExtEscape";
        case 0x6B:
            return "EmfStartDoc";
        case 0x6C:
            return "EmfSmallTextOut";
        case 0x6D:
            return "EmfForceUFIMapping";
        case 0x6E:
            return "EmfNamedEscape";
        case 0x6F:
            return "EmfColorCorrectPalette";
        case 0x70:
            return "EmfSetICMProfileA";
        case 0x71:
            return "EmfSetICMProfileW";
        case 0x72:
            return "EmfAlphaBlend";
        case 0x73:
            return "EmfSetLayout";
        case 0x74:
            return "EmfTransparentBlt";
        case 0x75:
            return "EmfReserved_117";
        case 0x76:
            return "EmfGradientFill";
        case 0x77:
            return "EmfSetLinkedUFIs";
        case 0x78:
            return "EmfSetTextJustification";
        case 0x79:
            return "EmfColorMatchToTargetW";
        case 0x7A:
            // 0x7A is the last listed type, so 0x7B and beyond drop to the empty-string result
            // below.
            return "EmfCreateColorSpaceW";
        }
        // An unknown type returns an empty string, not the number, so a caller that wants to show
        // the raw code has to format it itself.
        return "";
    }
}
