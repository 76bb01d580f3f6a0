/*
 * Builds the draw commands that render a text shape or a glyph path with its text effects. The
 * create method copies the paragraph's text element, resolves its font geometry and prepares
 * scaled copies of the shadow, glow and inner-shadow settings into a style collection;
 * applyEffectsWithOffset then resolves the fill over the text bounds and stacks glow, outer
 * shadow, glyph paths, the slot 7 pass and the inner shadow into one opacity group, with the text
 * shape last. Shadow offsets are measured lazily by rendering a sample shape once. The shared
 * listContext has its path and bounds swapped for each fill evaluation and restored afterwards.
 */
package app.layout2;

import app.core.Casts;
import app.core.Color2;
import app.core.CurveBuilder;
import app.core.ErrorListener;
import app.core.FloatMatrix;
import app.core.FontLayout;
import app.core.PackedPoint;
import app.core.StringUtils2;
import app.core.StringUtils3;
import app.core.TransformAccumulator;

/**
 * Applies text effects (glow, outer and inner shadow, gradient fill, outline
 * and the effect at style slot 7) to text shapes and glyph paths, producing
 * the draw commands that render them.
 */
final class TextEffectApplier {
    /**
     * Created on first use by transformer(); evaluates the bounds of shapes and glyphs for offset
     * measurement and fill placement.
     */
    private TransformAccumulator transformer;
    /**
     * NaN means not yet measured; either getter runs computeShadowOffsets, which fills both fields
     * at once.
     */
    private double shadowOffsetX = Double.NaN;
    private double shadowOffsetY = Double.NaN;

    /**
     * Private, so instances come only from create, which prepares the scaled copies passed in
     * here.
     */
    private TextEffectApplier(FontLayout pageContext, ChartProperties copiedElement, app.layout2.LayoutBox3 copiedGeometry,
            StyleCollection2 effects, StyleSnapshot listFormat, ElementContext4 context,
            app.layout2.ListContext listContext2, boolean removeEffects) {
        this.pageContext = pageContext;
        this.isLine = copiedElement;
        this.logger = copiedGeometry;
        this.effects = effects;
        this.listStyle = context;
        this.listContext = listContext2;
        this.solidFill = listFormat;
        this.removeEffects = removeEffects;
    }

    private EffectRenderer getRenderer() {
        return listStyle.getEffectRenderer();
    }

    private ColumnSource getStyleProvider() {
        return listStyle.getColumnSource();
    }

    /**
     * Measures how far the effects extend a sample text shape beyond its plain
     * bounds, relative to the full font height.
     */
    private void computeShadowOffsets() {
        // A single "." in black at position 0 serves as the sample; the bounds of it with and
        // without effects are compared.
        app.core.TextShape textShape = new app.core.TextShape(pageContext, new app.core.ColorOperator(app.core.Color2.BLACK), 0L, ".");
        app.core.Document rendered = applyAllEffects(textShape);
        app.core.Rectangle rect = transformer().evaluate(textShape);
        app.core.Rectangle renderedRect = transformer().evaluate(rendered);
        // Only a positive delta counts, divided by the full font height; for example a full height
        // of 20 and a yDelta of 4 give 0.2, while zero or negative deltas give 0.
        double yDelta = rect.getY() - renderedRect.getY();
        double xDelta = renderedRect.getX() - rect.getX();
        shadowOffsetX = xDelta > 0.0 ? xDelta / pageContext.getFullHeight() : 0.0;
        shadowOffsetY = yDelta > 0.0 ? yDelta / pageContext.getFullHeight() : 0.0;
    }

    /**
     * Creates the outline layer of the text element, with its geometry
     * temporarily replaced by a solid red fill.
     */
    private app.core.StrokeStyle createBaseLayer() {
        // The outline layer exists only when the text element has a geometry whose type is not 3
        // and a non-zero width.
        app.layout2.ChartProperties textEl = this.isLine;
        if (textEl != null && textEl.getGeometry() != null && this.isLine.getGeometry().getType() != 3
                && !!!app.core.MathUtil.isZero(this.isLine.getWidthValue())) {
            // The geometry is swapped for a solid red fill so createLayout builds a layer with a
            // simple brush, then restored; callers replace that brush with the real geometry fill.
            app.layout2.LayoutBox3 savedGeometry = this.isLine.getGeometry();
            this.isLine.setGeometry(new app.layout2.WrapperNode(app.layout2.Color3.fromColor(app.core.Color2.RED)));
            app.core.StrokeStyle layer = this.isLine.createLayout(listContext, true);
            this.isLine.setGeometry(savedGeometry);
            return layer;
        }
        return null;
    }

    /**
     * Creates the outline layer with its brush fitted to the given glyph.
     */
    private app.core.StrokeStyle createTransformedLayer(app.core.PathElement glyph) {
        app.core.StrokeStyle layer = createBaseLayer();
        if (layer == null) {
            return null;
        }
        // The placeholder brush is replaced by the element geometry evaluated over the glyph's
        // bounds.
        layer.setBrush(computeGlyphTransform(glyph, isLine.getGeometry(), 12700));
        return layer;
    }

    /**
     * Decides whether effects should be applied to the given text shape.
     */
    private boolean shouldApplyEffects(app.core.TextShape textShape) {
        // Checks run in order: locked paragraph, blank or whitespace-only text, settings mode 1,
        // then a custom border on the list format; any of them skips all effects.
        if (removeEffects) {
            return false;
        }
        if (!StringUtils3.isNotEmpty(StringUtils2.trim(textShape.getText()))) {
            return false;
        }
        if (listStyle.getSettings().getMode() == 1) {
            return false;
        }
        return !!!BorderUtil.hasCustomBorder(solidFill, null);
    }

    /**
     * Lazily creates a transform accumulator.
     */
    private TransformAccumulator transformer() {
        // Lazy creation lets every bounds evaluation share one accumulator.
        if (transformer == null) {
            transformer = new TransformAccumulator();
        }
        return transformer;
    }

    /**
     * Returns the error listener from the list style.
     */
    private ErrorListener getLogger() {
        return listStyle.getErrorListener();
    }

    /**
     * Copies a color and refreshes every refreshable transform of the copy.
     */
    static Color3 resetTokenState(Color3 color) {
        // A null color gives Color3.identity instead of null, so callers can always store the
        // result.
        if (color == null) {
            return Color3.identity;
        }
        // The transforms are refreshed on a copy, so the input color's transforms are left as they
        // were.
        Color3 copy = color.copyColor();
        for (ColorTransform transform : copy.getTransforms()) {
            Refreshable refreshable = Casts.cast(transform, Refreshable.class);
            if (refreshable != null) {
                refreshable.update();
            }
        }
        return copy;
    }

    /**
     * Resolves the actual geometry node from a geometry that may be a container.
     */
    static app.layout2.LayoutBox3 resolveElement(app.layout2.LayoutBox3 geometry) {
        if (geometry == null) {
            return null;
        }
        // Any container type other than 5 is returned as is; type 5 is treated as a WrapperNode,
        // gets inherited styles and has its base color refreshed.
        app.layout2.LayoutBox3 container = geometry.getContainer();
        if (container.getType() != 5) {
            return container;
        }
        if (geometry.resolveContext() != null) {
            container.applyInheritedStyles(geometry.resolveContext());
        }
        app.layout2.WrapperNode wrapper = (app.layout2.WrapperNode) container;
        wrapper.setBase(TextEffectApplier.resetTokenState(wrapper.getBase()));
        return container;
    }

    /**
     * Applies the inner-shadow pass.
     */
    private void applyInnerShadow(app.core.TextShape textShape, app.core.DrawCommand2 commands) {
        // Slot 1 holds the curved-shadow shape that prepareShadowEffect builds when a shadow is
        // curved.
        app.layout2.ScaledCurveShape shape = (app.layout2.ScaledCurveShape) effects.getStyleAt(1);
        if (shape == null) {
            return;
        }
        app.core.PatternSettings offsets = new app.layout2.Rotation(shape, getStyleProvider());
        app.core.DrawCommand2 shadowCommands = getRenderer().renderShadow(textShape, shape, getStyleProvider());
        app.core.ColorOperator black = new app.core.ColorOperator(app.core.Color2.BLACK);
        getLogger();
        // Glyph paths are laid out with a black fill and no stroke; an empty result means the font
        // yields no glyph outlines, so the pass logs and stops.
        app.core.DrawCommand2 glyphs = TextEffectApplier.layoutGlyphs(textShape, null, black, false);
        shadowCommands.size();
        glyphs.size();
        if (glyphs.size() == 0) {
            getLogger().onMessage(1, 12, "Inner shadow effects applied to CFF font text are not supported.");
            return;
        }
        app.core.Options result = new app.core.Options();
        // Shadow command i is paired with glyph i; the glyph's path, or null when the item is not
        // a PathElement, becomes the item's transform.
        for (int i = 0; i < shadowCommands.size(); i++) {
            app.core.Options item = new app.core.Options();
            app.core.PathElement glyph = Casts.cast(glyphs.get(i), app.core.PathElement.class);
            item.setTransform(glyph != null ? glyph.getPath() : null);
            app.core.PdfStreamObject obj = (app.core.PdfStreamObject) shadowCommands.get(i);
            // The packed position holds x in the low 32 bits as float bits and y read through
            // PackedPoint.getY; both are shifted by the rotation offsets, so x 10 with offsetX 2
            // is repacked as x 12.
            obj.setObjectNumber(app.core.PackedPoint.pack(
                    Float.intBitsToFloat((int) obj.getObjectNumber()) + (float) offsets.offsetX(0),
                    PackedPoint.getY(obj.getObjectNumber()) + (float) offsets.offsetY(0)));
            item.append(obj);
            // Each item keeps the text shape's current transform so it lines up with the text.
            if (textShape.getCurrent() != null) {
                item.setCurrent(textShape.getCurrent());
            }
            result.append(item);
        }
        commands.append(result);
    }

    /**
     * Applies the glyph outline pass for shadow effects.
     */
    private void applyOuterShadow(app.core.TextShape textShape, app.core.DrawCommand2 commands) {
        // Slot 6 holds the outer shadow effect.
        app.layout2.ShadowEffect shadow = (app.layout2.ShadowEffect) effects.getStyleAt(6);
        if (shadow == null) {
            return;
        }
        commands.append(getRenderer().renderText(textShape, shadow, getStyleProvider()));
    }

    /**
     * Creates the outline layer with its brush fitted to the offset text bounds.
     */
    private app.core.StrokeStyle createOffsetLayer(app.core.TextShape textShape, float offsetX, float offsetY) {
        app.core.StrokeStyle layer = createBaseLayer();
        if (layer == null) {
            return null;
        }
        layer.setBrush(computeOffsetTransform(textShape, isLine.getGeometry(), offsetX, offsetY));
        return layer;
    }

    /**
     * Copies a node and optionally converts character-unit properties to layout units.
     */
    static ChartProperties copyNodeScaled(ChartProperties props, boolean scaled) {
        ChartProperties copy;
        if (props != null) {
            copy = props.copy();
            if (scaled) {
                // Width is divided by 12700 when scaled; a width of 25400 becomes 2.0.
                copy.storeWidth(copy.getWidthValue() / 12700.0);
            }
            // The geometry is unwrapped from any container so later type checks see the actual
            // node.
            copy.setGeometry(resolveElement(copy.getGeometry()));
        } else {
            copy = null;
        }
        return copy;
    }

    /**
     * Applies the glow pass.
     */
    private void applyGlow(app.core.TextShape textShape, app.core.DrawCommand2 commands) {
        // Slot 5 holds the glow border.
        BorderSpec glow = (BorderSpec) effects.getStyleAt(5);
        if (glow == null) {
            return;
        }
        commands.append(getRenderer().renderGlow(textShape, glow, getStyleProvider()));
    }

    /**
     * Lays out the glyph paths from a text shape.
     */
    private static app.core.Options layoutGlyphs(app.core.TextShape textShape, app.core.StrokeStyle stroke, app.core.Template fill,
            boolean addStroke) {
        app.core.Options result = new app.core.Options();
        // Glyph outlines come from the shape's font at its size for its text.
        app.core.GlyphOutlineBuilder source = new app.core.GlyphOutlineBuilder(textShape.getFont().getFont(), textShape.getFont().getSize(), textShape.getText());
        // x starts at the position's low 32 bits read as a float and advances by each character's
        // raw advance, spaces included, although spaces get no path.
        float x = Float.intBitsToFloat((int) textShape.getPosition());
        for (int i = 0; i < textShape.getText().length(); i++) {
            char ch = textShape.getText().charAt(i);
            if (ch != ' ') {
                app.core.PathElement glyph = new app.core.PathElement(source.getGlyphPath(ch));
                // Each glyph is translated to the running x and the shape's y.
                TextEffectApplier.applyFontScale(glyph, x, PackedPoint.getY(textShape.getPosition()));
                glyph.setState(stroke);
                glyph.setClip(fill);
                // Faux bold and italic are applied before the current transform, and any extra
                // outline copy is appended ahead of the glyph so it is drawn beneath it.
                TextEffectApplier.addStrokeGlyphs(result, glyph, textShape, stroke, fill, addStroke);
                // The current transform is applied only for the gradient pass; the inner-shadow
                // pass sets it on the enclosing item instead.
                if (addStroke && textShape.getCurrent() != null) {
                    glyph.applyTransform(textShape.getCurrent());
                }
                result.append(glyph);
            }
            x += textShape.getFont().getRawAdvance(ch);
        }
        return result;
    }

    /**
     * Resolves the fill color for a text shape.
     */
    private static app.core.Color2 resolveFillColor(app.core.TextShape textShape, app.core.Template fill) {
        // No fill uses the text color; a fill whose value is 0 is a ColorOperator and its color is
        // also written to the shape; any other fill gives transparent text, since the glyph paths
        // carry that fill.
        app.core.Color2 color;
        if (fill == null) {
            color = textShape.getColor();
        } else if (fill.getValue() == 0) {
            color = ((app.core.ColorOperator) fill).getColor();
            textShape.setColor(color);
        } else {
            color = app.core.Color2.TRANSPARENT;
        }
        return color;
    }

    /**
     * Resolves the geometry's fill for the bounds of a glyph.
     */
    private app.core.Template computeGlyphTransform(app.core.PathElement glyph, app.layout2.LayoutBox3 geometry, int unitScale) {
        if (geometry == null) {
            return null;
        }
        FloatMatrix matrix = new FloatMatrix();
        // A scale of 1 leaves the glyph bounds unchanged before the fill is evaluated over them.
        matrix.scale(1.0F, 1.0F, 1);
        return applyWithTransform(geometry, matrix.mapRect(transformer().evaluate(glyph)));
    }

    /**
     * Resolves the geometry's fill for the bounds of a text shape with custom offsets.
     */
    private app.core.Template computeOffsetTransform(app.core.TextShape textShape, app.layout2.LayoutBox3 geometry, float offsetX, float offsetY) {
        if (geometry == null) {
            return null;
        }
        // A NaN offsetX means no shift and a NaN offsetY means the shape's spacing bits are used
        // as the third rectangle argument; for x 100, baseline 50 and ascent 8 the rectangle
        // starts at 100, 42.
        float dx = Float.isNaN(offsetX) ? 0.0F : offsetX;
        float dy = Float.isNaN(offsetY) ? Float.intBitsToFloat((int) textShape.getSpacing()) : offsetY;
        return applyWithTransform(geometry, new app.core.Rectangle(
                Float.intBitsToFloat((int) textShape.getPosition()) - dx,
                PackedPoint.getY(textShape.getPosition()) - textShape.getFont().getAscent(),
                dy,
                textShape.getFont().getFullHeight()));
    }

    /**
     * Applies a geometry to a rectangle and renders the resulting pattern.
     */
    private app.core.Template applyWithTransform(app.layout2.LayoutBox3 geometry, app.core.Rectangle rect) {
        // The shared context's path and bounds are swapped for the evaluation and restored in
        // finally, even when defaultStyle throws, so other users of listContext see their own
        // values.
        app.layout2.ListContext context = listContext;
        app.core.PathElement pathElement = app.core.PathElement.fromRect(rect);
        app.core.PathElement savedElement = context.getPathElement();
        app.core.Rectangle savedRect = context.getBounds();
        try {
            context.setPathElement(pathElement);
            context.setBounds(rect);
            return geometry.defaultStyle(context);
        } finally {
            context.setPathElement(savedElement);
            context.setBounds(savedRect);
        }
    }

    /**
     * Creates a copy of the text shape with the fill replaced by a solid color.
     */
    private static app.core.TextShape copyWithFill(app.core.TextShape textShape, app.core.Color2 fill) {
        return TextEffectApplier.copyWithColors(textShape, fill, fill);
    }

    /**
     * Creates a copy of the text shape with fill and stroke colors.
     */
    private static app.core.TextShape copyWithColors(app.core.TextShape textShape, app.core.Color2 fill, app.core.Color2 outline) {
        // The copy keeps font, position, text, spacing, outline width, shaping and current
        // transform; only the fill and outline colors change.
        app.core.TextShape copy = new app.core.TextShape(textShape.getFont(), fill, outline, textShape.getPosition(),
                textShape.getText(), textShape.getSpacing(), textShape.getOutlineWidth(), textShape.isShaped());
        copy.setCurrent(textShape.getCurrent());
        return copy;
    }

    /**
     * Creates a new effect applier.
     */
    public static TextEffectApplier create(FontLayout fontLayout, ElementContext4 context,
            ParagraphProperties2 props) {
        StyleCollection2 styles = new StyleCollection2();
        // The paragraph format becomes the text element, with its width divided by 12700 and its
        // geometry resolved.
        ChartProperties textElement = TextEffectApplier.copyNodeScaled(props.getParagraphFormat(), true);
        app.layout2.LayoutBox3 rootNode = TextEffectApplier.resolveElement(props.getFontFormat());
        // Each effect is added only when present and non-empty, using the same checks its prepare
        // method repeats.
        if (props.getBorderFormat() != null && !props.getBorderFormat().isEmpty()) {
            styles.addStyle(TextEffectApplier.prepareShadowEffect(props.getBorderFormat(), fontLayout, true));
        }
        if (props.getShadingFormat() != null && !props.getShadingFormat().isRotationSet()) {
            styles.addStyle(TextEffectApplier.prepareBlurEffect(props.getShadingFormat(), fontLayout, true));
        }
        if (props.getFrameFormat() != null && props.getFrameFormat().hasNonZeroValue()) {
            styles.addStyle(TextEffectApplier.prepareInnerShadow(props.getFrameFormat(), fontLayout, true));
        }
        // The list context gets a new DmlShape with argument 0 and an empty StyleSet rather than
        // the paragraph's own shape.
        DmlShape shape = new DmlShape(0);
        app.layout2.ListContext listContext = new app.layout2.ListContext(shape, context, new StyleSet());
        // A locked paragraph becomes removeEffects, which makes both public apply methods return
        // their input untouched.
        return new TextEffectApplier(fontLayout, textElement, rootNode, styles, props.getListFormat(), context,
                listContext, props.isLocked());
    }

    /**
     * Prepares a copy of the settings for composition, converted to layout units when scaled.
     */
    static app.layout2.PageLayoutSettings prepareInnerShadow(app.layout2.PageLayoutSettings settings, FontLayout font, boolean scaled) {
        // Null or all-zero settings yield null, matching the hasNonZeroValue check in create.
        if (settings == null || !settings.hasNonZeroValue()) {
            return null;
        }
        // With scaled set, height becomes height / 12700 * 0.06 * font size, so 127000 at size 10
        // gives 6; width is divided by 12700 and right grows by height / fullHeight.
        app.layout2.PageLayoutSettings copy = (app.layout2.PageLayoutSettings) settings.getPeer();
        if (!scaled) {
            return copy;
        }
        copy.setScaled(true);
        copy.setHeight(copy.getHeight() / 12700.0 * 0.06 * font.getSize());
        copy.setWidth(copy.getWidth() / 12700.0);
        copy.setRight(copy.getRight() + font.getHeight() / font.getFullHeight());
        return copy;
    }

    /**
     * Prepares a copy of the glow effect for composition.
     */
    static BorderSpec prepareBlurEffect(BorderSpec border, FontLayout font, boolean scaled) {
        // A set rotation yields null, matching the isRotationSet check in create.
        if (border == null || border.isRotationSet()) {
            return null;
        }
        BorderSpec copy = (BorderSpec) border.getPeer();
        copy.setScaled(scaled);
        copy.setOutline(TextEffectApplier.resetTokenState(copy.getOutline()));
        // Rotation becomes rotation / 12700 / 24 * sizeClass^0.7; 304800 at size class 1 gives
        // 1.0.
        float scale = EffectRenderer.pickSizeClass(font.getSize());
        if (scaled) {
            copy.setRotation(copy.getRotation() / 12700.0 / 24.0 * Math.pow(scale, 0.7));
        }
        return copy;
    }

    /**
     * Prepares a shadow geometry for composition.
     */
    static LayoutKey prepareShadowEffect(app.layout2.ShadowEffect shadow, FontLayout font, boolean scaled) {
        if (shadow == null || shadow.isEmpty()) {
            return null;
        }
        // Blur scales with the raw font size but distance with the size class; a blur of 254000 at
        // size 1 gives 254000 / 12700 / 20 = 1.0.
        app.layout2.Color3 pattern = TextEffectApplier.resetTokenState(shadow.getColor());
        final double scaledBlur = shadow.getBlurRadius() / 12700.0 / 20.0 * Math.pow(font.getSize(), 0.7);
        float scale = EffectRenderer.pickSizeClass(font.getSize());
        double scaledDistance = shadow.getDistance() / 12700.0 / 20.0 * Math.pow(scale, 0.7);
        // A curved shadow becomes a ScaledCurveShape with half the scaled blur as upper bound and
        // the distance as lower bound; unscaled values are used as given.
        if (shadow.isCurved()) {
            app.layout2.ScaledCurveShape curve = new app.layout2.ScaledCurveShape();
            curve.setScaled(scaled);
            curve.setCurve(pattern);
            curve.setUpperBound(scaled ? scaledBlur / 2.0 : shadow.getBlurRadius());
            curve.setScale(shadow.getScaleValue());
            curve.setLowerBound(!scaled ? shadow.getDistance() : scaledDistance);
            return curve;
        }
        // A flat shadow's peer carries the refreshed color and either the scaled or the original
        // blur and distance.
        app.layout2.ShadowEffect copy = (app.layout2.ShadowEffect) shadow.getPeer();
        copy.setScaled(scaled);
        copy.setColor(pattern);
        copy.setBlurRadius(!scaled ? shadow.getBlurRadius() : scaledBlur);
        copy.setDistance(!scaled ? shadow.getDistance() : scaledDistance);
        return copy;
    }

    /**
     * Adds faux-bold or faux-italic effects to a glyph path.
     */
    private static void addStrokeGlyphs(app.core.Options result, app.core.PathElement glyph, app.core.TextShape textShape,
            app.core.StrokeStyle stroke, app.core.Template fill, boolean addStroke) {
        // Synthetic italic applies the shape's rotated transform to the glyph.
        if (textShape.getFont().isSyntheticItalic()) {
            glyph.applyTransform(textShape.getRotatedTransform());
        }
        if (textShape.getFont().isSyntheticBold()) {
            // Synthetic bold strokes the glyph with the fill at 0.5% of the font size, 0.1 at size
            // 20; with an outline stroke, a copy widened to twice the summed widths is appended
            // first so it sits behind.
            float width = textShape.getFont().getSize() * 0.005F;
            glyph.setState(new app.core.StrokeStyle(fill, width));
            if (stroke != null) {
                app.core.PathElement copy = glyph.copy();
                copy.setState(new app.core.StrokeStyle(stroke.getBrush(), (stroke.getWidth() + width) * 2.0F));
                if (addStroke && textShape.getCurrent() != null) {
                    copy.applyTransform(textShape.getCurrent());
                }
                result.append(copy);
            }
        }
    }

    /**
     * Moves a glyph path to the given position.
     */
    private static void applyFontScale(app.core.PathElement glyph, float x, float y) {
        // The translate places the glyph's font-origin path at its pen position.
        FloatMatrix matrix = new FloatMatrix();
        matrix.translate(x, y, 1);
        glyph.applyTransform(matrix);
    }

    /**
     * Applies the gradient pass.
     */
    private void applyGradient(app.core.TextShape textShape, app.core.DrawCommand2 commands) {
        // Slot 7 holds the settings for this pass; without them nothing is added.
        app.layout2.PageLayoutSettings settings = (app.layout2.PageLayoutSettings) effects.getStyleAt(7);
        if (settings == null) {
            return;
        }
        // The bounds of the last entry, a plain copy of the text shape, size the layout context
        // passed to the effect.
        app.core.Options options = new app.core.Options();
        options.append(commands);
        options.append(new app.core.TextShape(textShape.getFont(), textShape.getColor(), textShape.getOutlineColor(),
                textShape.getPosition(), textShape.getText(), textShape.getOutlineWidth()));
        app.core.Rectangle bounds = transformer().evaluate(options.get(options.size() - 1));
        app.layout2.LayoutContext3 layoutContext = new app.layout2.LayoutContext3(listStyle, bounds, 1, null, 3, false);
        app.layout2.ReflectionEffect model = new app.layout2.ReflectionEffect(settings, layoutContext);
        // The effect's result is translated by minus twice the font height in y (height 10 gives
        // -20) and inserted at index 0 so it is drawn before all other commands.
        float offset = -textShape.getFont().getHeight() * 2.0F;
        app.core.Options shifted = model.apply(options);
        if (shifted == null) {
            return;
        }
        // An identity transform is created when none exists so the translation has a target.
        if (shifted.getCurrent() == null) {
            shifted.setCurrent(new FloatMatrix());
        }
        shifted.getCurrent().translate(0.0F, offset, 1);
        commands.insert(0, shifted);
    }

    // -- Fields --
    private FontLayout pageContext;
    /**
     * Copy of the paragraph's text element, width scaled, used for the outline layer.
     */
    private ChartProperties isLine;
    /**
     * Resolved font geometry used as the text fill.
     */
    private app.layout2.LayoutBox3 logger;
    /**
     * Prepared effects, read by slot number in the apply passes.
     */
    private app.layout2.StyleCollection2 effects;
    /**
     * Context supplying the effect renderer, column source, settings and error listener.
     */
    private app.layout2.ElementContext4 listStyle;
    /**
     * Shared context whose path and bounds are swapped during fill evaluation.
     */
    private app.layout2.ListContext listContext;
    /**
     * List format checked for a custom border before effects are applied.
     */
    private StyleSnapshot solidFill;
    /**
     * Set from the paragraph's locked flag; skips all effect processing.
     */
    private boolean removeEffects;

    // -- Public methods --

    /**
     * Whether the font geometry is of the solid type.
     */
    public final boolean isSolidNode() {
        // Type 1 is treated as the solid kind of geometry.
        app.layout2.LayoutBox3 node = logger;
        return node != null && node.getType() == 1;
    }

    /**
     * Whether the text fill or the outline's fill is laid over the line (any fill but a solid one),
     * so the caller passes the line's offsets to applyEffectsWithOffset.
     */
    public final boolean usesLineOffsets() {
        // True when either the font fill or the outline layer's fill is present and not solid.
        return isLineFitted(logger) || (isLine != null && isLineFitted(isLine.getGeometry()));
    }

    private static boolean isLineFitted(app.layout2.LayoutBox3 fill) {
        // Type 1 is the solid kind, as in isSolidNode.
        return fill != null && fill.getType() != 1;
    }

    /**
     * Gets the y component of the effect shadow offset normalized to the font height.
     */
    public final double getShadowOffsetY() {
        // Measured lazily on first request, which renders the sample shape through
        // applyAllEffects.
        if (Double.isNaN(shadowOffsetY)) {
            computeShadowOffsets();
        }
        return shadowOffsetY;
    }

    /**
     * Gets the x component of the effect shadow offset normalized to the font height.
     */
    public final double getShadowOffsetX() {
        if (Double.isNaN(shadowOffsetX)) {
            computeShadowOffsets();
        }
        return shadowOffsetX;
    }

    /**
     * Applies all effects to a single glyph path.
     */
    public final app.core.Document buildEffectsForGlyph(app.core.PathElement glyph) {
        // With effects removed the input glyph is returned itself, not a copy.
        if (removeEffects) {
            return glyph;
        }
        // The copy's path is built by CurveBuilder from the glyph's path and state, and the
        // glyph's stroke brush becomes the copy's clip.
        app.core.PathElement copy = new app.core.PathElement(CurveBuilder.apply(glyph.getPath(), glyph.getState()));
        if (glyph.getState() != null && glyph.getState().getBrush() != null) {
            copy.setClip(glyph.getState().getBrush());
        }
        // A non-terminal font fill over the glyph bounds replaces the clip, and an outline layer
        // with a non-terminal brush replaces the state.
        app.core.Template transform = computeGlyphTransform(copy, logger, 12700);
        app.core.StrokeStyle layer = createTransformedLayer(copy);
        if (transform != null && !transform.isTerminal()) {
            copy.setClip(transform);
        }
        if (layer != null && layer.getBrush() != null && !layer.getBrush().isTerminal()) {
            copy.setState(layer);
        }
        app.core.DrawCommand2 commands = new app.core.Options();
        commands.append(copy);
        // EffectChainBuilder runs the prepared effects over the single-glyph command list; its
        // result is cast to Options.
        return (app.core.Options) EffectChainBuilder.apply(effects, commands, listStyle);
    }

    /**
     * Applies all text effects to the specified text shape.
     */
    public final app.core.Document applyAllEffects(app.core.TextShape textShape) {
        // NaN offsets select the defaults in computeOffsetTransform: no x shift and the text
        // spacing as width.
        return applyEffectsWithOffset(textShape, Float.NaN, Float.NaN);
    }

    /**
     * Applies a collection of visual effects to the specified text shape.
     */
    public final app.core.Document applyEffectsWithOffset(app.core.TextShape textShape, float offsetX, float offsetY) {
        // Skipped text shapes are returned unchanged, so the result may be the input itself.
        if (!shouldApplyEffects(textShape)) {
            return textShape;
        }
        app.core.Template offsetTransform = computeOffsetTransform(textShape, logger, offsetX, offsetY);
        app.core.StrokeStyle layer = createOffsetLayer(textShape, offsetX, offsetY);
        // A terminal fill with no outline makes the text transparent and returns it without any
        // effects.
        if (offsetTransform != null && offsetTransform.isTerminal() && layer == null) {
            textShape.setColor(app.core.Color2.TRANSPARENT);
            return textShape;
        }
        // Resolving the fill may write a solid color onto textShape; a missing fill is then
        // replaced by a solid operator of the text color.
        app.core.Color2 fill = TextEffectApplier.resolveFillColor(textShape, offsetTransform);
        if (offsetTransform == null) {
            offsetTransform = new app.core.ColorOperator(textShape.getColor());
        }
        // Glyph paths are needed when the fill is not solid, when an outline layer exists or when
        // slot 1 holds an inner shadow.
        boolean hasGradient = offsetTransform.getValue() != 0 || layer != null
                || effects.getStyleAt(1) != null;
        app.core.TextShape shape;
        // The original shape is kept when glyph paths will be drawn or the fill matches; otherwise
        // a copy with the fill color and a transparent outline is used.
        if (hasGradient || Color2.sameColor(fill, textShape.getColor())) {
            shape = textShape;
        } else {
            shape = TextEffectApplier.copyWithColors(textShape, fill, app.core.Color2.TRANSPARENT);
        }
        // Without glyph paths or prepared effects the shape is returned directly, not wrapped in a
        // group.
        if (!hasGradient && effects.getCount() == 0) {
            return shape;
        }
        app.core.DrawCommand2 result = new app.core.OpacityGroup(131072);
        // Draw order is glow, outer shadow, gradient glyphs, then inner shadow and finally the
        // text shape on top; the slot 7 pass is inserted at the front.
        applyGlow(textShape, result);
        applyOuterShadow(textShape, result);
        if (hasGradient) {
            getLogger();
            app.core.DrawCommand2 gradient = TextEffectApplier.layoutGlyphs(textShape, layer, offsetTransform, true);
            if (gradient.size() > 0) {
                result.append(gradient);
                // After successful glyph layout the text is redrawn transparent so only the glyph
                // paths show the fill; if no glyphs come back the message is logged and the shape
                // stays as it was.
                shape = TextEffectApplier.copyWithFill(textShape, app.core.Color2.TRANSPARENT);
            } else {
                getLogger().onMessage(1, 12, "Gradient effects applied to CFF font text are not supported.");
            }
        }
        applyGradient(shape, result);
        applyInnerShadow(textShape, result);
        result.append(shape);
        return result;
    }
}
