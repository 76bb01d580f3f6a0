/*
 * Renders parsed SVG elements into a stack of groups on an HTML context. renderElement dispatches
 * on a tag's position in ELEMENT_NAMES. g and svg become groups, a opens a group with a link area,
 * and use renders a copy of the element it references. Shapes, images and text go to their
 * renderers, while pattern, gradients, symbol, defs, clipPath and marker render nothing. Each
 * group push is paired with an endGroup, and the helpers set the transform and clip path of the
 * group on top. createShape builds pattern and gradient paints on request.
 */
package app.layout2;

import app.core.Template;

final class SvgRenderer {
    /**
     * Positions 0 to 19 are tag names and 20 to 29 are preserveAspectRatio keywords; the case
     * numbers in renderElement, createShape and applyAspectRatio depend on this order.
     */
    private static final app.core.StringIndexMap2 ELEMENT_NAMES = new app.core.StringIndexMap2(
            "pattern", "linearGradient", "radialGradient", "symbol", "defs",
            "g", "svg", "a", "path", "rect", "circle", "ellipse", "line",
            "polyline", "polygon", "clipPath", "text", "use", "image", "marker",
            "xMinYMin", "xMidYMin", "xMaxYMin", "xMinYMid", "xMidYMid", "xMaxYMid",
            "xMinYMax", "xMidYMax", "xMaxYMax", "none");

    private static void renderIfVisible(HtmlContext context, SvgElement element) {
        // Size attributes are applied only to an svg root that has a parent; other elements are
        // left alone.
        if (!element.isSvgRootWithParent()) return;
        SvgStyleParser.applySizes(context, element);
    }

    private static void renderUse(HtmlContext context, SvgElement element) {
        // This group holds the use element's transform and x/y offset, and the referenced copy
        // renders inside it. A symbol goes through renderGroup because renderElement renders
        // nothing for symbols.
        context.pushGroup(true);
        beginElement(element, context);
        applyOffset(element, context);
        SvgElement child = resolveReference(element, context);
        if (child != null) {
            context.pushOpenElement(child);
            if ("symbol".equals(child.getTag())) renderGroup(context, child);
            else renderElement(context, child);
            context.popOpenElement(child);
        }
        context.endGroup();
    }

    private static void renderChildren(HtmlContext context, SvgElement element) {
        for (SvgElement child : element.getTextChildren()) renderElement(context, child);
    }

    private static void renderLink(HtmlContext context, SvgElement element) {
        String href = element.format("href");
        String target = element.format("target");
        app.core.Options options = renderGroup(context, element);
        // options is null when the link has no children, so no link area is set; otherwise the
        // area is the group's accumulated bounds.
        if (options != null && (href != null || target != null)) {
            app.core.Rectangle bounds = new app.core.TransformAccumulator().evaluate(options);
            options.setClip(new app.core.NamedValue3(bounds, href, target, null));
        }
    }

    /**
     * Returns null for an empty or unresolved href. The target's viewBox and the use element's
     * width and height adjust the transform of the group on top, which is the use group. The copy
     * is parented to the use element and rendered with its stroke style.
     */
    private static SvgElement resolveReference(SvgElement element, HtmlContext context) {
        String href = element.format("href");
        if (!app.core.StringUtils3.isNotEmpty(href)) return null;
        SvgElement target = context.findElement(href);
        if (target == null) return null;
        applyViewBox(target, context);
        if (target.isRenderable()) applySizeConstraints(element, target, context);
        SvgElement resolved = target.copyWithParent(element);
        context.renderSubtree(element.getStrokeStyle(), resolved);
        return resolved;
    }

    static void renderElement(HtmlContext context, SvgElement element) {
        if (!element.isVisible()) return;
        switch (ELEMENT_NAMES.indexOf(element.getTag())) {
            // g and svg fall through to the return below after their group is rendered.
            case 5:
            case 6:
                renderGroup(context, element);
            case 0:
            case 1:
            case 2:
            case 3:
            case 4:
            case 15:
            case 19:
                return;
            case 17:
                renderUse(context, element);
                return;
            case 7:
                renderLink(context, element);
                return;
            case 8:
            case 9:
            case 10:
            case 11:
            case 12:
            case 13:
            case 14:
                ShapePathKt.renderShape(context, element);
                return;
            case 18:
                ImageTagRenderer.render(context, element);
                return;
            case 16:
                context.layoutElement(element);
                return;
            default:
                // Tags not in the table, and the keyword entries 20 to 29, land here and are
                // reported, then skipped.
                context.reportError(16777216, app.core.StringUtils2.format("Element '{0}' is unexpected at this location and will be ignored", element.getTag()));
                return;
        }
    }

    /**
     * With no children nothing is pushed and null is returned. An svg root gets its x and y as a
     * translation instead of a transform attribute. A root svg outside a use that has a viewBox
     * gets an inner group, so the viewBox scaling sits inside the offset group.
     */
    static app.core.Options renderGroup(HtmlContext context, SvgElement element) {
        if (element.getChildren2().size() == 0) return null;
        app.core.Options options = context.pushGroup(true);
        applyClipPath(element, context);
        renderIfVisible(context, element);
        context.pushOpenElement(element);
        if (element.isSvgRoot()) applyOffset(element, context);
        else beginElement(element, context);
        if (element.isSvgRoot() && !element.isInUseElement() && element.hasViewBoxOrTexture()) {
            context.pushGroup(true);
            applyViewBox(element, context);
        }
        if (element.isVisible()) renderChildren(context, element);
        // Must test the same condition as the push above, or the group stack goes out of balance.
        if (element.isSvgRoot() && !element.isInUseElement() && element.hasViewBoxOrTexture())
            context.endGroup();
        context.popOpenElement(element);
        context.endGroup();
        return options;
    }

    private static void beginElement(SvgElement element, HtmlContext context) {
        context.peekGroup();
        app.core.FloatMatrix transform = SvgStyleParser.parseTransformAttr(context, element, null);
        // An identity transform is not stored, so the group's transform stays as it was.
        if (transform != null && !transform.isIdentity()) context.peekGroup().setTransform(transform);
    }

    /**
     * pattern gives a pattern paint, linear and radial gradients give a gradient paint, and any
     * other tag gives null.
     */
    static Template createShape(HtmlContext context, SvgElement element, app.core.Rectangle bounds) {
        int index = ELEMENT_NAMES.indexOf(element.getTag());
        switch (index) {
            case 0:
                return PatternParser.parsePattern(context, element, bounds);
            case 1:
            case 2:
                return OutputSink2.parseGradientPaint(context, element, bounds);
            default:
                return null;
        }
    }

    private static void applyOffset(SvgElement element, HtmlContext context) {
        float x = SvgStyleParser.getFloatAttr(context, element, "x", 0.0F);
        float y = SvgStyleParser.getFloatAttr(context, element, "y", 0.0F);
        // A zero offset adds no transform, so the group's transform may stay null.
        if (!app.core.MathUtil.isZero(x) || !app.core.MathUtil.isZero(y)) {
            ensureTransform(context);
            context.peekGroup().getTransform().translate(x, y, 0);
        }
    }

    private static void applyClipPath(SvgElement element, HtmlContext context) {
        // The clip path is looked up by the clip-path style value and set on the group on top.
        String clipPath = element.getStrokeStyle().getStringProperty("clip-path");
        if (app.core.StringUtils3.isNotEmpty(clipPath))
            context.peekGroup().setClipPath(context.findImage(clipPath));
    }

    /**
     * Centers horizontally and scales uniformly to the given width. This class keeps an element's
     * width in its dash-offset value and its height in its miter-limit value. Example: a current
     * width of 200 and a width of 100 give an offset of 50, and a target width of 50 then scales
     * by 2.
     */
    private static void applyWidthFit(SvgElement element, HtmlContext context, float width) {
        float offset = (float) context.getCurrentElement().getDashOffset() / 2.0F - width / 2.0F;
        ensureTransform(context);
        context.peekGroup().getTransform().translate(offset, 0.0F, 0);
        if (!app.core.MathUtil.isNegligible(element.getDashOffset())) {
            context.peekGroup().getTransform().scaleUniform((float) (width / element.getDashOffset()), 0);
        }
    }

    /**
     * Used when the use element gives neither width nor height. A nested svg root or a symbol
     * takes the current element's size. The width ratio is preferred, and the height ratio is used
     * only when the element's width is negligible.
     */
    private static void applyViewBoxFit(SvgElement element, HtmlContext context, float height, float width) {
        if (element.isSvgRootWithParent() || "symbol".equals(element.getTag())) {
            height = (float) context.getCurrentElement().getMiterLimit();
            width = (float) context.getCurrentElement().getDashOffset();
        }
        if (!app.core.MathUtil.isZero(height) || !app.core.MathUtil.isZero(width)) {
            if (!app.core.MathUtil.isNegligible(element.getDashOffset())) {
                ensureTransform(context);
                context.peekGroup().getTransform().scaleUniform((float) (width / element.getDashOffset()), 0);
            } else if (!app.core.MathUtil.isNegligible(element.getMiterLimit())) {
                ensureTransform(context);
                context.peekGroup().getTransform().scaleUniform((float) (height / element.getMiterLimit()), 0);
            }
        }
    }

    /**
     * Later translate and scale calls change this matrix in place, so it must exist first.
     */
    private static void ensureTransform(HtmlContext context) {
        if (context.peekGroup().getTransform() == null) context.peekGroup().setTransform(new app.core.FloatMatrix());
    }

    /**
     * Defaults to xMidYMid meet; an unknown keyword keeps xMidYMid, and three or more tokens are
     * ignored entirely. slice takes the larger scale, meet the smaller, and none scales each axis
     * on its own. Example: a viewBox of 100 by 50 in a 200 by 200 viewport with meet gives scale
     * min(2, 4) = 2, and xMidYMid then gives tx 0 and ty 100 − 50 = 50.
     */
    private static void applyAspectRatio(SvgElement element, double viewWidth, double viewHeight, HtmlContext context, app.core.FloatMatrix transform) {
        boolean slice = false;
        String aspect = element.format("preserveAspectRatio");
        String align = "xMidYMid";
        if (aspect != null) {
            String[] parts = OoxmlValues.splitWhitespace(aspect);
            if (parts.length > 0 && parts.length < 3) {
                String alignName = parts[0];
                switch (ELEMENT_NAMES.indexOf(alignName)) {
                    case 20:
                    case 21:
                    case 22:
                    case 23:
                    case 24:
                    case 25:
                    case 26:
                    case 27:
                    case 28:
                    case 29:
                        align = alignName;
                }
                if (parts.length > 1) slice = "slice".equals(parts[1]);
            }
        }
        Bounds bounds = element.getPaintTexture();
        double scaleX;
        double scaleY;
        if (slice) {
            scaleY = Math.max(viewWidth / bounds.getWidth(), viewHeight / bounds.getHeight());
        } else {
            scaleY = Math.min(viewWidth / bounds.getWidth(), viewHeight / bounds.getHeight());
        }
        scaleX = scaleY;
        if ("none".equals(align)) scaleX = viewWidth / bounds.getWidth();
        if ("none".equals(align)) scaleY = viewHeight / bounds.getHeight();
        transform.scale((float) scaleX, (float) scaleY, 0);
        double tx = 0.0;
        double ty = 0.0;
        // none and xMinYMin leave the translation at zero.
        switch (ELEMENT_NAMES.indexOf(align)) {
            case 20:
                break;
            case 21:
                tx = viewWidth / 2.0 - bounds.getWidth() * scaleX / 2.0;
                break;
            case 22:
                tx = viewWidth - bounds.getWidth() * scaleX;
                break;
            case 23:
                ty = viewHeight / 2.0 - bounds.getHeight() * scaleY / 2.0;
                break;
            case 24:
                tx = viewWidth / 2.0 - bounds.getWidth() * scaleX / 2.0;
                ty = viewHeight / 2.0 - bounds.getHeight() * scaleY / 2.0;
                break;
            case 25:
                tx = viewWidth - bounds.getWidth() * scaleX;
                ty = viewHeight / 2.0 - bounds.getHeight() * scaleY / 2.0;
                break;
            case 26:
                ty = viewHeight - bounds.getHeight() * scaleY;
                break;
            case 27:
                tx = viewWidth / 2.0 - bounds.getWidth() * scaleX / 2.0;
                ty = viewHeight - bounds.getHeight() * scaleY;
                break;
            case 28:
                tx = viewWidth - bounds.getWidth() * scaleX;
                ty = viewHeight - bounds.getHeight() * scaleY;
                break;
            default:
                break;
        }
        transform.translate((float) tx, (float) ty, 1);
        // The clip rectangle is the viewport in viewBox units, shifted by the viewBox origin; in
        // the example, with origin 0, offsetY is 25 and the clip is (0, −25, 100, 100).
        float offsetX = (float) (tx / scaleX) - bounds.getX();
        float offsetY = (float) (ty / scaleY) - bounds.getY();
        context.peekGroup().setClipPath(app.core.PathSegments.fromRect(new app.core.Rectangle(-offsetX, -offsetY, (float) (viewWidth / scaleX), (float) (viewHeight / scaleY))));
    }

    private static void applyViewBox(SvgElement element, HtmlContext context) {
        // Without a viewBox nothing changes. An svg root with a parent, outside defs and without
        // its own size, takes the current element's size. If there is still no size, the element
        // takes the viewBox size and no scaling is applied. Otherwise scaling happens only when
        // the sizes differ and the viewBox is non-empty.
        if (element.getPaintTexture() == null) return;
        Bounds bounds = element.getPaintTexture();
        // An existing group transform is changed in place; a new matrix is stored only if it ends
        // up non-identity.
        app.core.FloatMatrix transform = context.peekGroup().getTransform() != null ? context.peekGroup().getTransform() : new app.core.FloatMatrix();
        double width = element.getDashOffset();
        double height = element.getMiterLimit();
        if (!element.isInDefsElement() && element.isSvgRootWithParent() && app.core.MathUtil.isNegligible(width) && app.core.MathUtil.isNegligible(height)) {
            width = context.getCurrentElement().getDashOffset();
            height = context.getCurrentElement().getMiterLimit();
        }
        if (app.core.MathUtil.isNegligible(width) && app.core.MathUtil.isNegligible(height)) {
            element.setDashOffset(bounds.getWidth());
            element.setMiterLimit(bounds.getHeight());
        } else if (!app.core.MathUtil.isZero(bounds.getWidth()) && !app.core.MathUtil.isZero(bounds.getHeight())) {
            if (!app.core.MathUtil.areClose(bounds.getWidth(), width) || !app.core.MathUtil.areClose(bounds.getHeight(), height))
                applyAspectRatio(element, width, height, context, transform);
        }
        // The viewBox origin is always shifted to zero.
        transform.translate(-bounds.getX(), -bounds.getY(), 0);
        if (!transform.isIdentity()) context.peekGroup().setTransform(transform);
    }

    /**
     * Mirrors applyWidthFit on the vertical axis, using the current element's height.
     */
    private static void applyHeightFit(SvgElement element, HtmlContext context, float height) {
        float offset = (float) context.getCurrentElement().getMiterLimit() / 2.0F - height / 2.0F;
        ensureTransform(context);
        context.peekGroup().getTransform().translate(0.0F, offset, 0);
        if (!app.core.MathUtil.isNegligible(element.getMiterLimit())) {
            context.peekGroup().getTransform().scaleUniform((float) (height / element.getMiterLimit()), 0);
        }
    }

    /**
     * Scales each axis on its own; nothing happens if either of the element's dimensions is
     * negligible.
     */
    private static void applySizeFit(SvgElement element, HtmlContext context, float width, float height) {
        if (!app.core.MathUtil.isNegligible(element.getMiterLimit()) && !app.core.MathUtil.isNegligible(element.getDashOffset())) {
            ensureTransform(context);
            context.peekGroup().getTransform().scale((float) (width / element.getDashOffset()), (float) (height / element.getMiterLimit()), 0);
        }
    }

    /**
     * Chooses the fit by which of the use element's width and height are zero. Both zero fits from
     * the viewBox, one zero fits the other axis, and neither zero scales both. Example: width 100
     * with height 0 goes to applyWidthFit.
     */
    private static void applySizeConstraints(SvgElement element, SvgElement target, HtmlContext context) {
        float height = SvgStyleParser.getFloatAttr(context, element, "height", 0.0F);
        float width = SvgStyleParser.getFloatAttr(context, element, "width", 0.0F);
        if (app.core.MathUtil.isZero(height) && app.core.MathUtil.isZero(width)) applyViewBoxFit(target, context, height, width);
        else if (app.core.MathUtil.isZero(height)) applyWidthFit(target, context, width);
        else if (app.core.MathUtil.isZero(width)) applyHeightFit(target, context, height);
        else applySizeFit(target, context, width, height);
    }
}
