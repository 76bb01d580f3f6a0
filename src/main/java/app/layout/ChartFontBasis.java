package app.layout;

/**
 * The font basis of a chart (the BIFF8 Fbi record, type 0x1060, that FrameHeader writes): the
 * chart size and font height the chart's text sizes were laid out against, and the font they
 * apply to. The field names follow FrameHeader's encoding order: col = dmixBasis (width of the
 * basis in twips), row = dmiyBasis (height in twips), colOffset = twpHeightBasis (font height in
 * twips), rowOffset = scab (0 = scaled by the chart area, 1 = by the plot area), flags = ifnt
 * (the font index).
 */
class ChartFontBasis {
    short col;
    short row;
    short colOffset;
    short rowOffset;
    short flags;
}
