/*
 * Builds fill and style nodes for a shape from its property bag, choosing a builder by fill-type
 * code. Many builders read different property keys depending on whether the shape is precompiled.
 * createShapeProperties is the main path. It chooses between no fill, a chart style and a typed
 * fill, then either returns the node or stores it in the owner's canvas snapshot through applyFill
 * and putEntry and returns a NullPlaceholder. Fixed-point properties are scaled by dividing by
 * 65536. Properties are cast to the type each key is read as, so a value of another type fails the
 * cast.
 */
package app.layout2;

import app.core.ChildList;
import app.core.Color2;
import app.core.CoordinateCodec;
import app.core.Lists;
import java.util.ArrayList;

final class ShapePropertyFactory {
    /**
     * Color and transparency keys are 448 and 449 when precompiled, otherwise 385 and 386.
     * Transparency is stored scaled by 65536, so a stored value of 32768 becomes 0.5.
     */
    private static WrapperNode createSolidFill(ShapeView props, boolean isPrecompile) {
        WrapperNode fillNode = new WrapperNode();
        int colorProp = isPrecompile ? 448 : 385;
        int transProp = isPrecompile ? 449 : 386;
        Color2 color = (Color2) props.getShape().getProperty(colorProp);
        double transparency = ((double) ((Integer) props.getShape().getProperty(transProp)).intValue()) / 65536.0D;
        fillNode.setBase(Color3.fromMatrix(
                transparency,
                color.getRed(),
                color.getGreen(),
                color.getBlue()));
        return fillNode;
    }

    private static PictureChart createShapeStyle(ShapeView props, boolean isPrecompile) {
        PictureChart style = new PictureChart();
        Style xmlPart = style.getSeriesData();
        ShapeBase shape = props.getShape();

        // Compressed data comes from key 4102 when precompiled and from 4110 otherwise. When
        // precompiled the border is always on, and key 442 is not read at all.
        int dataKey = isPrecompile ? 4102 : 4110;
        byte[] rawData = (byte[]) shape.getPropertyValue(dataKey);
        xmlPart.setCompressedData(rawData);

        int nameKey = 4104;
        String name = (String) shape.getPropertyValue(nameKey);
        xmlPart.setName(name);

        int lineFlag = 442;
        boolean hasBorder = isPrecompile || ((Boolean) shape.getPropertyValue(lineFlag)).booleanValue();
        style.setHasBorder(hasBorder);

        Rectangle layout = new Rectangle();
        int fpX = 258;
        int fpY = 256;
        // Key 258 feeds setX and key 256 feeds setY. Further down, 259 feeds setWidth and 257, the
        // key held in fpHeight, feeds setHeight. Each value is divided by 65536, so 131072 becomes
        // 2.0.
        double top = ((double) ((Integer) shape.getPropertyValue(fpX)).intValue()) / 65536.0D;
        layout.setX(top);

        int fpHeight = 257;
        double tx = ((double) ((Integer) shape.getPropertyValue(fpY)).intValue()) / 65536.0D;
        layout.setY(tx);

        int fpWidth = 259;
        double ty = ((double) ((Integer) shape.getPropertyValue(fpWidth)).intValue()) / 65536.0D;
        layout.setWidth(ty);

        double sx = ((double) ((Integer) shape.getPropertyValue(fpHeight)).intValue()) / 65536.0D;
        layout.setHeight(sx);

        style.setManualLayout(layout);

        int roundedKey = 317;
        if (((Boolean) shape.getPropertyValue(roundedKey)).booleanValue()) {
            GrayscaleBlipEffect corner = new GrayscaleBlipEffect();
            xmlPart.getChildren().add(corner);
        }

        int shadowKey = 318;
        if (((Boolean) shape.getPropertyValue(shadowKey)).booleanValue()) {
            NumericValueItem shadow = new NumericValueItem();
            shadow.setValue(0.5D);
            xmlPart.getChildren().add(shadow);
        }

        int textTransKey = 265;
        int scaleTransKey = 264;
        int textTransValue = ((Integer) shape.getPropertyValue(textTransKey)).intValue();
        int scaleTransValue = ((Integer) shape.getPropertyValue(scaleTransKey)).intValue();
        int origTextTrans = CoordinateCodec.encodeUnit(1.0D);
        // The transform is added only when it differs from identity: a nonzero offset, or a scale
        // other than the encoded value of 1.0. With an offset of 0 and a scale equal to
        // encodeUnit(1.0), no ScalePair is added.
        if (textTransValue != 0 || scaleTransValue != origTextTrans) {
            double tOutput = MathUtil2.fromSignedOffset(((double) textTransValue) / 65536.0D);
            double sOutput = MathUtil2.fractionToUnit(((double) scaleTransValue) / 65536.0D);
            ScalePair transform = new ScalePair();
            transform.setFirstValue(tOutput);
            transform.setSecondValue(sOutput);
            xmlPart.getChildren().add(transform);
        }

        int fillKey = 263;
        Color2 defaultFill = (Color2) shape.getPropertyValue(fillKey);
        // A non-transparent fill becomes a flagged Connector whose start is the color and whose
        // end is a copy of it carrying an AlphaModifier with stroke width 0.
        if (!Color2.equalsColor(defaultFill, Color2.TRANSPARENT)) {
            Connector createAnimation = new Connector();
            Color3 startColor = Color3.fromColor(defaultFill);
            createAnimation.setStartNode(startColor);
            Color3 endColor = startColor.copyColor();
            DashedStrokeStyle shadow = new AlphaModifier();
            shadow.setStrokeWidth(0.0D);
            Lists.addAndGetIndex(endColor.getTransforms(), shadow);
            createAnimation.setEndNode(endColor);
            createAnimation.setFlagged(true);
            xmlPart.getChildren().add(createAnimation);
        }

        return style;
    }

    private static BorderSpec5 createLineFill(ShapeView props, boolean isPrecompile) {
        BorderSpec5 lineNode = new BorderSpec5();
        ShapeBase shape = props.getShape();

        int styleKey = 4111;
        // Unlike the other readers here, this one uses getPropertyObject. The style bytes come
        // from key 4111 when precompiled and from 4110 otherwise, and are turned into a number by
        // hashToNumber.
        byte[] styleValue = (byte[]) shape.getPropertyObject(isPrecompile ? styleKey
                : 4110);
        lineNode.setStyle(EnumMappings.hashToNumber(styleValue));

        int colorKey = isPrecompile ? 448 : 385;
        Color2 endColor = (Color2) shape.getPropertyValue(colorKey);
        lineNode.setEndSide(Color3.fromColor(endColor));

        int startKey = isPrecompile ? 450 : 387;
        Color2 startColor = (Color2) shape.getPropertyValue(startKey);
        lineNode.setStartSide(Color3.fromColor(startColor));

        return lineNode;
    }

    /**
     * The bitwise & evaluates both sides. The result is true for connector shapes or code 20,
     * unless the code is 120 or 177. For example, a connector with code 120 gives false.
     */
    static boolean isNoFill(ShapeBase shape) {
        int shapeCode = shape.getShapeCode();
        return (shape.isConnectorShape() || shapeCode == 20) &
               !(shapeCode == 120 || shapeCode == 177);
    }

    /**
     * Codes 0 to 3 are built with the precompiled keys. Any other code gets an empty WrapperNode.
     */
    static LayoutBox3 createFillByType(ShapeView props, int fillType) {
        WrapperNode fallback;
        switch (fillType) {
            case 0:
                return createSolidFill(props, true);
            case 1:
                return createLineFill(props, true);
            case 2:
                return createEffectShape(props);
            case 3:
                return createShapeStyle(props, true);
            default:
                fallback = new WrapperNode();
        }
        return fallback;
    }

    static LayoutBox3 createPropertyByType(ShapeView props, int fillType,
                              boolean isPrecompile) {
        // Chart shapes get no fill node for types 1 to 3. Below, 0 and 9 share the solid fill,
        // while 4 to 8 and 10 go to CurveBuilder. isPrecompile affects only type 3.
        if (props.isChartShape() && (fillType == 3 || fillType == 2 || fillType == 1)) {
            return new NullPlaceholder();
        }

        LayoutBox3 result;
        switch (fillType) {
            case 0:
            case 9:
                return createSolidFill(props, false);
            case 1:
                return createLineFill(props, false);
            case 2:
                return createEffectShape(props);
            case 3:
                return createShapeStyle(props, isPrecompile);
            case 4:
            case 5:
            case 6:
            case 7:
            case 8:
            case 10:
                return CurveBuilder.create(props, fillType);
            default:
                result = new NullPlaceholder();
        }
        return result;
    }

    static LayoutBox3 createShapeProperties(ShapeView props, ShapeBase owner) {
        // The snapshot is later cast to RenderState2 in putEntry, so it must be of that type
        // whenever applyFill actually stores a fill.
        StyledNode rpr = (StyledNode) owner.getCanvasSnapshot();
        LayoutBox3 fill = new NullPlaceholder();
        if (isNoFill(props.getShape())) {
            // Only brace and line shapes among the no-fill shapes get a white solid fill. The
            // others pass a NullPlaceholder to applyFill.
            if (props.getShape().isBraceShape() ||
                    props.getShape().isLineShape()) {
                fill = new WrapperNode(Color3
                        .fromColor(new Color2(255, 255, 255)));
            }
            applyFill(rpr, fill);
        } else {
            boolean isPrecompile = ((Boolean) props.getShape()
                    .getProperty(443)).booleanValue();
            // The fill type is read from key 384 and unboxed from an Integer.
            int fillType =  (Integer) (fetchValue(props, false));
            // Code 100 with chart data overrides the fill type and always uses the precompiled
            // style keys. The cast is reached only for code 100, so such shapes must be
            // ChartPart.
            if (props.getShape().getShapeCode() == 100 &&
                    (((ChartPart) props.getShape()).hasChartData())) {
                fill = createShapeStyle(props, true);
            } else {
                fill = createPropertyByType(props, fillType, false);
            }

            // When the shape is not precompiled, no fill node is returned. A non-legacy inline
            // shape drops the fill. Any other shape stores it in the snapshot first.
            if (!isPrecompile) {
                if (!props.isLegacy() && props.getShape().isInline()) {
                    fill = new NullPlaceholder();
                } else {
                    applyFill(rpr, fill);
                    fill = new NullPlaceholder();
                }
            }
        }

        // The listener is set on whichever node is returned, including a NullPlaceholder.
        fill.setListener(owner);
        return fill;
    }

    /**
     * Reads keys 442 and 4110 whatever the precompile state, then adds opacity through
     * addOpacityValue.
     */
    private static PictureChart createEffectShape(ShapeView props) {
        PictureChart fill = new PictureChart();
        TypedValue typedFill = new TypedValue();
        fill.setFillSpec(typedFill);
        fill.setHasBorder(((Boolean) props.getShape().getProperty(442)).booleanValue());
        fill.setData((byte[]) props.getShape().getProperty(4110));
        addOpacityValue(props.getShape(), fill.getSeriesData().getChildren());
        return fill;
    }

    static Object fetchValue(ShapeView props, boolean isPrecompile) {
        int propId = isPrecompile ? 452 : 384;
        return props.getShape().getProperty(propId);
    }

    /**
     * An opacity child is added only below full scale. A stored value of 49152 adds 0.75, while
     * 65536 or more adds nothing.
     */
    private static void addOpacityValue(ShapeBase shape, ArrayList<CloneableValue> collector) {
        int transValue;
        int transProp = 386;
        transValue = ((Integer) shape.getPropertyValue(transProp)).intValue();
        if (transValue < 65536) {
            DoubleValueElement value = new DoubleValueElement();
            value.setValue((double) transValue / 65536.0D);
            collector.add(value);
        }

    }

    /**
     * Fills of type 3 are not stored. Other fills are wrapped in a DocumentPart named by the fixed
     * class string.
     */
    private static void applyFill(StyledNode props, LayoutBox3 fill) {
        if (fill.getType() == 3) {
            return;
        }
        String fillClass = "{909E8E84-426E-40DD-AFC4-6F175D3DCCD1}";
        DocumentPart part = new DocumentPart(fillClass, null);
        part.setContent(fill);
        putEntry((RenderState2) props, part);
    }

    /**
     * Only fills whose fill spec is a StretchFillPainter get the opacity child.
     */
    static void applyEffects(PictureChart fill, ShapeBase props) {
        if (!(fill.getFillSpec() instanceof StretchFillPainter)) {
            return;
        }
        addOpacityValue(props, fill.getSeriesData().getChildren());
    }

    /**
     * The child list is created on first use. The first part stored under a name is kept, and
     * later parts with the same name are ignored.
     */
    static void putEntry(RenderState2 fill, DocumentPart rPr) {
        if (fill.getChildren() == null) {
            fill.setChildren(new ChildList<>());
        }

        if (!fill.getChildren().containsKey(rPr.getName())) {
            fill.getChildren().put(rPr.getName(), rPr);
        }

    }
}
