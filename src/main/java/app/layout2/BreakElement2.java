package app.layout2;

import app.core.CoordinateCodec;

/**
 * breakType can be rewritten by getTagCode and moveContentTo, so it should be read through
 * getTagCode. link and style are shared slots whose type is set by the last setter, and each
 * getter casts to its own type.
 */
class BreakElement2 extends Span {
    private StoryEntryCache annotations;
    private HashableModel link;
    private boolean marked;
    private StyledBox owner;
    private TextStyle2 textStyle;
    private HashableModel style;
    private int breakType;
    /** The story whose main story span this mark is (attachStory), or null. */
    private AbstractStory story;
    /** The levels of the outline entries attached to this mark; null until one is attached. */
    private java.util.ArrayList<Integer> entryLevels;

    BreakElement2(int contentTypeCode, StyledBox fieldRun) {
        // The result is discarded.
        CharClassifier2.isPrivateUseClass(contentTypeCode);
        this.breakType = contentTypeCode;
        this.owner = fieldRun;
    }

    /**
     * Both 10528 and 21788 are labelled "Page Break". Any code missing from this switch throws.
     */
    private static String breakLabel(int breakType) {
        switch (breakType) {
            case 10528:
                return "Page Break";
            case 21513:
                return "\u2194";
            case 21514:
                return "\uf038";
            case 21577:
            case 21586:
            case 21595:
                return "\u00a4";
            case 21515:
            case 21536:
            case 21537:
            case 21639:
                return "\u00b6";
            case 21779:
                return "Column Break";
            case 21788:
                return "Page Break";
            case 21857:
                return "Section Break (Next Page)";
            case 21858:
                return "Section Break (Continuous)";
            case 21859:
                return "Section Break (Odd Page)";
            case 21860:
                return "Section Break (Even Page)";
            case 21861:
                return "Section Break (Next Column)";
            default:
                throw new IllegalStateException("Unexpected break type.");
        }
    }

    // Section breaks take their kind from the linked story's box style; the result is cached in breakType.
    @Override
    final int getTagCode() {
        // The code is rewritten only when the owner is multipart and the linked story has
        // properties. Alignment 0 maps to Continuous, 1 to Next Column, 3 to Even Page, 4 to Odd
        // Page, and any other value to Next Page.
        if (CharClassifier2.isOtherClass(this.breakType) && getTableContext() != null) {
            AbstractStory story = getTableContext().getStory();
            // The break takes its type from the story of the next section.
            if (!(!story.getRootContainer().isMultiPart() || ((AbstractStory) story.getNextSibling()) == null || ((AbstractStory) story.getNextSibling()).getProperties() == null)) {
                int alignment = ((ParagraphProperties4) ((AbstractStory) story.getNextSibling()).getProperties()).getAlignment();
                switch (alignment) {
                    case 0:
                        this.breakType = 21858;
                        break;
                    case 1:
                        this.breakType = 21861;
                        break;
                    case 3:
                        this.breakType = 21860;
                        break;
                    case 4:
                        this.breakType = 21859;
                        break;
                    default:
                        this.breakType = 21857;
                        break;
                }
            }
        } else if (!hasStateBit((short) 1024) && hasTableContext() && 21788 == this.breakType && getParentNode() != null) {
            // Decided once the mark sits in its line (the test reads the line); until then the plain code stands.
            getContainer();
            if (getParentHandler().isMultiPart() && getAlignment() <= 0 && !getParentNode().isEmpty() && (!getSession().isNested() || !getSession().getParent().isNested()) && followsSymbol()) {
                this.breakType = 10528;
            }
            setStateFlag((short) 1024, true);
        }
        return this.breakType;
    }

    /**
     * Whether the in-flow span before this mark (along the flow links, in text order) is symbol
     * class; false when the mark has none before it.
     */
    private boolean followsSymbol() {
        Span before = getPrevious() == null ? null : NodeCursor.skipBackward((Span) getPrevious());
        return before != null && CharClassifier2.isSymbolClass(before.getTagCode());
    }

    @Override
    final int getChildCount() {
        return hasWrapFlag() ? 0 : 1;
    }

    final void setMarked(boolean marked) {
        this.marked = marked;
    }

    final void setLinkTarget(StyleData style) {
        this.link = style;
    }

    /**
     * A null source is ignored. Both style slots must hold ParagraphProperties4. Annotations are shared by
     * reference, and the merged paragraph style is resolved through getOrCreateStyle.
     */
    final void copyFormatFrom(BreakElement2 breakElement2) {
        if (breakElement2 != null) {
            CharClassifier2.isOtherClass(breakElement2.getTagCode());
            this.annotations = breakElement2.annotations;
            ParagraphProperties4 subMenuItem = ParagraphProperties4.copyOf((ParagraphProperties4) this.style);
            subMenuItem.setHangingCharIndent(((ParagraphProperties4) breakElement2.style).getHangingCharIndent());
            subMenuItem.setOutlineIndex(((ParagraphProperties4) breakElement2.style).getOutlineIndex());
            subMenuItem.setRightCharIndent(((ParagraphProperties4) breakElement2.style).getRightCharIndent());
            subMenuItem.setFirstLineCharIndent(((ParagraphProperties4) breakElement2.style).getFirstLineCharIndent());
            subMenuItem.setLineSpacing(((ParagraphProperties4) breakElement2.style).getLineSpacing());
            subMenuItem.setLeftCharIndent(((ParagraphProperties4) breakElement2.style).getLeftCharIndent());
            subMenuItem.setBorders(((ParagraphProperties4) breakElement2.style).getBorders());
            subMenuItem.setLineSpacingValue(((ParagraphProperties4) breakElement2.style).getLineSpacingValue());
            subMenuItem.setSpacingBefore(((ParagraphProperties4) breakElement2.style).getSpacingBefore());
            subMenuItem.setSuppressLineNumbers(((ParagraphProperties4) breakElement2.style).isSuppressLineNumbers());
            this.style = ParagraphProperties4.getOrCreateStyle(subMenuItem);
            if (CharClassifier2.isMarkClass(getTagCode())) {
                TextColumnLayout layout = (TextColumnLayout) getTableContext().getParent();
                layout.setUpdating(true);
                // The finally block resets the updating flag even if setParent throws.
                try {
                    layout.applyStyle((ParagraphProperties4) this.style);
                } finally {
                    layout.setUpdating(false);
                }
            }
        }
    }

    @Override
    final String getText() {
        return breakLabel(getTagCode());
    }

    /**
     * The copy takes the current tag code and shares the style, textStyle and link references.
     * Annotations and the marked flag are not copied.
     */
    @Override
    final Span getParentSpanCopy() {
        BreakElement2 childLayout = new BreakElement2(getTagCode(), this.owner);
        childLayout.textStyle = this.textStyle;
        childLayout.style = this.style;
        childLayout.link = this.link;
        copyLayoutTo(childLayout);
        return childLayout;
    }

    /**
     * Hands link, style and annotations to the target and clears them here. Afterwards this
     * element becomes 21537 and the target 21639.
     */
    final void moveContentTo(BreakElement2 breakElement2) {
        breakElement2.getParentHandler();
        breakElement2.getParentHandler();
        getParentHandler();
        if (!CharClassifier2.isNumberClass(breakElement2.getTagCode())) {
            CharClassifier2.isNumberClass(getTagCode());
        }
        breakElement2.link = (StyleData) this.link;
        breakElement2.style = (ParagraphProperties4) this.style;
        breakElement2.annotations = this.annotations;
        this.link = null;
        this.style = null;
        this.annotations = null;
        this.breakType = 21537;
        breakElement2.breakType = 21639;
    }

    final void setBoxStyle(ParagraphProperties4 properties) {
        this.style = properties;
    }

    final void setTextStyle(TextStyle2 textStyle) {
        this.textStyle = textStyle;
    }

    final void setTextProperties(TextProperties2 fontProperties) {
        this.style = fontProperties;
    }

    @Override
    final int getCachedWidth() {
        // A 10528 break always has a width of 144 points, converted by CoordinateCodec.
        if (getTagCode() == 10528) {
            return CoordinateCodec.fromPoints(144);
        }
        if (CharClassifier2.hasEmojiVariant(getTagCode())) {
            // With no layout run or no run width, the width is 0. Otherwise it is the run's width
            // minus this position.
            if (getLayoutRun() == null || !getLayoutRun().hasWidth()) {
                return 0;
            }
            return getLayoutRun().getWidth() - getPosition();
        }
        return super.getCachedWidth();
    }

    final void setPlayerSettings(PlayerSettings playerProperties) {
        this.link = playerProperties;
    }

    final void setViewSettings(ViewSettings irmProperties) {
        this.style = irmProperties;
    }

    final boolean isMarked() {
        return this.marked;
    }

    /**
     * Brings the break type up to date before the mark stands for its story: section breaks take
     * their kind from the story of the next section (see getTagCode, which caches it).
     */
    final void validate() {
        getTagCode();
    }

    /**
     * Makes this mark the main story span of story (AbstractStory.getMainStory: the mark of the
     * story's last paragraph stands for the story, as a note reference does for its note).
     */
    final void attachStory(AbstractStory story) {
        applyStyle(story);
    }

    /** Set by attachStory; AbstractStory.releaseMainStory clears it with null. */
    @Override
    final void applyStyle(AbstractStory story) {
        this.story = story;
    }

    /** The story this mark is the main story span of, or null. */
    @Override
    final AbstractStory getStyleSheet() {
        return this.story;
    }

    /** True once an outline entry (a LevelledElement of the document layout) is attached here. */
    final boolean hasEntryLevels() {
        return this.entryLevels != null;
    }

    /** The levels of the outline entries attached to this mark, created on first use. */
    final java.util.ArrayList<Integer> getEntryLevels() {
        if (this.entryLevels == null) {
            this.entryLevels = new java.util.ArrayList<>();
        }
        return this.entryLevels;
    }

    final StyledBox getFieldRun() {
        return this.owner;
    }

    /**
     * The link slot when it holds layout settings (a paragraph-end span); null when it holds
     * something else, such as a row end's PlayerSettings.
     */
    final StyleData getLinkTarget() {
        return this.link instanceof StyleData ? (StyleData) this.link : null;
    }

    final ParagraphProperties4 getBoxStyle() {
        return (ParagraphProperties4) this.style;
    }

    final PlayerSettings getPlayerSettings() {
        return (PlayerSettings) this.link;
    }

    final TextProperties2 getTextProperties() {
        TextProperties2 properties = (TextProperties2) this.style;
        // A null style falls back to TextProperties2.resolveShared(null).
        return properties == null ? TextProperties2.resolveShared(null) : properties;
    }

    final TextStyle2 getTextStyle() {
        return this.textStyle;
    }

    /**
     * True only for tag 21577 in an unrotated frame whose owner properties are locked. This must
     * also be the run that findRunOfType(true, true) returns, and shading entries 0 to 4 must all
     * be without a value and non-explicit.
     */
    final boolean isSpecialCase() {
        if (getTagCode() != 21577) {
            return false;
        }
        if (getTextStyle().isRotated()) {
            return false;
        }
        if (getTableContext() == null || getTableContext().getParent() == null) {
            return false;
        }
        LayoutNode5 layoutNode5 = (LayoutNode5) getTableContext().getParent();
        if (!((TextProperties2) layoutNode5.getProperties()).isLocked()) {
            return false;
        }
        boolean isLastSpan = ((LayoutRun) getLayoutRun()).findRunOfType(true, true) == this;
        TextStyle2 textStyle2 = (TextStyle2) getTableContext().getProperties();
        boolean usesDefaults = false;
        int i = 0;
        // The loop stops at the first shading entry that has a value or is explicit.
        while (i <= 4 && !usesDefaults) {
            DimensionHelper shading;
            shading = textStyle2.getShading().getSlot(i);
            usesDefaults |= shading.isSet() || shading.hasExplicitSpacing();
            i++;
        }
        return isLastSpan && !usesDefaults;
    }

    /** The style slot as last set: paragraph, text or view properties. */
    final HashableModel getStyleSlot() {
        return this.style;
    }

    /** The link slot as last set: the link target style or the player settings. */
    final HashableModel getLinkSlot() {
        return this.link;
    }

    final ViewSettings getViewSettings() {
        return (ViewSettings) this.style;
    }

    @Override
    final void setHidden(boolean hidden) {
        super.setHidden(hidden);
    }

    @Override
    final boolean isHidden() {
        return super.isHidden();
    }

    @Override
    final StoryEntryCache getTableDef() {
        // Annotations are created on first use, and only for mark-class tags; for other tags this
        // can return null.
        if (this.annotations == null && CharClassifier2.isMarkClass(getTagCode())) {
            this.annotations = new StoryEntryCache();
        }
        return this.annotations;
    }

    @Override
    final boolean isFixedLayout() {
        // True only for tag 21537 when the document has a layout and is fixed.
        // The layout document (null while the span is not laid out) and its fixed layout option.
        return getTagCode() == 21537 && getLayoutDocument() != null && getLayoutDocument().getLayoutOptions().isFixed();
    }
}
