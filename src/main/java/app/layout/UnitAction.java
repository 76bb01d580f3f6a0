/*
 * A BaseCell that is either standalone in a ChartModel or owned by a Row, with enabled and
 * auto-repeat flags. Before output, prepareOutput chooses the text run. If every token shares one
 * run, that run is used. Otherwise the static applyPlacement builds a run from the style sheet's
 * default run, sized and coloured by the context kind, and the cell's local run is applied over
 * it. A static frozen flag makes the content queries report nothing.
 */
package app.layout;

import app.core.Color2;


public class UnitAction extends BaseCell {
    int baseWidth;
    int baseHeight;
    private boolean enabled;
    private boolean autoRepeat;
    boolean autoRepeatSet;
    Row owner;

    /**
     * Standalone cell of kind 3. Its owner stays null, so prepareOutput passes true to
     * applyPlacement.
     */
    UnitAction(ChartModel context) {
        super(context);
        this.baseWidth = 1;
        this.baseHeight = 2;
        this.autoRepeat = false;
        this.autoRepeatSet = false;
        this.enabled = true;
        this.setKind(3);
    }

    /**
     * Row-owned cell of kind 4, taking its context from the row. The non-null owner makes
     * prepareOutput pass false to applyPlacement.
     */
    UnitAction(Row owner) {
        super(owner.getContext());
        this.baseWidth = 1;
        this.baseHeight = 2;
        this.autoRepeat = false;
        this.autoRepeatSet = false;
        this.enabled = true;
        this.owner = owner;
        this.setKind(4);
    }

    // Fills the text run from the context's default run and applies size and colour by the context's kind.
    static void applyPlacement(final ChartModel context3, final TextRun textRun, final boolean b) {
        textRun.apply(context3.getStyleSheet().getDefaultRun(), null);
        textRun.reset();
        // True for standalone cells. A font size in the default run is scaled by 1.2, so 10.0
        // becomes 12.0. Without one, every kind gets 18.0, and kinds 41 to 48 also get the default
        // colour unless the default run has property 3.
        if (b) {
            if (!context3.getStyleSheet().getDefaultRun().hasProperty(4)) {
                textRun.setInherited(true);
            }
            if (context3.getStyleSheet().getDefaultRun().hasProperty(1)) {
                textRun.setFontSize(context3.getStyleSheet().getDefaultRun().getFontSize() * 1.2);
            }
            else {
                switch (context3.getKind()) {
                    // Kinds -1 and 2 fall through into default, so they get 18.0 like any unlisted
                    // kind.
                    case -1:
                    case 2: {}
                    default: {
                        textRun.setFontSize(18.0);
                        break;
                    }
                    case 41:
                    case 42:
                    case 43:
                    case 44:
                    case 45:
                    case 46:
                    case 47:
                    case 48: {
                        textRun.setFontSize(18.0);
                        if (!context3.getStyleSheet().getDefaultRun().hasProperty(3)) {
                            textRun.setColor(new ColorSpec(true, 2, Color2.getInstance().getDefaultColor()));
                            break;
                        }
                        break;
                    }
                }
            }
        }
        else {
            // For row-owned cells the default size is copied unscaled, so 10.0 stays 10.0. Kinds
            // 41 to 48 get the default colour whatever the default run holds.
            if (!context3.getStyleSheet().getDefaultRun().hasProperty(4)) {
                textRun.setInherited(true);
            }
            if (context3.getStyleSheet().getDefaultRun().hasProperty(1)) {
                textRun.setFontSize(context3.getStyleSheet().getDefaultRun().getFontSize());
            }
            switch (context3.getKind()) {
                case 41:
                case 42:
                case 43:
                case 44:
                case 45:
                case 46:
                case 47:
                case 48: {
                    textRun.setColor(new ColorSpec(true, 2, Color2.getInstance().getDefaultColor()));
                    break;
                }
            }
        }
    }

    /**
     * Sets the first layer and marks it active and visible, unshares the cell and flags it
     * customized. setupSecondLayer does the same for the second layer.
     */
    @Override
    public void setupFirstLayer(final int n) {
        this.setFirstLayer(n);
        this.setFirstLayerActive(true);
        this.setShared(false);
        this.setFirstLayerHidden(false);
        this.setCustomized(true);
    }

    void setEnabled(final boolean enabled) {
        this.enabled = enabled;
    }

    @Override
    public void setupSecondLayer(final int n) {
        this.setSecondLayer(n);
        this.setSecondLayerActive(true);
        this.setShared(false);
        this.setSecondLayerHidden(false);
        this.setCustomized(true);
    }

    /**
     * The set flag lets an explicit false be told apart from the constructor default.
     */
    public void setAutoRepeat(final boolean autoRepeat) {
        this.autoRepeat = autoRepeat;
        this.autoRepeatSet = true;
    }

    @Override
    public int getWidth() {
        return this.computeWidth();
    }

    @Override
    public int getHeight() {
        return this.computeHeight();
    }

    @Override
    boolean prepareOutput() {
        final TextRun commonTarget = this.commonTarget();
        // A run shared by all tokens is used as it is, skipping both placement and the local run.
        if (commonTarget != null) {
            this.outputRun = commonTarget;
        }
        else {
            // owner is typed Row, so the instanceof test fails only when owner is null. The local
            // run is applied after placement.
            applyPlacement(this.getContext(), this.outputRun, !(this.owner instanceof Row));
            final TextRun localRun = this.getLocalRun();
            if (localRun != null) {
                this.outputRun.apply(localRun, null);
            }
        }
        return true;
    }

    boolean hasPendingWork() {
        if (UnitAction.frozen) {
            return false;
        }
        if (this.hasContent()) {
            return true;
        }
        final String text = this.getText();
        final String altText = this.getAlternateText();
        return !StringUtil.isEmpty(text) || !StringUtil.isEmpty(altText);
    }

    boolean isLocked() {
        // Locked when the section is read-only or the group holds other than exactly one member,
        // so an empty group locks the cell just as a group of two does.
        return this.getSection().isReadOnly() || this.getGroup().getMemberCount() != 1;
    }

    boolean isEnabled() {
        return this.enabled;
    }

    // Returns the text run shared by all tokens, or null when there are none or they differ.
    TextRun commonTarget() {
        if (this.getTokens() == null || this.getTokens().size() == 0) {
            return null;
        }
        if (this.getTokens().size() == 1) {
            return ((Token)this.getTokens().get(0)).getRun();
        }
        final TextRun first = ((Token)this.getTokens().get(0)).getRun();
        // The loop starts at 0, so the first run is also compared with itself. With runs A, A, B
        // the check fails at index 2 and null is returned.
        for (int j = 0; j < this.getTokens().size(); ++j) {
            if (!first.matches(((Token)this.getTokens().get(j)).getRun())) {
                return null;
            }
        }
        return first;
    }

    void copyFrom(final UnitAction unitAction, final ReferenceMapper referenceMapper) {
        // Base state is copied first, then the three flags, so the copy also keeps whether
        // auto-repeat was set explicitly.
        super.copyBase(unitAction, referenceMapper);
        this.enabled = unitAction.enabled;
        this.autoRepeat = unitAction.autoRepeat;
        this.autoRepeatSet = unitAction.autoRepeatSet;
    }

    public boolean isAutoRepeat() {
        return this.autoRepeat;
    }

    public boolean hasText() {
        if (UnitAction.frozen) {
            return false;
        }
        final String text = this.getText();
        // Unlike hasPendingWork, this checks only the main text and ignores the alternate text.
        return this.hasContent() || (text != null && !"".equals(text));
    }
}
