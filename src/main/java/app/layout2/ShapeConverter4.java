/*
 * Converts drawing shapes for export, either into native shapes or into ChartPart pictures
 * rendered from the shape. convertNode dispatches on the canvas snapshot's object type: some types
 * are resolved or copied, groups are rebuilt with their children converted recursively, and others
 * are rendered to image bytes by convertShapeCopy through serializeTree. convertAndApply then
 * swaps the result into the tree in place of the original. The remaining static helpers classify
 * shapes, map angles and anchor points, or move a fallback shape into its container's place.
 */
package app.layout2;

import app.core.CoordinateCodec;
import app.core.DecimalMath;
import app.core.FixedMath;
import app.core.FloatPacker;
import app.core.MathUtil;
import app.core.PackedPoint;
import app.core.Rectangle;
import app.core.Casts;
import app.core.StreamUtil;
import app.core.Buffer2;
import app.core.StringUtils3;

final class ShapeConverter4
{
    /**
     * Shape types 0, 4 and 5 map to 3, type 1 to 1 and type 3 to 2; every other type maps to 0.
     */
    static int classifyKind(int shapeType)
    {
        switch (shapeType)
        {
            case 0:
            case 4:
            case 5:
                return 3;
            case 1:
                return 1;
            case 3:
                return 2;
            default:
                return 0;
        }
    }

    static int angleToFixed(ClockTime value)
    {
        double millis = value.getMillis();
        // Minutes of the millis value are scaled to 16.16 fixed point and truncated toward zero.
        // For example, 90000 millis is 1.5, and 1.5 × 65536 gives 98304.
        return (int)((millis / 60000.0) * 65536.0);
    }

    private static void stripNoisyProps(ChartPart options)
    {
        // Any pending state change is invalidated before the deletions. The deletions below apply
        // to every shape, and shapes of type 0 lose three more properties.
        if (options.isStateChanged())
            options.invalidate();

        options.getPropertyTable().delete(508);
        options.getPropertyTable().delete(459);
        options.getPropertyTable().delete(462);
        options.getPropertyTable().delete(461);
        options.getPropertyTable().delete(505);
        options.getPropertyTable().delete(471);
        options.getPropertyTable().delete(470);
        options.getPropertyTable().delete(464);
        options.getPropertyTable().delete(467);
        options.getPropertyTable().delete(466);
        options.getPropertyTable().delete(465);
        options.getPropertyTable().delete(469);
        options.getPropertyTable().delete(468);
        options.getPropertyTable().delete(460);
        options.getPropertyTable().delete(452);
        options.getPropertyTable().delete(448);
        options.getPropertyTable().delete(449);
        options.getPropertyTable().delete(4107);
        options.getPropertyTable().delete(4109);
        options.getPropertyTable().delete(4106);
        options.getPropertyTable().delete(4108);
        options.getPropertyTable().delete(257);
        options.getPropertyTable().delete(258);
        options.getPropertyTable().delete(259);
        options.getPropertyTable().delete(256);
        options.getPropertyTable().delete(4);
        options.getPropertyTable().delete(265);
        options.getPropertyTable().delete(264);

        if (options.getShapeType() == 0)
        {
            options.getPropertyTable().delete(4160);
            options.getPropertyTable().delete(4161);
            options.getPropertyTable().delete(4156);
        }
    }

    private static boolean hasAnyEffect(ShapeElement interval)
    {
        if (interval == null)
            return false;

        // A null snapshot counts as having no effect. Otherwise the shape has an effect when its
        // minimum is nonzero or it is hidden or centered.
        return interval.getMinimum() != 0.0 ||
            interval.isHidden() ||
            interval.isCentered();
    }

    private static ShapeBase rebuildGroup(ShapeBase node, SheetCalcState context, boolean includeShadow)
    {
        // A shape that is not groupable yields null, and convertNode passes that on to its caller.
        if (!node.isGroupable())
            return null;

        GroupShape groupNode = new GroupShape(node.getDocument());
        PropertySet4 sourceProperties = node.getPropertyTable();
        FontFaceParser targetProperties = groupNode.getPropertyTable();
        sourceProperties.copyInto(targetProperties, false);

        // Only object type 10 gets the layout flags and, further on, one placeholder child
        // appended ahead of each sized child.
        boolean isOuterGroup = node.getCanvasSnapshot().getObjectType() == 10;
        if (isOuterGroup)
            prepareGroup(groupNode);

        groupNode.setFlipMode(node.getFlipMode());
        // Both coordinate-size properties start at 21600 and are overwritten only when the source
        // size fits the limit computed from the origin below.
        groupNode.setProperty(4127, 21600);
        groupNode.setProperty(4128, 21600);

        groupNode.setOriginX(node.getAttributes().getOriginX());
        groupNode.setOriginY(node.getAttributes().getOriginY());

        adjustPadding(groupNode);

        double heightScale = 1.0;
        double widthScale = 1.0;
        // Each limit is the absolute origin times the fixed factor, rounded to the nearest
        // integer.
        int sizeInEmu = (int)DecimalMath.rint(
            Math.abs(groupNode.getAttributes().getOriginX()) * 1.0058283810530921e-05);
        int widthInEmu = (int)DecimalMath.rint(
            Math.abs(groupNode.getAttributes().getOriginY()) * 1.0058283810530921e-05);

        // A coordinate size that does not fit is left at 21600 and the children are rescaled instead.
        if (node.getAttributes().getCoordWidth() > 0)
        {
            if (node.getAttributes().getCoordWidth() <= sizeInEmu)
            {
                groupNode.setProperty(4127, node.getAttributes().getCoordWidth());
                heightScale = 1.0;
            }
            else
            {
                int gridWidth = node.getAttributes().getCoordWidth();
                // Example: a coordinate width of 43200 that exceeds its limit gives a scale of
                // 21600 / 43200 = 0.5, which is applied to the origin and to every child's
                // horizontal position and size.
                heightScale = 21600.0 / (double)gridWidth;
            }
        }
        else if (!MathUtil.isNearZero(node.getHeight()))
        {
            // Without a coordinate width, the scale comes from the low float of the transformed
            // rectangle's packed size, turned into a coordinate code.
            int rectWidth = CoordinateCodec.floatToCode(
                Float.intBitsToFloat((int)node.getTransformedRect().getPackedSize()));
            heightScale = 21600.0 / (double)rectWidth;
        }

        if (node.getAttributes().getCoordHeight() > 0)
        {
            if (node.getAttributes().getCoordHeight() <= widthInEmu)
            {
                groupNode.setProperty(4128, node.getAttributes().getCoordHeight());
                widthScale = 1.0;
            }
            else
            {
                int gridHeight = node.getAttributes().getCoordHeight();
                widthScale = 21600.0 / (double)gridHeight;
            }
        }
        else if (!MathUtil.areEqual(node.getWidth(), 0.0))
        {
            int rectHeight = CoordinateCodec.floatToCode(
                FloatPacker.highFloat(node.getTransformedRect().getPackedSize()));
            widthScale = 21600.0 / (double)rectHeight;
        }

        // The origins are scaled after adjustPadding has run, and the result is truncated to an
        // int.
        groupNode.setOriginX((int)(groupNode.getAttributes().getOriginX() * heightScale));
        groupNode.setOriginY((int)(groupNode.getAttributes().getOriginY() * widthScale));

        for (ShapeBase child : node.getChildren())
        {
            if (child.hasSize())
            {
                if (isOuterGroup)
                    addPidPlaceholder(groupNode);
            }

            // Children that convert to null are skipped. Any placeholder added for them stays in
            // the group.
            ShapeBase converted = convertNode(child, context, includeShadow);
            if (converted != null)
            {
                converted.setSizeDouble4129(converted.getLeft() * heightScale);
                converted.setSizeDouble4130(converted.getTop() * widthScale);
                converted.applyWidthToFrame(converted.getHeight() * heightScale);
                converted.setHeightRaw(converted.getWidth() * widthScale);
                // The offset correction runs after the plain scaling, so it starts from the
                // already scaled size.
                adjustRotatedOffset(converted, heightScale, widthScale);

                groupNode.appendChild(converted);
            }
        }

        return groupNode;
    }

    private static void prepareGroup(GroupShape node)
    {
        node.setLayoutFlags();
        node.setProperty(4100, 0x380);
    }

    private static void adjustRotatedOffset(ShapeBase node, double h, double v)
    {
        // Quarter-turned shapes get their size rescaled with the factors swapped, then
        // are shifted by the difference of the packed points taken before and after.
        double rotationDegrees = node.getRotation();
        // Only rotations in [45, 135) or [225, 315) qualify. For example, 90 is corrected, while
        // 30 and 315 are returned unchanged.
        boolean isQuarterTurn =
            (rotationDegrees >= 45.0 && rotationDegrees < 135.0) ||
            (rotationDegrees >= 225.0 && rotationDegrees < 315.0);
        if (!isQuarterTurn)
            return;

        long beforePacked = FixedMath.packRectangle(new Rectangle(
            (float)node.getLeft(),
            (float)node.getTop(),
            (float)node.getHeight(),
            (float)node.getWidth()));

        // The size scaled earlier has one factor divided back out and the other applied, which
        // swaps the two factors for a turned shape.
        node.applyWidthToFrame(node.getHeight() / h * v);
        node.setHeightRaw(node.getWidth() / v * h);

        long afterPacked = FixedMath.packRectangle(new Rectangle(
            (float)node.getLeft(),
            (float)node.getTop(),
            (float)node.getHeight(),
            (float)node.getWidth()));

        // The shift is the difference between the packed rectangles taken before and after the
        // resize: x from the low float, y from PackedPoint.getY. It is added to left and top.
        double deltaX = Float.intBitsToFloat((int)beforePacked) - Float.intBitsToFloat((int)afterPacked);
        double deltaY = PackedPoint.getY(beforePacked) - PackedPoint.getY(afterPacked);

        node.setSizeDouble4129(node.getLeft() + deltaX);
        node.setSizeDouble4130(node.getTop() + deltaY);
    }

    static int gridCellIndex(long point)
    {
        // The nine points of a 3×3 grid at -0.5, 0 and 0.5 are numbered row by row, with y as the
        // outer axis; for example, (0.5, 0.0) gives 5. Any other point gives 9.
        if (PackedPoint.equal(point, PackedPoint.pack(-0.5f, -0.5f))) return 0;
        if (PackedPoint.equal(point, PackedPoint.pack(0.0f, -0.5f))) return 1;
        if (PackedPoint.equal(point, PackedPoint.pack(0.5f, -0.5f))) return 2;
        if (PackedPoint.equal(point, PackedPoint.pack(-0.5f, 0.0f))) return 3;
        if (PackedPoint.equal(point, PackedPoint.pack(0.0f, 0.0f))) return 4;
        if (PackedPoint.equal(point, PackedPoint.pack(0.5f, 0.0f))) return 5;
        if (PackedPoint.equal(point, PackedPoint.pack(-0.5f, 0.5f))) return 6;
        if (PackedPoint.equal(point, PackedPoint.pack(0.0f, 0.5f))) return 7;
        if (PackedPoint.equal(point, PackedPoint.pack(0.5f, 0.5f))) return 8;
        return 9;
    }

    private static ShapeBase replaceNode(ShapeBase oldNode, ShapeBase newNode)
    {
        // A null replacement leaves the tree untouched and the original node in place. Otherwise
        // the new node is inserted before the old one, the old one is removed, and the owning
        // Document's layout state is cleared.
        if (newNode != null)
        {
            NodeUtils2.reparentBefore(newNode, oldNode);
            oldNode.remove();
            Document doc = Casts.castTo(newNode.getDocument(), Document.class);
            if (doc != null)
                doc.clearLayoutState();
        }
        return newNode;
    }

    static ShapeBase convertNode(ShapeBase node, SheetCalcState context, boolean includeShadow)
    {
        // The getShapeType result is discarded; both calls run only for their effect on the node,
        // ahead of the property checks.
        node.getShapeType();

        ElementWriter2.write(node);

        // Property 508 is set on the original node here. The picture path deep-clones that table
        // and then deletes 508 from the copy in stripNoisyProps.
        if (hasShapeFlags(node.getPropertyTable()))
            node.getPropertyTable().setValue2(508, Boolean.TRUE);

        int objectType = node.getCanvasSnapshot().getObjectType();

        switch (objectType)
        {
            case 0:
            case 1:
            case 8:
                return new PropertyResolver().resolve((ChartPart)node);

            case 2:
            {
                SaveOptions2 exportOptions = Casts.castTo(context.owner, SaveOptions2.class);
                // keepsShapes is false unless the owner casts to SaveOptions2 and reports that it
                // keeps shapes. The shape is rendered to a picture when neither that option nor
                // includeShadow holds, or when its geometry is custom.
                boolean keepsShapes = exportOptions != null && exportOptions.keepsShapes();
                if ((!keepsShapes && !includeShadow) || hasCustomGeometry(node))
                    return convertShapeCopy(node, context);
                return new ShapeCopier().copyShape((ChartPart)node, context);
            }

            case 3:
            case 9:
            case 10:
                return rebuildGroup(node, context, includeShadow);

            case 5:
            case 6:
            case 7:
            case 12:
                return convertShapeCopy(node, context);

            case 11:
                return node.getFallbackShape();

            case 13:
                // When the ink rendering mode is 1 and the shape is unsupported, a fallback of
                // shape type 0 is rendered instead of the node. Otherwise the node itself is
                // rendered.
                if (UnsupportedFeatureChecker.isUnsupported(
                    node, context.owner.getInkRenderingMode() == 1))
                {
                    if (node.getFallbackShape() != null && node.getFallbackShape().getShapeType() == 0)
                        return convertShapeCopy(node.getFallbackShape(), context);
                }
                return convertShapeCopy(node, context);

            default:
                return null;
        }
    }

    private static void addPidPlaceholder(GroupShape groupNode)
    {
        // The placeholder is a type-75 ChartPart with both sizes at 21600 and property 447 set to
        // true.
        ShapeBase placeholder = new ChartPart(groupNode.getDocument(), 75);
        placeholder.setProperty(4131, 21600.0);
        placeholder.setProperty(4132, 21600.0);
        placeholder.setProperty(447, Boolean.TRUE);
        groupNode.appendChild(placeholder);
    }

    private static boolean hasShapeFlags(FontFaceParser properties)
    {
        return properties.hasKey(4106)
            || properties.hasKey(4108)
            || properties.hasKey(4109)
            || properties.hasKey(4107);
    }

    private static ShapeBase convertShapeCopy(ShapeBase node, SheetCalcState context)
    {
        ChartPart copy = new ChartPart(node.getDocument());
        // The property table and run properties are deep-cloned, so later changes to the copy
        // leave the source shape as it was.
        copy.setPropertyTable((FontFaceParser)node.getPropertyTable().deepClone());
        adjustPadding(copy);

        copy.setRunProperties((RunSource)node.getRunProperties().deepClone());
        copy.setShapeType(75);

        if (node.getCanvasSnapshot().getObjectType() == 12)
        {
            // For object type 12 the title is the source name unless that name is all spaces, in
            // which case the copy keeps its own name.
            copy.setTitle(!StringUtils3.isAllSpaces(node.getName()) ? node.getName() : copy.getName());
            copy.setTagName(node.getTagName());
            copy.setDescription(node.getDescription());
        }

        stripNoisyProps(copy);

        ShapeDrawing drawing = node.createWrapper();
        // The picture comes from rendering the source shape's wrapper, not the copy. The effect
        // extent is read from that same wrapper afterwards, and only when hasAnyEffect holds.
        byte[] data = serializeTree(drawing, context);
        copy.getImageData().setPictureBytes(data);

        if (hasAnyEffect(node.getCanvasSnapshot()))
            copy.setEffectExtent(drawing.getEffectExtent());

        return copy;
    }

    static ShapeBase convertAndApply(ShapeBase node, SheetCalcState context, boolean includeShadow)
    {
        ShapeBase converted = convertNode(node, context, includeShadow);
        replaceNode(node, converted);
        return converted;
    }

    static boolean isInlineCandidate(ShapeBase node, int context)
    {
        // Only top-level shapes qualify. Object type 13 always does, types 8 to 11 do except when
        // the context is 2, and all other types never do.
        if (!node.isTopLevel())
            return false;

        int objectType = node.getCanvasSnapshot().getObjectType();

        if (objectType == 13)
            return true;

        if (context == 2)
            return false;

        return objectType == 8 ||
            objectType == 9 ||
            objectType == 10 ||
            objectType == 11;
    }

    static boolean replaceWithChild(ShapeBase container, NodeVisitor9 visitor)
    {
        ShapeBase child = container.getFallbackShape();
        if (child == null)
            return false;

        // The fallback child inherits the container's run properties and wrap type. Alt text is
        // copied only when the container has non-blank text and the child has none.
        child.setRunProperties(container.getRunProperties());
        child.setWrapType(container.getWrapType());

        if (!StringUtils3.isAllSpaces(container.getAltText()) && StringUtils3.isAllSpaces(child.getAltText()))
            child.setAlternateText(container.getAltText());

        NodeUtils2.reparentBefore(child, container);
        // The visitor runs after the child has been moved but while the container is still in the
        // tree. The container is removed last.
        child.accept(visitor);
        container.remove();

        return true;
    }

    static byte[] serializeTree(ShapeDrawing drawing, SheetCalcState context)
    {
        ImageSaveOptions imageOptions = new ImageSaveOptions(101);
        imageOptions.setIncludeMetadata(false);
        // Format 101 is used without metadata. The resolution is overridden only when the owner
        // casts to HtmlSaveOptions.
        imageOptions.setPalette(context.owner.getSaveFormat());

        HtmlSaveOptions htmlOptions = Casts.castTo(context.owner, HtmlSaveOptions.class);
        if (htmlOptions != null)
            imageOptions.setResolution(htmlOptions.getPaddingBottom());

        Buffer2 stream = new Buffer2();
        try
        {
            drawing.drawStream(stream, imageOptions);
            // The stream is rewound before reading so the bytes start at the beginning. The
            // finally block closes it even when drawing fails.
            stream.seek(0L);
            return StreamUtil.toBytes(stream);
        }
        finally
        {
            stream.close();
        }
    }

    private static void adjustPadding(ShapeBase node)
    {
        double emuPerPoint = 12700.0;
        // Each of the four properties must hold an Integer, or the cast fails; each is divided by
        // 12700.
        double emu1 = ((Integer)node.getPropertyValue(4146)).intValue() / emuPerPoint;
        double emu2 = ((Integer)node.getPropertyValue(4144)).intValue() / emuPerPoint;
        double emu3 = ((Integer)node.getPropertyValue(4143)).intValue() / emuPerPoint;
        double emu4 = ((Integer)node.getPropertyValue(4145)).intValue() / emuPerPoint;
        double extraHeight = node.getHeight();
        double adjustedHeight = node.getHeight();

        // Height gains the 4143 and 4145 amounts only when it is positive, and width gains 4144
        // and 4146 likewise. For example, height 100 with 127000 in each of 4143 and 4145 becomes
        // 100 + 10 + 10 = 120.
        if (extraHeight > 0.0)
        {
            double totalHeight = adjustedHeight + emu3 + emu4;
            adjustedHeight = totalHeight;
        }

        node.applyWidthToFrame(adjustedHeight);
        if (node.getWidth() > 0.0)
        {
            double totalWidth = node.getWidth() + emu1 + emu2;
            node.setHeightRaw(totalWidth);
        }
        else
        {
            node.setHeightRaw(node.getWidth());
        }
    }

    private static boolean hasCustomGeometry(ShapeBase node)
    {
        // Throws ClassCastException when the shape info is not DrawingML shape properties. A
        // geometry without a preset name is a custom one (custGeom).
        AbstractShapeProperties shape = (AbstractShapeProperties)node.getCanvasSnapshot();
        return !app.core.StringUtils3.isNotEmpty(shape.getGeometry().getPresetName());
    }

    static boolean isGroupNode(ShapeBase node)
    {
        // True only for a top-level shape whose object type is 13.
        return !node.isTopLevel()
            ? false
            : node.getCanvasSnapshot().getObjectType() == 13;
    }
}
