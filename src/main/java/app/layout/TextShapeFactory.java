/*
 * Turns sheet context and plain strings into drawable shapes through two separate entry points.
 * toShape resolves the context to a ShapeLayout built from the parent context (for protected or
 * grouped contexts) or to a BorderStyle2 for the context's own shape, and wraps it through
 * RendererFactory into a DrawGroup. createTextShape builds a single text run from a string and
 * font, chooses an available font family, converts the size to points, maps style bits and
 * PaintState flags and alignments to a StyleSet, and lays it out within the bounds' width and
 * height.
 */
package app.layout;

import app.core.Color2;

import app.font.cff.DrawGroup;
import app.font.cff.FontEntry;
import app.font.cff.FontRegistry;
import app.font.cff.SubstitutionNotice;
import app.font.cff.UnitConverter;
import java.util.ArrayList;

class TextShapeFactory {
    static DrawGroup toShape(SheetContext context) {
        Object source = resolveSource(context);
        // A context that resolves to nothing gives a null group.
        return source == null ? null : wrapShape(source);
    }

    private static DrawGroup wrapShape(Object source) {
        // The created renderer is cast to RenderTarget, so a renderer of another type would throw
        // ClassCastException here.
        RenderTarget target = (RenderTarget)RendererFactory.create(2, 1, 1, DefaultOptions.getDefault(), null, null, source, new FontSubstitution());
        return target.toDrawGroup();
    }

    /**
     * Returns null for null or empty text; throws IllegalArgumentException for a null font or when
     * paintState flag bit 2 (vertical text) is set.
     */
    static TextLineLayout2 createTextShape(Canvas2 canvas, String text, DrawingFont font, Rect3 bounds, PaintState paintState) {
        if (text != null && text.length() != 0) {
            if (font == null) {
                throw new IllegalArgumentException("font");
            } else {
                boolean verticalText = paintState != null && (paintState.getFlags() & 2) != 0;
                if (verticalText) {
                    throw new IllegalArgumentException("DrawString in Vertical not supported.");
                } else {
                    // The font's family is kept if the registry has it for this style and text;
                    // otherwise FontSubstitution's mapped name is used, then the registry
                    // fallback; if both are missing, the original family stays.
                    String family = font.getFamily().getName();
                    if (!FontRegistry.getInstance().hasFont(family, font.getStyle(), text)) {
                        String substitute = (new FontSubstitution()).mapNameExtended(family, font.getStyle(), false, null);
                        if (substitute == null) {
                            FontEntry fallback = FontRegistry.getInstance().findFallback(font.getStyle(), text);
                            if (fallback != null) {
                                family = fallback.getName();
                            }
                        } else {
                            family = substitute;
                        }
                    }

                    ArrayList runs = new ArrayList();
                    TextRun2 run = new TextRun2();
                    ListUtil.add(runs, run);
                    // A space before a newline collapses to the newline before the text passes
                    // through reverseRtlText.
                    run.text = SubstitutionNotice.reverseRtlText(StringUtil.replace(text, " \n", "\n"));
                    TextRun runStyle = new TextRun(null, null, true);
                    runStyle.setFontName(family);
                    float size;
                    // Unit 3 takes the size unchanged; units 0, 1 and 2 convert through
                    // pixelsToPointsAtDpi at the canvas DPI; any other unit throws
                    // UnsupportedOperationException.
                    if (font.getUnit() == 3) {
                        size = font.getSize();
                    } else {
                        if (font.getUnit() != 2 && font.getUnit() != 1 && font.getUnit() != 0) {
                            throw new UnsupportedOperationException();
                        }

                        size = (float)UnitConverter.pixelsToPointsAtDpi(font.getSize(), canvas.getDpi());
                    }

                    runStyle.setFontSize(size);
                    runStyle.setColor(Color2.TRANSPARENT);
                    // Style bits: 1 bold, 2 italic, 4 underline with type 1, 8 strikeout with
                    // strikethrough style 0; e.g. style 5 gives bold and underline.
                    if ((font.getStyle() & 1) != 0) {
                        runStyle.setBold(true);
                    }

                    if ((font.getStyle() & 2) != 0) {
                        runStyle.setItalic(true);
                    }

                    if ((font.getStyle() & 4) != 0) {
                        runStyle.setUnderline(1);
                    }

                    if ((font.getStyle() & 8) != 0) {
                        runStyle.setStrikeout(true);
                        runStyle.setStrikethroughStyle(0);
                    }

                    run.style = runStyle;
                    TextRunBreaks.layoutRuns(runs, false);
                    StyleSet styleSet = new StyleSet();
                    styleSet.setBaseStyle(new CellStyle2((Workbook2) null));
                    // Wrapping is on only when paintState exists and lacks flag 4096, so a null
                    // paintState means no wrapping; flag 8192 sets vertical, and flag 1 swaps the
                    // left and right codes chosen below.
                    styleSet.getTextOptions().setWrapText(paintState != null && (paintState.getFlags() & 4096) == 0);
                    styleSet.vertical = paintState != null && (paintState.getFlags() & 8192) != 0;
                    boolean reversed = paintState != null && (paintState.getFlags() & 1) != 0;
                    if (paintState != null) {
                        // Alignment 1 maps to 1802; with flag 1 clear, alignment 0 maps to 257 and
                        // 2 maps to 259, and flag 1 swaps those two; any other value calls no
                        // setter.
                        if (paintState.getAlignment() == 1) {
                            styleSet.setHorizontalAlign(1802);
                        } else if (paintState.getAlignment() == 2) {
                            if (reversed) {
                                styleSet.setHorizontalAlign(257);
                            } else {
                                styleSet.setHorizontalAlign(259);
                            }
                        } else if (paintState.getAlignment() == 0) {
                            if (!reversed) {
                                styleSet.setHorizontalAlign(257);
                            } else {
                                styleSet.setHorizontalAlign(259);
                            }
                        }

                        // Line alignment 1 maps to 1802, 2 to 528 and 0 to 512; any other value
                        // calls no setter.
                        if (paintState.getLineAlignment() == 1) {
                            styleSet.setVerticalAlign(1802);
                        } else if (paintState.getLineAlignment() == 2) {
                            styleSet.setVerticalAlign(528);
                        } else if (paintState.getLineAlignment() == 0) {
                            styleSet.setVerticalAlign(512);
                        }
                    } else {
                        // A null paintState gets the same codes as alignment 0 and line alignment
                        // 0 with flag 1 clear.
                        styleSet.setHorizontalAlign(257);
                        styleSet.setVerticalAlign(512);
                    }

                    styleSet.setRuns(runs);
                    // Only the bounds' width and height are passed to the layout; their x and y
                    // take no part in it.
                    styleSet.setAutoFit(false);
                    return ShapeFactory2.createShape(styleSet, bounds.getWidth(), bounds.getHeight(), 1.0F, new double[]{1.0D, 1.0D});
                }
            }
        } else {
            return null;
        }
    }

    /**
     * Protected or grouped contexts are resolved from their parent: no parent gives null,
     * otherwise a ShapeLayout built by ScoreLayoutBuilder. Any other context yields a BorderStyle2
     * read and filled by ShapeHelper from its own shape type.
     */
    private static Object resolveSource(SheetContext context) {
        if (context.getSettings().isProtected() || context.isGrouped()) {
            SheetContext parent = context.getParentContext();
            if (parent == null) {
                return null;
            } else {
                ShapeLayout layout = new ShapeLayout(ScoreLayoutBuilder.mapShapeCode(parent.getShapeType()));
                ScoreLayoutBuilder.layoutElement(parent, layout, null);
                // A non-vertical layout has its origin moved to 0,0; a vertical one keeps its
                // computed position.
                if (!layout.vertical) {
                    layout.setBoundsX(0.0F);
                    layout.setBoundsY(0.0F);
                }

                return layout;
            }
        } else {
            BorderStyle2 shape = new BorderStyle2(ShapeHelper.readShape(context.getShapeType()));
            ShapeHelper.fillShape(context, shape);
            // An invisible shape is moved to 0,0; a visible one keeps its position.
            if (!shape.visible) {
                shape.setPosX(0.0F);
                shape.setPosY(0.0F);
            }

            return shape;
        }
    }
}
