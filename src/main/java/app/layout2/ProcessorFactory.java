package app.layout2;

/**
 * Creates the processors used by the layout, sharing one configuration of
 * scale, flags, color and strictness.
 */
final class ProcessorFactory {
    /**
     * These settings are fixed after construction and passed to every processor created.
     */
    private int scale = 0;
    private int flags = 0;
    private boolean strict = false;
    /**
     * Volatile lets getInstance read the instance outside the lock once it is set.
     */
    private static volatile ProcessorFactory instance;
    private app.core.Color2 colorSpace;
    private static Object lock = new Object();

    ProcessorFactory(int scale) {
        // Defaults are no flags, black color and non-strict.
        this(scale, 0, app.core.Color2.BLACK, false);
    }

    /**
     * Creates the measurer for the configured scale, flags and strictness.
     */
    private app.layout2.TagParser createMeasurer() {
        return new app.layout2.TagParser(scale, flags, strict);
    }

    ProcessorFactory(int scale, int flags, app.core.Color2 colorSpace, boolean strict) {
        this.scale = scale;
        this.flags = flags;
        this.colorSpace = colorSpace;
        this.strict = strict;
    }

    /**
     * Creates the border color resolver for the configured strictness.
     */
    private app.layout2.BorderColorResolver createSpacer() {
        return new app.layout2.BorderColorResolver(strict);
    }

    /**
     * Creates the box metrics builder; flag bit 2 turns auto-fit off.
     */
    private app.layout2.BoxMetricsBuilder createWrapper() {
        // Example: flags 3 has the 2 bit set, so auto-fit is off; flags 1 keeps it on.
        boolean autoFitText = (flags & 2) == 0;
        return new app.layout2.BoxMetricsBuilder(scale, autoFitText, strict);
    }

    private app.layout2.CssTableAdjuster createPatcher() {
        return new app.layout2.CssTableAdjuster(flags);
    }

    /**
     * Gets (lazily creating) the shared factory instance.
     */
    static app.layout2.ProcessorFactory getInstance() {
        // The second check inside the lock stops two threads from each creating an instance.
        if (instance == null) {
            synchronized (lock) {
                if (instance == null) {
                    // The shared instance uses scale 0 with the default settings.
                    instance = new app.layout2.ProcessorFactory(0);
                }
            }
        }
        return instance;
    }

    /**
     * Creates a style stack writer for the given nodes.
     */
    final app.layout2.StyleStackWriter createRunLayout(java.util.Collection<app.layout2.PathSet> nodes) {
        // Each call builds a new measurer, patcher and spacer.
        return new app.layout2.StyleStackWriter(nodes, createMeasurer(), new app.layout2.PriorityTable(),
                new app.layout2.StyleInheritance(), createPatcher(), createSpacer(), scale,
                colorSpace);
    }

    /**
     * Creates the HTML flow builder from the given rule sets, selector rules and writer.
     */
    final app.layout2.HtmlFlowBuilder createParagraphLayout(java.util.ArrayList<app.layout2.PathSet> nodes, java.util.ArrayList<app.layout2.PageRule> rules,
            String first, String second, app.layout2.StyleStackWriter writer, boolean firstOption, boolean secondOption) {
        // Each call makes a new BlockDisplay bound to this factory.
        return new app.layout2.HtmlFlowBuilder(nodes, rules, first, second, writer, new app.layout2.BlockDisplay(this),
                new app.layout2.RevisionTracker(), writer.getStyleSource(), createSpacer(),
                createWrapper(), firstOption, secondOption);
    }

    /**
     * Creates a style sheet collector for the given name and resource loader.
     */
    final app.layout2.StyleSheetCollector createFontTable(String name, app.layout2.ResourceLoader3 loader) {
        return new app.layout2.StyleSheetCollector(name, loader, scale);
    }

    /**
     * Creates a block display bound to this factory.
     */
    final app.layout2.BlockDisplay createRenderer() {
        return new app.layout2.BlockDisplay(this);
    }
}
