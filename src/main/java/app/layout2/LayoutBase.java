/*
 * Builds per-index styling from a ScaleEntry: an index picks colours and transforms from the text
 * and box entries by cycling through their arrays, and results are made through one shared
 * ListContext. setOptions must come before any method that reads options. The helper, style
 * pipeline, ListContext and font are each created on first use and kept, so a later setOptions
 * does not rebuild them. Callers set the context's colour transform just before each use, and
 * applyFormat clears it on both exits.
 */
package app.layout2;

import app.core.Template;
import app.core.MathUtil;
import app.core.StrokeStyle;
import app.core.TransformAccumulator;

abstract class LayoutBase implements FormatterProvider {
    private TransformAccumulator helper;

    private ScaleEntry options;
    private StyleSet pipelineCache;
    private RenderContext context;
    private ResourceSnapshot font;

    private ListContext painter;

    protected LayoutBase(RenderContext renderContext) {
        context = renderContext;
    }

    private Color3 glyphForIndex(int index) {
        // Index 7 over three colour indices uses entry 1, so colours repeat with the index; an
        // empty array throws ArithmeticException.
        int colorIndex = index % options.getBoxEntry().getColorIndices().length;
        int formatIndex = options.getBoxEntry().getColorIndices()[colorIndex];
        return context.getSourceHandle().getColumnSource().getFormat(formatIndex);
    }

    private ChartProperties createRun(int index) {
        // Without a text entry there is nothing to inherit; otherwise the row style for its style
        // id gets the text width when positive and the indexed glyph as fill.
        if (options.getTextEntry() == null) {
            return null;
        }
        ChartProperties props = context.getSourceHandle().getColumnSource().getRowStyle(options.getTextEntry().getStyleId());
        if (options.getTextEntry().getWidth() > 0) {
            props.storeWidth(options.getTextEntry().getWidth());
        }

        var glyph = getGlyphAt(index);
        props.setFill(glyph);

        return props;
    }

    private TransformAccumulator getHelper() {
        if (helper == null) {
            helper = new TransformAccumulator();
        }
        return helper;
    }

    private StyleSet buildPipeline() {
        var styleSet = new StyleSet();

        // Each present entry adds one style layer keyed by its style id; an absent entry leaves
        // that layer unset.
        if (options.getTextEntry() != null) {
            styleSet.setText(new ListLevelStyle());
            styleSet.getText().setLevel(options.getTextEntry().getStyleId());
        }

        if (options.getBoxEntry() != null) {
            styleSet.setLine(new NumberingLevel());
            styleSet.getLine().setLevel(options.getBoxEntry().getStyleId());
        }

        if (options.getFontEntry() != null) {
            styleSet.setFill(new ChildWalker());
            styleSet.getFill().setPosition(options.getFontEntry().getStyleId());
        }
        return styleSet;
    }

    private StyleSet getPipeline() {
        if (pipelineCache == null) {
            pipelineCache = buildPipeline();
        }
        return pipelineCache;
    }

    final RenderContext getContext() {
        return context;
    }

    protected final boolean isPrimaryMode() {
        return context.getOwner().isBold();
    }

    ColorTransform boxTransformAt(int index) {
        int transformIndex = index % options.getBoxEntry().getTransforms().length;
        return options.getBoxEntry().getTransforms()[transformIndex];
    }

    @Override
    public final LayoutBox3 getFormatter() {
        return null;
    }

    ColorTransform textTransformAt(int index) {
        if (options.getTextEntry().getTransforms() == null) {
            return null;
        }
        int transformIndex = index % options.getTextEntry().getTransforms().length;
        return options.getTextEntry().getTransforms()[transformIndex];
    }

    final Color3 getGlyphAt(int index) {
        if (options.getTextEntry().getColorIndices() == null) {
            return null;
        }
        int colorIndex = index % options.getTextEntry().getColorIndices().length;
        int formatIndex = options.getTextEntry().getColorIndices()[colorIndex];
        return context.getSourceHandle().getColumnSource().getFormat(formatIndex);
    }

    final StrokeStyle createStrokeStyle(int index) {
        if (options.getTextEntry() == null) {
            return null;
        }
        ChartProperties props = createRun(index);
        if (props == null) {
            return null;
        }
        getListContext().setColorTransform(textTransformAt(index));
        return props.createLayout(getListContext(), false);
    }

    final Template createBox(int index, app.core.Document drawing) {
        if (options.getBoxEntry() == null) {
            return null;
        }
        LayoutBox3 layoutBox = context.getSourceHandle().getColumnSource().getHeader(options.getBoxEntry().getStyleId());
        layoutBox.onBorderApplied(glyphForIndex(index));
        // The bounds come from the drawing first, then the per-index box transform is layered on
        // the same shared context.
        getListContext().setBounds(getHelper().measureBounds(drawing));
        getListContext().setColorTransform(boxTransformAt(index));
        return layoutBox.defaultStyle(getListContext());
    }

    final ColorTransform selectSpacing(int index, ColorTransform[] transforms) {
        // With at least as many transforms as levels, transforms are just cycled and no tint or
        // shade is added.
        if (transforms != null && transforms.length >= context.getMaxLevel()) {
            return transforms[index % transforms.length];
        }

        DashedStrokeStyle modifier = null;
        ColorTransform textTransform = null;

        if (transforms != null) {
            textTransform = transforms[index % transforms.length];
        }

        int levels = context.getMaxLevel();

        int step = index;
        // With fewer transforms than levels, levels are shared among transforms: maxLevel 5 and 2
        // transforms give (5 + 1) / 2 = 3 levels and a step of index / 2.
        if (transforms != null && transforms.length < levels) {
            levels++;
            levels /= transforms.length;
            step /= transforms.length;
        }

        // The two extra levels keep positions inside ±70: with maxLevel 3 and no transforms levels
        // becomes 5, so index 0 gives -42 and a shade of 58, and index 2 gives 14 and a tint of
        // 86.
        levels += 2;

        // Spread the steps evenly between -70 and +70.
        double position = (step + 1) / (double)levels * 140.0 + -70.0;

        if (position > 0.0) {
            modifier = PresetTables.toTintFraction(Math.abs(100.0 - position));
        }
        if (position < 0.0) {
            modifier = PresetTables.toShadeFraction(Math.abs(position + 100.0));
        }

        // A picked transform and a tint or shade are chained; otherwise only the modifier is
        // returned, which is null when position is exactly 0.
        if (textTransform != null && modifier != null) {
            var modifierChain = new ModifierChain();
            modifierChain.addModifier(textTransform);
            modifierChain.addModifier(modifier);
            return modifierChain;
        }

        return modifier;
    }

    final void applyFormat(ChartProperties props, int index) {
        ChartProperties inherited = createRun(index);
        // When props lacks entry 9, the inherited geometry is copied and, if the indexed text
        // transform exists, the fill is rebuilt from that geometry under it.
        if (!props.hasEntry(9) && inherited != null) {
            props.setGeometry(inherited.getGeometry());
            getListContext().setColorTransform(textTransformAt(index));
            if (getListContext().getColorTransform() != null) {
                props.setFill(Color3.fromColor(props.getGeometry().buildShape(getListContext())));
            }
        }

        // The inherited width is copied only when props has none of its own; either way the shared
        // transform is cleared before returning.
        if (inherited == null || !MathUtil.isUnset(props.getWidth())) {
            getListContext().setColorTransform(null);
            return;
        }

        props.storeWidth(inherited.getWidth());
        getListContext().setColorTransform(null);
    }

    final void setOptions(ScaleEntry newOptions) {
        options = newOptions;
    }

    protected final boolean isSecondaryMode() {
        return context.getOwner().isSelected();
    }

    final ScaleEntry getOptions() {
        return options;
    }

    final ListContext getListContext() {
        if (painter == null) {
            // The pipeline is built from the options current at the first call and stays with the
            // context; both scales start at 1.0.
            this.painter = new ListContext(this, context.getSourceHandle(), getPipeline());
            painter.setScaleX(1.0);
            painter.setScaleY(1.0);
        }
        return painter;
    }

    final ResourceSnapshot getFont() {
        // Loaded only when a font entry exists; without one null is returned and the lookup
        // repeats on later calls.
        if (font == null && options.getFontEntry() != null) {
            font = context.getSourceHandle().getColumnSource().getCellStyle(options.getFontEntry().getStyleId());
        }
        return font;
    }
}
