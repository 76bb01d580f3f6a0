/*
 * Builds LayoutSettings2 values for drawing a shape in 3-D from two sources: raw chart-part
 * properties (fromShapeProps), and text-box shape properties with a style snapshot (fromTextBox).
 * Both return fresh settings, left at their defaults when the source is null. Raw integers become
 * floats, mostly by dividing by 12700 or 65536. Width and height pairs travel as packed longs: the
 * low 32 bits are read with Float.intBitsToFloat and the high half with FloatPacker.highFloat.
 * Private helpers write insets, scale, geometry, line size, fill and lighting defaults into the
 * settings passed to them.
 */
package app.layout2;

import app.core.Casts;
import app.core.Color2;
import app.core.FloatPacker;
import app.core.MathUtil;
import app.core.PackedPoint;
import app.core.Point3;
import app.core.Rectangle;

final class ShapeMapper {

    static LayoutSettings2 fromShapeProps(ChartPart shape) {
        LayoutSettings2 layoutSettings2 = new LayoutSettings2();
        if (shape == null) {
            return layoutSettings2;
        }
        // Non-zero values of properties 1984 and 1985 turn on the adjustments below. The first
        // drives the left inset and x scale, the second the top inset and y scale.
        boolean noAutoV = isFlagSet(shape.getPropertyValue(1984));
        boolean noAutoH = isFlagSet(shape.getPropertyValue(1985));
        // Insets are applied before scale. When its flag is off, clampInset keeps the inset the
        // settings already hold.
        applyInsets(BoundsCalc.boundsOf(shape), noAutoV, noAutoH, layoutSettings2);
        // Dividing by 12700 means 25400 gives 2.0. The same divisor is used for the 3-D offsets
        // below.
        layoutSettings2.setWidth((float) (shape.getWidth() / 12700.0d));
        layoutSettings2.setLineWidth((float) shape.getBorderWidth());
        // Dividing by 65536 means 5898240 becomes 90.0. The same divisor is used for the other
        // angles, positions and intensities here.
        layoutSettings2.setRotation((float) (shape.getRotationFixed() / 65536.0d));
        // Compares the scaled bounds with the raw rectangle. Scale must be set before the center,
        // which multiplies by it.
        applyScale(BoundsCalc.boundsOfScaled(shape).getPackedSize(), shape.getRawRect().getPackedSize(), noAutoV, noAutoH, layoutSettings2);
        long pack = FloatPacker.pack(shape.getRawRect().getWidth() * layoutSettings2.getScaleX(), shape.getRawRect().getHeight() * layoutSettings2.getScaleY());
        // The center is half the scaled size plus an offset-ratio share of it. For example, width
        // 100 with ratio 32768 (0.5) gives x = 50 + 50 = 100.
        layoutSettings2.setCenter(PackedPoint.pack(Float.intBitsToFloat((int) pack) / 2.0f + Float.intBitsToFloat((int) pack) * (float) (shape.getOffsetRatioX() / 65536.0d), FloatPacker.highFloat(pack) / 2.0f + FloatPacker.highFloat(pack) * (float) (shape.getOffsetRatioY() / 65536.0d)));
        layoutSettings2.setOffset3D(new Point3((float) (shape.getOffset3DX() / 12700.0d), (float) (shape.getOffset3DY() / 12700.0d), (float) (shape.getOffset3DZ() / 12700.0d)));
        layoutSettings2.setRotationX((float) (shape.getRotationX() / 65536.0d));
        // The y rotation is negated, unlike the x rotation.
        layoutSettings2.setRotationY((float) ((-shape.getRotationY()) / 65536.0d));
        layoutSettings2.setOrigin(PackedPoint.pack(0.5f * Float.intBitsToFloat((int) pack), 0.5f * FloatPacker.highFloat(pack)));
        layoutSettings2.setGlyphFont(Color2.fromArgb(shape.getColorArgb()));
        layoutSettings2.setCameraPosition(new Point3((float) (shape.getEyeX() / 65536.0d), (float) (shape.getEyeY() / 65536.0d), (float) (shape.getEyeZ() / 65536.0d)));
        layoutSettings2.setLightPosition(new Point3((float) (shape.getLightX() / 65536.0d), (float) (shape.getLightY() / 65536.0d), (float) (shape.getLightZ() / 65536.0d)));
        layoutSettings2.setKeyIntensity((float) (shape.getKeyLightIntensity() / 65536.0d));
        layoutSettings2.setFillIntensity((float) (shape.getFillLightIntensity() / 65536.0d));
        layoutSettings2.setLightingEnabled(shape.isLightingEnabled());
        layoutSettings2.setShadingMode(shape.getShadingMode());
        layoutSettings2.setLightingAmount((float) (shape.getLightingAmount() / 65536.0d));
        layoutSettings2.setFillSettings(shape.getFillSettings());
        layoutSettings2.setLightColor(shape.getLightColor());
        layoutSettings2.setBrightness((float) (shape.getBrightness() / 65536.0d));
        layoutSettings2.setContrast((float) (shape.getContrast() / 65536.0d));
        layoutSettings2.setBevelType(shape.getBevelType());
        // Kind 1 for a shape that is not flat, 0 otherwise.
        layoutSettings2.setShapeKind(!shape.isFlat() ? 1 : 0);
        return layoutSettings2;
    }

    /**
     * When flagged, returns 1 + (after - before) / after, so before 120 and after 100 give 0.8.
     * applyScale clamps the result to 0.01..1, so a before smaller than after yields 1.
     */
    private static float scaleFactor(float packedX, float packedY, boolean flag) {
        if (flag) {
            return 1.0f + ((packedY - packedX) / packedY);
        }
        return 1.0f;
    }

    private static float clampInset(float height, boolean flag, float value) {
        if (flag) {
            // A clip of -5 gives an inset of 5, and any non-negative clip gives 0. When unflagged,
            // the current inset is returned.
            return (value < 0.0f ? -value : 0.0f);
        }
        return height;
    }

    private static float computeRotation(int before, float angle, int orientation, boolean mirror) {
        // The angle is added only when the preset rotation is set; the orientation offsets below
        // apply either way.
        float rotationFor = CameraPresets.rotationFor(before);
        if (!MathUtil.isUnset(rotationFor)) {
            rotationFor += angle;
        }
        // Mirrored, orientations 2 and 3 subtract 180. Unmirrored, 1 adds 90, 2 subtracts 90 and 3
        // subtracts 180. For example, preset 10, angle 20, orientation 1 and no mirror give 120.
        if (mirror) {
            if (orientation == 2 || orientation == 3) {
                return rotationFor - 180.0f;
            }
            return rotationFor;
        } else if (orientation == 1) {
            return rotationFor + 90.0f;
        } else {
            if (orientation != 2) {
                return orientation == 3 ? rotationFor - 180.0f : rotationFor;
            }
            return rotationFor - 90.0f;
        }
    }

    private static Color2 resolveBackground(ScaledCanvas surface, Color3 color) {
        // If either argument is missing the result is transparent; otherwise the colour is
        // resolved against the surface shape's theme and colour transform.
        if ((surface != null) && (color != null)) {
            ListContext stack = surface.getShape();
            return color.getColor(stack.getTheme(), stack.getColorTransform());
        }
        return Color2.TRANSPARENT;
    }

    static LayoutSettings2 fromTextBox(AbstractShapeProperties props, long state, StyleSnapshot backup, GraphicsState3 frameState, int shapeKind, ScaledCanvas surface) {
        LayoutSettings2 layoutSettings2 = new LayoutSettings2();
        if (props == null) {
            return layoutSettings2;
        }
        layoutSettings2.setTextBody(props.getBodyLayout());
        // Scale starts at 1, and this path never changes it.
        layoutSettings2.setScaleX(1.0f);
        layoutSettings2.setScaleY(1.0f);
        // Kind 1 skips the inset step and keeps the default insets.
        if (shapeKind != 1) {
            applyInsets(BoundsCalc.boundsOfParams(props), isFlagSet(props.getChartPart().getPropertyValue(1984)), isFlagSet(props.getChartPart().getPropertyValue(1985)), layoutSettings2);
        }
        applyGeometry(Float.intBitsToFloat((int) state), FloatPacker.highFloat(state), backup, layoutSettings2);
        layoutSettings2.setBaseOffset((float) props.getRotation());
        // Lighting defaults are written before frameState is read, and none of the fields
        // frameState sets overlap them.
        applyDefaults(layoutSettings2);
        if (frameState != null) {
            layoutSettings2.setLineWidth((float) frameState.getDashOffset());
            layoutSettings2.setOpacity(frameState.getOpacity());
            layoutSettings2.setLineCap(frameState.getLineCap());
            layoutSettings2.setLightColor(resolveBackground(surface, frameState.getStrokeGradient()));
        }
        // The kind must be stored before the check below reads it back.
        layoutSettings2.setShapeKind(shapeKind);
        layoutSettings2.setRotation(computeRotation(backup.getBoxModel().getFlags(), (float) props.getRotation(), props.getRotationMode(), props.getChartPart().isFlipped()));
        // Kind 2 without a preset camera index cuts the line width to 60% of whatever frameState
        // set, so 10 becomes 6.
        if ((layoutSettings2.getShapeKind() == 2) && !CameraPresets.isPresetIndex(backup.getBoxModel().getFlags())) {
            layoutSettings2.setLineWidth(layoutSettings2.getLineWidth() * 0.6f);
        }
        // Zero when there is no attachment or inside-vertical value. Otherwise the millis are
        // divided by 60000, so 120000 gives 2.0.
        layoutSettings2.setBaselineOffset(backup.getFontModel().getAttachment() == null || backup.getFontModel().getAttachment().getInsideVertical() == null ? 0.0f : (float) (backup.getFontModel().getAttachment().getInsideVertical().getMillis() / 60000.0));
        layoutSettings2.setFontOptions(backup.getFontModel().getFontOptions());
        // applyFill runs after the 60% cut, so its 38100 fallback width is not reduced.
        applyFill(frameState, layoutSettings2);
        // The geometry mode is copied only for settings of type 1 whose fill is a PathGeometry.
        if (props.getSettings().getType() == 1) {
            PathGeometry path = Casts.castOrNull(((GradientPaint) props.getSettings()).getFill(), PathGeometry.class);
            if (path != null) {
                layoutSettings2.setGeometryMode(path.getMode());
            }
        }
        return layoutSettings2;
    }

    private static void applyGeometry(float centerX, float centerY, StyleSnapshot host, LayoutSettings2 output) {
        // Origin and center both sit at half the size, so 200 by 100 gives (100, 50).
        float x = centerX / 2.0f;
        float y = centerY / 2.0f;
        output.setOrigin(PackedPoint.pack(x, y));
        output.setCenter(PackedPoint.pack(x, y));
        // The box model is used when it has paint; otherwise the preset chosen by its flags
        // supplies the rotations and angle.
        GraphicsState2 state = host.getBoxModel().getPaint() != null ? host.getBoxModel() : CameraPresets.getPreset(host.getBoxModel().getFlags());
        output.setRotationX(-((float) state.getPaint().getTop().getMinutes()));
        output.setRotationY(-((float) state.getPaint().getBottom().getMinutes()));
        output.setRotationZ(-((float) state.getPaint().getInsideVertical().getMinutes()));
        output.setPresetFlag(CameraPresets.isPresetIndex(state.getFlags()));
        // The added 0.01 keeps the divisor non-zero: an angle of 0 millis gives z = 800000000, and
        // 1000 gives about 7999.92.
        output.setOffset3D(new Point3(0.0d, 0.0d, 8000000.0d / (state.getAngle().getMillis() + 0.01d)));
        // Visible when any rotation is set, or when the box flags are none of 18, 47 and 13.
        output.setVisibleFlag(!MathUtil.isUnset(output.getRotationX()) || !MathUtil.isUnset(output.getRotationY()) || !MathUtil.isUnset(output.getRotationZ()) || host.getBoxModel().getFlags() != 18 && host.getBoxModel().getFlags() != 47 && host.getBoxModel().getFlags() != 13);
    }

    private static void applyLineSize(float weight, float penWidth, LayoutSettings2 output) {
        float frameWidth;
        // Line type 3 replaces only an unset weight with 76200 and copies the pen width as it is.
        // Other types use 76200 for both sizes only when both are unset, and otherwise copy both,
        // even if one of them is unset.
        if (output.getLineType() == 3) {
            if (MathUtil.isUnset(weight)) {
                frameWidth = 76200;
            } else {
                frameWidth = weight;
            }
            output.setFrameWidth(frameWidth);
            output.setFrameHeight(penWidth);
        } else if (MathUtil.isUnset(weight) && MathUtil.isUnset(penWidth)) {
            output.setFrameWidth(76200);
            output.setFrameHeight(76200);
        } else {
            output.setFrameWidth(weight);
            output.setFrameHeight(penWidth);
        }
    }

    private static void applyScale(long before, long after, boolean noAutoV, boolean noAutoH, LayoutSettings2 output) {
        // Width factors use noAutoV and height factors use noAutoH.
        output.setScaleX(MathUtil.clamp(scaleFactor(Float.intBitsToFloat((int) before), Float.intBitsToFloat((int) after), noAutoV), 0.01f, 1.0f));
        output.setScaleY(MathUtil.clamp(scaleFactor(FloatPacker.highFloat(before), FloatPacker.highFloat(after), noAutoH), 0.01f, 1.0f));
    }

    private static void applyInsets(Rectangle clip, boolean mirrorV, boolean mirrorH, LayoutSettings2 output) {
        output.setInsetLeft(clampInset(output.getInsetLeft(), mirrorV, clip.getLeft()));
        output.setInsetTop(clampInset(output.getInsetTop(), mirrorH, clip.getTop()));
    }

    private static void applyFill(GraphicsState3 source, LayoutSettings2 target) {
        // Nothing changes without a fill paint. Otherwise the fill is reset before the line type
        // and sizes are copied, and line size reads the new line type.
        if ((source != null) && (source.getFillPaint() != null)) {
            target.resetFill();
            target.setLineType(source.getFillPaint().getScale());
            applyLineSize((float) source.getFillPaint().getWidth(), (float) source.getFillPaint().getHeight(), target);
            // Line type 3 with no line width gets 38100.
            if ((target.getLineType() == 3) && MathUtil.isUnset(target.getLineWidth())) {
                target.setLineWidth(38100);
            }
        }
    }

    private static void applyDefaults(LayoutSettings2 output) {
        // These constants equal values that fromShapeProps would produce by dividing by 65536:
        // 0.762939453125 = 50000/65536, 0.152587890625 = 10000/65536, 0.579834 ≈ 38000/65536 and
        // 0.30517578 ≈ 20000/65536.
        output.setCameraPosition(new Point3(0.762939453125d, 0.0d, 0.152587890625d));
        output.setKeyIntensity(0.579834f);
        output.setLightingEnabled(true);
        output.setLightPosition(new Point3(-0.762939453125d, 0.0d, 0.152587890625d));
        output.setFillIntensity(0.579834f);
        output.setLightingAmount(0.30517578f);
        output.setContrast(1.0f);
    }

    private static boolean isFlagSet(Object raw) {
        // Null counts as unset. Any non-null value must be an Integer, or the cast throws.
        return (raw != null) && (((Integer) raw).intValue() != 0);
    }
}
