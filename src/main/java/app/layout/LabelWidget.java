/*
 * Measures and draws a single text label held in a LabelGraphic, choosing among a plain-text path,
 * a CJK layout path and rich-text runs. measureBounds lays the text out against the available
 * size, stores the unrotated result in lastSize and returns the bounding box of that size turned
 * by the label angle. applyLayout later draws into the builder's canvas; for a rotated horizontal
 * label it reuses lastSize as a rectangle centered on the label bounds, so measureBounds is
 * expected to run first. Both methods upper-case text for all-caps or small-caps styles and choose
 * their branch with largely the same tests, so the measured string is the one drawn.
 */
package app.layout;

import app.font.cff.FontRegistry;

class LabelWidget extends BaseWidget {
    /**
     * The wrapped graphic; getGraphic and getLabel both return it, and its builder supplies the
     * canvas, options and printing flag used throughout.
     */
    private LabelGraphic label;
    /**
     * Unrotated size from the last measureBounds call that went through the CJK, plain or rich
     * layout branch; the two vertical branches return early and leave it unchanged.
     */
    IntSize lastSize = IntSize.empty();

    /**
     * Zeroes the text box margin and the outline width so neither adds to the area the text is
     * measured and drawn in; items starts as an empty collection that resetLabelState later
     * clears.
     */
    LabelWidget(PageView builder, Object source, int index, int style) {
        this.label = new LabelGraphic(builder, source, index, style);
        this.label.getTextBox().setMargin(0);
        this.label.getOutline().getStyleProps().setWidth(0);
        this.items = new ItemCollection2();
    }

    // Widens large measured widths when the builder is printing
    private int padRadius(int width) {
        // Integer division keeps the steps coarse: a width of 350 gives 6 + 150 / 50 = 9, so 359
        // is returned, and 399 also adds only 9.
        int padding = width < 200 ? 4 + width / 100 : 6 + (width - 200) / 50;
        return width + padding;
    }

    /**
     * Only the CJK, plain and rich-layout branches rotate their result; the two vertical branches
     * return the renderer's size as is.
     */
    IntSize measureBounds(Size available) {
        int textMode = 0;
        IntSize size = IntSize.empty();
        // The label angle is in degrees; the cosine and sine of this value turn the measured box
        // in the branches below.
        double radians = this.angle * Math.PI / 180.0D;
        PageView builder = this.getLabel().getBuilder();
        if (!this.hasRichText()) {
            String text = this.getText();
            // Upper-casing here mirrors applyLayout, so the string measured is the one that gets
            // drawn.
            if (this.getLabel().getTextStyle().isAllCaps() || this.getLabel().getTextStyle().isSmallCaps()) {
                text = text.toUpperCase();
            }

            DateEvaluator evaluator = ObjectLookup.castOrNull(this.getGraphic().getExtensions(), DateEvaluator.class);
            if (this.isVertical() || this.isStacked()) {
                // Mode 255 is passed to the renderer for vertical or stacked text; every other
                // label uses 0.
                textMode = 255;
            }

            // A vertical or stacked label whose vertical mode is 0 skips this branch and is
            // measured by one of the two below.
            if ((this.isVertical() || this.isStacked()) && this.getVerticalMode() != 0) {
                return TextRenderer.measureText(builder.getTarget(), text, textMode, this.label.getFont(), available, this.getHorizontalAlign(), this.getVerticalAlign(), this.getVerticalMode(), this.label.getBuilder().isPrinting());
            } else if (evaluator != null && TextLayout.containsCjk(text) && FontRegistry.getInstance().canRender(evaluator.getFontName(), this.label.getFont().getName(), text)) {
                RenderState format = new RenderState();
                format.setLeft(TextRenderer.toAlignment(this.getHorizontalAlign()));
                format.setTop(TextRenderer.toAlignment(this.getVerticalAlign()));
                ItemCollection2 runs = new ItemCollection2();
                // The whole plain string becomes one run carrying the label's font, color and
                // style.
                runs.addItem(text, this.label.getFont(), this.label.getTextColor(), this.label.getTextStyle(), 2);
                Rect3 layoutArea = new Rect3(0.0F, 0.0F, available.getWidth(), available.getHeight());
                TextLayout textLayout = new TextLayout(layoutArea, format, runs, this.getLabel().getFont(), this.getLayoutOptions());
                textLayout.wrapHandler = evaluator;
                textLayout.listener = builder.getOptions().getClipRegion();
                Rect3 measured = textLayout.layout(builder.getTarget(), builder.isPrinting());
                // Adding 0.5 before the int cast rounds non-negative sizes to the nearest whole
                // number: 12.4 becomes 12 and 12.6 becomes 13.
                size = new IntSize((int) (measured.getWidth() + 0.5), (int) (measured.getHeight() + 0.5));
                this.lastSize = size;
                // Bounding box of the size rotated by the label angle
                int rotatedWidth = (int) (size.getWidth() * Math.abs(Math.cos(radians)) + size.getHeight() * Math.abs(Math.sin(radians)) + 0.5D);
                int rotatedHeight = (int) (size.getWidth() * Math.abs(Math.sin(radians)) + size.getHeight() * Math.abs(Math.cos(radians)) + 0.5D);
                return new IntSize(rotatedWidth, rotatedHeight);
            } else {
                Size area = available;
                // At a rotation of plus or minus 90 the available width and height are swapped
                // before measuring.
                if (Math.abs(this.getRotation()) == 90) {
                    area = new Size(available.getHeight(), available.getWidth());
                }

                // The mode is fixed at 0 here, including for vertical or stacked labels that
                // arrive with vertical mode 0.
                IntSize measured = TextRenderer.measureText(builder.getTarget(), text, 0, this.label.getFont(), area, this.getHorizontalAlign(), this.getVerticalAlign(), this.getVerticalMode(), builder.isPrinting());
                // Two extra units of height are added before the size is recorded or rotated.
                measured.setHeight(measured.getHeight() + 2);
                // Padding applies only while printing and only above 300 wide, so from this call
                // padRadius always uses its second formula.
                if (builder.isPrinting() && measured.getWidth() > 300) {
                    measured.setWidth(this.padRadius(measured.getWidth()));
                }

                this.lastSize = measured;
                // Example: a 100 by 20 box at 45 degrees gives 100 * 0.707 + 20 * 0.707 + 0.5,
                // truncated to 85, for both sides; at 90 degrees it becomes 20 by 100.
                int rotatedWidth = (int) (measured.getWidth() * Math.abs(Math.cos(radians)) + measured.getHeight() * Math.abs(Math.sin(radians)) + 0.5D);
                int rotatedHeight = (int) (measured.getWidth() * Math.abs(Math.sin(radians)) + measured.getHeight() * Math.abs(Math.cos(radians)) + 0.5D);
                return new IntSize(rotatedWidth, rotatedHeight);
            }
        } else if ((this.isVertical() || this.isStacked()) && this.getVerticalMode() != 0) {
            Size area = available;
            if (Math.abs(this.getRotation()) == 90) {
                area = new Size(available.getHeight(), available.getWidth());
            }

            return TextRenderer.measureText(builder.getTarget(), this.plainText, 255, this.label.getFont(), area, this.getHorizontalAlign(), this.getVerticalAlign(), this.getVerticalMode(), builder.isPrinting());
        } else {
            // Other rich text goes through TextLayout with the label's own runs instead of a
            // single run built from the string.
            RenderState format = new RenderState();
            format.setLeft(TextRenderer.toAlignment(this.getHorizontalAlign()));
            format.setTop(TextRenderer.toAlignment(this.getVerticalAlign()));
            Rect3 layoutArea = new Rect3(0.0F, 0.0F, available.getWidth(), available.getHeight());
            TextLayout textLayout = new TextLayout(layoutArea, format, this.getRuns(), this.getLabel().getFont(), this.getLayoutOptions());
            textLayout.wrapHandler = ObjectLookup.castOrNull(this.getGraphic().getExtensions(), DateEvaluator.class);
            textLayout.listener = builder.getOptions().getClipRegion();
            Rect3 measured = textLayout.layout(builder.getTarget(), builder.isPrinting());
            size = new IntSize((int) (measured.getWidth() + 0.5D), (int) (measured.getHeight() + 0.5D));
            this.lastSize = size;
            int rotatedWidth = (int) (size.getWidth() * Math.abs(Math.cos(radians)) + size.getHeight() * Math.abs(Math.sin(radians)) + 0.5D);
            int rotatedHeight = (int) (size.getWidth() * Math.abs(Math.sin(radians)) + size.getHeight() * Math.abs(Math.cos(radians)) + 0.5D);
            return new IntSize(rotatedWidth, rotatedHeight);
        }
    }

    @Override
    protected void finalize() {
        // Calls dispose with false when the garbage collector finalizes the widget.
        this.dispose(false);
    }

    @Override
    public Graphic getGraphic() {
        return this.label;
    }

    LabelGraphic getLabel() {
        return this.label;
    }

    /**
     * Hidden widgets keep their state; only visible ones invalidate the label and reset items.
     */
    void resetLabelState() {
        if (this.isVisible()) {
            this.getLabel().invalidate();
            this.items.reset();
        }
    }

    /**
     * Draws the label into the builder's canvas; nothing is drawn when hidden, or when the label
     * sits in a ContainerGraphic while the builder is suspended.
     */
    void applyLayout() {
        if (this.isVisible()) {
            if (!(this.label.getParent() instanceof ContainerGraphic) || !this.label.getBuilder().isSuspended()) {
                Canvas2 target = this.label.getBuilder().getTarget();
                // The saved state is restored at the end so the hint change, translation and
                // rotation below do not carry over to later drawing.
                GraphicsState savedState = target.saveState();
                // Switches the rendering hint to 4 only for antialiased builders with a smooth
                // text box, and only when it is not already 4.
                if (this.label.getBuilder().isTextAntialiased() && this.label.getTextBox().isSmooth() && target.getTextRenderingHint() != 4) {
                    target.setTextRenderingHint(4, false);
                }

                // computeBounds runs before the copy so the rectangle reflects the current layout.
                this.label.computeBounds();
                Rect3 bounds = new Rect3(this.label.bounds.getX(), this.label.bounds.getY(), this.label.bounds.getWidth(), this.label.bounds.getHeight());
                // Rotated horizontal labels move the canvas origin to the bounds center, turn it
                // by the negated rotation and draw in a lastSize rectangle centered there; e.g.
                // bounds (10, 20, 100, 40) give center (60, 40), and a lastSize of 80 by 30 gives
                // (-40, -15, 80, 30).
                if (this.getRotation() != 0 && !this.isVertical() && !this.isStacked()) {
                    int centerX = this.label.bounds.getX() + this.label.bounds.getWidth() / 2;
                    int centerY = this.label.bounds.getY() + this.label.bounds.getHeight() / 2;
                    bounds = new Rect3(-this.lastSize.getWidth() / 2, -this.lastSize.getHeight() / 2, this.lastSize.getWidth(), this.lastSize.getHeight());
                    target.translate(centerX, centerY);
                    target.rotate(-this.getRotation());
                }

                // Text box and background share the same rectangle, including the centered one
                // used for rotation.
                this.label.getTextBox().setBounds(bounds);
                this.label.getBackground().setBounds(bounds);
                if (!this.hasRichText()) {
                    String text = this.getText();
                    if (this.getLabel().getTextStyle().isAllCaps() || this.getLabel().getTextStyle().isSmallCaps()) {
                        text = text.toUpperCase();
                    }

                    TextLayout textLayout;
                    DateEvaluator evaluator = ObjectLookup.castOrNull(this.label.getExtensions(), DateEvaluator.class);
                    int textMode = 0;
                    if (this.isVertical() || this.isStacked()) {
                        textMode = 255;
                    }

                    // Unlike measureBounds, vertical or stacked plain text is drawn here with mode
                    // 255 whatever its vertical mode.
                    if (this.isVertical() || this.isStacked()) {
                        TextRenderer.drawText(target, bounds, text, textMode, this.label.getFont(), this.label.getTextColor(), this.getHorizontalAlign(), this.getVerticalAlign(), this.getVerticalMode(), this.getDrawFlags());
                    } else if (evaluator != null && TextLayout.containsCjk(text) && FontRegistry.getInstance().canRender(evaluator.getFontName(), this.label.getFont().getName(), text)) {
                        RenderState format = new RenderState();
                        format.setLeft(TextRenderer.toAlignment(this.getHorizontalAlign()));
                        format.setTop(TextRenderer.toAlignment(this.getVerticalAlign()));
                        ItemCollection2 runs = new ItemCollection2();
                        runs.addItem(text, this.label.getFont(), this.label.getTextColor(), this.label.getTextStyle(), 2);
                        textLayout = new TextLayout(bounds, format, runs, this.getLabel().getFont(), this.getLayoutOptions());
                        textLayout.wrapHandler = evaluator;
                        textLayout.listener = this.label.getBuilder().getOptions().getClipRegion();
                        textLayout.render(target, this.label.getBuilder().isPrinting());
                    } else {
                        // Non-CJK horizontal text reaches here with textMode still 0.
                        TextRenderer.drawText(target, bounds, text, textMode, this.label.getFont(), this.label.getTextColor(), this.getHorizontalAlign(), this.getVerticalAlign(), this.getVerticalMode(), this.getDrawFlags());
                    }
                } else if ((this.isVertical() || this.isStacked()) && this.getVerticalMode() != 0) {
                    // Rich text in vertical or stacked mode with a nonzero vertical mode is drawn
                    // from getText with mode 255.
                    TextRenderer.drawText(target, bounds, this.getText(), 255, this.label.getFont(), this.label.getTextColor(), this.getHorizontalAlign(), this.getVerticalAlign(), this.getVerticalMode(), this.getDrawFlags());
                } else {
                    RenderState format = new RenderState();
                    format.setLeft(TextRenderer.toAlignment(this.getHorizontalAlign()));
                    format.setTop(TextRenderer.toAlignment(this.getVerticalAlign()));
                    // Rich text renders its runs into the same bounds given to the background.
                    TextLayout textLayout = new TextLayout(bounds, format, this.getRuns(), this.getLabel().getFont(), this.getLayoutOptions());
                    DateEvaluator evaluator = ObjectLookup.castOrNull(this.label.getExtensions(), DateEvaluator.class);
                    textLayout.wrapHandler = evaluator;
                    textLayout.listener = this.label.getBuilder().getOptions().getClipRegion();
                    textLayout.render(target, this.label.getBuilder().isPrinting());
                }

                target.restoreState(savedState);
            }
        }
    }
}
