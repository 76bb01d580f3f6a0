/*
 * Rebuilds a group shape (shape code -1) and all its descendants as a new GroupShape. It recurses
 * through createShape, so nested groups get their own builder and other shapes go to
 * ShapeConverter5. buildGroup picks one of two layouts. A top-level group with layout flags 0,
 * z-order 0 and no callout parent goes through layoutGroup onto a canvas, where children are
 * offset and scaled. Any other group gets a ShapeGroup3 container, where children keep their own
 * coordinates. The builder is also passed as the ShapeView to ShapeBuilder7.finishShape while the
 * canvas is finished.
 */
package app.layout2;

import app.core.Casts;
import app.core.Color2;
import app.core.MathUtil;

final class ShapeBuilder2 implements ShapeView
{

    private GroupShape shape;
    /**
     * Filled from createShape's visible argument. wrap passes its hidden flag, and every nested
     * call passes false.
     */
    private boolean hidden;
    /**
     * Filled from createShape's grouped argument, which is true only for a grouped child of a
     * non-top-level group whose layout flags are 0.
     */
    private boolean locked;
    private SheetCalcState context;

    //~ Static fields/initializers ---------------------------------------------------------

    private static app.core.ChildList<String> extensionXml = new app.core.ChildList<String>();

    //~ Initializers -----------------------------------------------------------------------

    static
    {
        // Extension XML that buildGroup attaches, under the same key, to the group properties of
        // every top-level group it builds through the ShapeGroup3 path.
        extensionXml.put("{F59B8463-F414-42e2-B3A4-FFEF48DC7170}", "<a:ext uri=\"{F59B8463-F414-42e2-B3A4-FFEF48DC7170}\" xmlns:a=\"http://purl.oclc.org/ooxml/drawingml/main\"> <a15:nonVisualGroupProps isLegacyGroup=\"0\" xmlns:a15=\"http://schemas.microsoft.com/office/drawing/2012/main\" /> </a:ext>");
    }

    //~ Constructors -----------------------------------------------------------------------

    private ShapeBuilder2(GroupShape shape, boolean hidden, boolean locked,
        SheetCalcState context)
    {
        super();

        this.shape = shape;
        this.hidden = hidden;
        this.locked = locked;
        this.context = context;
    }

    //~ Methods ----------------------------------------------------------------------------

    private GroupShape layoutGroup(GroupShape group)
    {
        CanvasSurface canvas = new CanvasSurface(9 + 1);
        group.setContainer(canvas);

        canvas.setRotation(0);
        canvas.setName(ShapeConverter5.getDisplayName(shape));
        canvas.setLevel(0);

        group.getAttributes().setWidth(shape.getWidth(), false);

        group.getAttributes().setHeight(shape.getHeight(), false);

        ShapeBase parentShape = shape.getParentNode() instanceof ShapeBase ? (ShapeBase) shape.getParentNode() : null;
        // ensure parent shape exists and is not a group
        boolean shapeFlag = (parentShape != null) &&
            (parentShape.getShapeCode() != -1);

        if (shapeFlag) 
        {
            // The parent shape is converted first and finished against the new group. Its shape
            // properties become the canvas settings.
            ShapeView view = ShapeConverter5.create((ChartPart) parentShape, context);
            ShapeBuilder7.finishShape(ShapeBuilder7.buildShape(view, group), group, this);

            // The group's fill comes from the parent shape.
            canvas.setSettings(ShapePropertyFactory.createShapeProperties(view, group));

            // Type 0 settings are cast to PictureChart to receive the parent's effects. A style
            // whose geometry is type 3 is dropped.
            if (canvas.getSettings().getType() == 0)
            {
                ShapePropertyFactory.applyEffects((PictureChart)canvas.getSettings(),
                    parentShape);
            }

            if (canvas.getStyle() != null && canvas.getStyle().getGeometry().getType() == 3)
            {
                canvas.setStyle((ChartProperties) null);
            }
        }
        else
        {
            // Without a usable parent shape, the canvas gets a white fill with the group as
            // listener, plus a black outline.
            canvas.setSettings(new WrapperNode(Color3.fromColor(new Color2(255, 255, 255))));
            canvas.getSettings().setListener(group);

            ChartProperties outline = new ChartProperties();
            outline.setGeometry(new WrapperNode(Color3.fromColor(new Color2(0, 0, 0))));
            ShapeBuilder7.attachShape(outline, group);
        }

        for (ShapeBase child : shape.getChildren())
        {
            // When there is a parent shape, grouped children that are not no-fill are skipped
            // rather than converted.
            if (child.isGrouped() && shapeFlag && (!ShapePropertyFactory.isNoFill(child)))
            {
                continue;
            }

            // Canvas children are created with hidden and grouped both false, and are positioned
            // relative to the group's raw origin.
            ShapeBase created = createShape(child, false, false, context);
            applyPosition(created, child, canvas, false);

            group.appendChild(created);
        }

        ShapeConverter.adjustInsets(group);

        return group;
    }

    private static double scaleValue(double value, double base, double total,
        boolean flag)
    {
        // With flag set, the value passes through unscaled. Otherwise it is rescaled by
        // total/base, and a near-zero base or value yields 0, which also avoids dividing by zero.
        // Example: value 50, base 200 and total 400 give 100.
        if (flag)
        {
            return value;
        }

        if (!MathUtil.nearlyEqual(base, 0) && (!MathUtil.nearlyEqual(value, 0)))
        {
            return (value * total) / base;
        }

        return 0;
    }

    private GroupShape buildGroup()
    {
        boolean flag = shape.getLayoutFlags() == 0;
        GroupShape result;
        result = new GroupShape(shape.getDocument(), (byte) 0);
        // The property table and run properties are deep-cloned, so edits to the result do not
        // touch the source shape.
        result.setPropertyTable((FontFaceParser) shape.getPropertyTable().deepClone());
        result.setRunProperties((RunSource) shape.getRunProperties().deepClone());

        boolean flag3 = shape.getParentNode() instanceof ShapeBase &&
            ((ShapeBase) shape.getParentNode()).isCalloutShape();

        // Only a top-level group with layout flags 0, z-order 0 and no callout parent takes the
        // canvas path.
        if (flag && shape.isTopLevel() && (!flag3) && (shape.getZOrder() == 0))
        {
            return layoutGroup(result);
        }

        int code = shape.isTopLevel() ? 9 : 3;
        GroupShape parentGroup = Casts.tryCast(shape.getParentNode(), GroupShape.class) ;

        // a parent group with layout flags 0 always forces code 9
        if ((parentGroup != null) && (parentGroup.getLayoutFlags() == 0))
        {
            code = 9;
        }

        ShapeGroup3 groupShape = new ShapeGroup3(code);
        String name = ShapeConverter5.getDisplayName(shape);
        result.setContainer(groupShape);

        groupShape.setName(name);
        result.getAttributes().setWidth(shape.getWidth(), false);
        result.getAttributes().setHeight(shape.getHeight(), false);
        groupShape.setLevel(shape.getZOrder());
        groupShape.setRotation(ShapeConverter5.
            getRotationDegrees(shape));
        // Property 772 must hold an Integer or null, or the cast fails.
        groupShape.setAlpha((Integer) shape.getProperty(772));
        // The non-visual group properties (nvGrpSpPr): cNvGrpSpPr with the locks as the style,
        // cNvPr as the owner.
        Group nonVisual = new Group();
        GroupProps groupProps = new GroupProps();
        nonVisual.setStyle(groupProps);
        nonVisual.setOwner(new TextStyle3());
        groupShape.setShapeInfo(nonVisual);
        ShapeConverter5.applyLocks(shape, groupProps.getProperties());

        if (shape.isTopLevel())
        {
            // An existing items map is reused, and one is created only when absent; the extension
            // entry is then put into it.
            groupProps.setItems(groupProps.hasItems() ? groupProps.getItems() : new app.core.ChildList<DocumentPart>());
            groupProps.getItems().put("{F59B8463-F414-42e2-B3A4-FFEF48DC7170}",
                new DocumentPart("{F59B8463-F414-42e2-B3A4-FFEF48DC7170}", extensionXml.get("{F59B8463-F414-42e2-B3A4-FFEF48DC7170}")));
        }

        if (!shape.isTopLevel())
        {
            // Nested groups carry their display name as the owner's title. Top-level groups carry
            // the extension entry instead.
            nonVisual.getOwner().setTitle(name);
        }

        // The cast requires ShapeGroup3's bounds to be a RectangleShape. Origin and scale are
        // taken from the source's raw snap values.
        RectangleShape rect = (RectangleShape) groupShape.getBounds();
        rect.setOriginX(shape.getRawWidthSnap());
        rect.setOriginY(shape.getRawHeightSnap());
        rect.setScaleWidth(shape.getRawHeightSnap());
        rect.setScaleHeight(shape.getRawWidthSnap());

        for (ShapeBase child : shape.getChildren())
        {
            // This becomes createShape's grouped argument, so it reaches either
            // ShapeConverter5.convert or a nested builder's locked field.
            boolean addExclusion = flag && child.isGrouped() && (!shape.isTopLevel());
            ShapeBase childShape = createShape(child, false,
                    addExclusion, context);

            // Children whose snapshot is not an AbstractShapeProperties skip the style and effect
            // adjustments below.
            AbstractShapeProperties props = Casts.tryCast(childShape.getCanvasSnapshot(),
                    AbstractShapeProperties.class);

            if ((props != null) && props.getStyle() != null && (props.getStyle().getGeometry().getType() == 3))
            {
                props.setStyle((ChartProperties) null);
            }

            if ((props != null) && flag && child.isGrouped() &&
                    (props.getSettings().getType() == 0))
            {
                ShapePropertyFactory.applyEffects((PictureChart) props.getSettings(),
                    child);
            }

            // Passing group as true makes applyPosition copy the child's coordinates unchanged.
            applyPosition(childShape, child, groupShape, true);
            result.appendChild(childShape);
        }

        ShapeConverter.adjustInsets(result);

        return result;
    }

    static ShapeBase wrap(ShapeBase shape, boolean hidden, SheetCalcState context)
    {
        return createShape(shape, hidden, false, context);
    }

    private static ShapeBase createShape(ShapeBase shape, boolean visible,
        boolean grouped, SheetCalcState context)
    {
        if (shape != null)
        {
            shape.getShapeType();
        }

        // shape must be non-null here. Code -1 is cast to GroupShape and rebuilt recursively;
        // anything else must be a ChartPart.
        if (shape.getShapeCode() == -1)
        {
            return new ShapeBuilder2((GroupShape) shape, visible, grouped, context).buildGroup();
        }
        else
        {
            return ShapeConverter5.convert((ChartPart)shape, visible, grouped, context);
        }
    }

    private void applyPosition(ShapeBase target, ShapeBase src, ShapeElement parentCanvas, boolean group)
    {
        // Without group, each coordinate is shifted by the source group's raw snap and scaled into
        // parentCanvas. Example: raw width snap 100, raw height snap 200, src left 150 and canvas
        // width 400 give a left of (50 × 400) / 200 = 100.
        ShapeGeometry2 geometry = target.getCanvasSnapshot().getBounds();
        geometry.setLeft(scaleValue(src.getLeft() -
                (!group ? shape.getRawWidthSnap() : 0),
                shape.getRawHeightSnap(),
                parentCanvas.getBounds().getWidth(), group));
        geometry.setTop(scaleValue(src.getTop() -
                (!group ? shape.getRawHeightSnap() : 0),
                shape.getRawWidthSnap(),
                parentCanvas.getBounds().getHeight(), group));
        geometry.setWidth(scaleValue(src.getWidth(),
                shape.getRawHeightSnap(),
                parentCanvas.getBounds().getWidth(), group));
        geometry.setHeight(scaleValue(src.getHeight(),
                shape.getRawWidthSnap(),
                parentCanvas.getBounds().getHeight(), group));
        // The final width and height are stored under keys 4131 and 4132, which are the keys
        // CaptionConverter divides by.
        target.setProperty(4131, geometry.getWidth());
        target.setProperty(4132, geometry.getHeight());
    }

    final public boolean isLocked()
    {
        return locked;
    }

    @Override
    final public ShapeBase getShape()
    {
        return shape;
    }

    /**
     * Always false, which makes isLegacy false too.
     */
    final public boolean isGroup()
    {
        return false;
    }

    final public boolean isHidden()
    {
        return hidden;
    }

    /**
     * A rebuilt group is never converted the legacy way.
     */
    @Override
    final public boolean isLegacy()
    {
        return this.isGroup();
    }

    /**
     * The brush of a locked group is rewritten.
     */
    @Override
    final public boolean needsUpdate()
    {
        return this.isLocked();
    }
}
