package app.layout2;

/**
 * The line layout wrapper of an office math object: its size comes from the math layout
 * (TextNodeVisitor.buildNode, built once on first use), and a math object that stands in a math
 * paragraph (m:oMathPara) is display math, taking whole lines with the paragraph's justification.
 */
final class StyleValue extends StyleFlags {
    private final MathElement math;
    private LayoutNode2 layout;

    StyleValue(MathElement math) {
        super(math);
        this.math = math;
    }

    /**
     * The math layout of the object.
     */
    final LayoutNode2 getValue() {
        if (this.layout == null) {
            this.layout = new TextNodeVisitor().buildNode(this.math);
        }
        return this.layout;
    }

    @Override
    final double getWidthValue() {
        return this.getValue().getBoundsRect().getWidth();
    }

    @Override
    final double getHeightValue() {
        return this.getValue().getBoundsRect().getHeight();
    }

    /**
     * The justification of the math paragraph the object stands in (m:jc, property 15010); the
     * default justification for inline math.
     */
    final int getAlignment() {
        LevelSetting paragraph = this.getMathParagraph();
        return (paragraph != null ? paragraph : new LevelSetting()).getLevel();
    }

    /**
     * 1 (top and bottom) for display math, 0 (inline) otherwise.
     */
    @Override
    final int getKind() {
        return this.getMathParagraph() != null ? 1 : 0;
    }

    private LevelSetting getMathParagraph() {
        Node2 parent = this.math.getParentNode();
        if (parent instanceof MathElement && ((MathElement) parent).getMathProperties() instanceof LevelSetting) {
            return (LevelSetting) ((MathElement) parent).getMathProperties();
        }
        return null;
    }
}
