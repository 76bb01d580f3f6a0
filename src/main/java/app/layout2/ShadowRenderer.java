/*
 * Builds a soft-edged shadow for a path. createShadow resizes the geometry for the spread, then
 * stacks strokes that narrow by one pixel each while their alphas combine into a ramp. It adds an
 * opaque fill for closed filled shapes. When the colour is not fully opaque, it rasterizes the
 * stack so the opacity applies once to the flattened image. Alphas are ints from 0 to 255, turned
 * into fractions for blend and unmix. Several steps change the transforms of the geometry or
 * content passed in, not of copies.
 */
package app.layout2;

final class ShadowRenderer {
    // Alpha that, composited over the accumulated alpha, yields the given share of the target alpha.
    private static int unmix(double alpha, int foreground, int accumulated) {
        double floorTerm = (double) accumulated / 255.0;
        // For example, a share of 0.5 of foreground 255 over accumulated 0 gives 127.5, truncated
        // to 127.
        int result = (int) (((double) foreground / 255.0 * alpha - floorTerm) / (1.0 - floorTerm) * 255.0);
        return result < 0 && result > foreground ? foreground : result;
    }

    // Alpha of a layer composited over the base alpha.
    private static int blend(int base, int layer) {
        double baseFraction = (double) base / 255.0;
        // For example, base 128 under layer 128 gives about 0.502 + 0.502 × 0.498 ≈ 0.752, which
        // becomes 191.
        return (int) ((baseFraction + (double) layer / 255.0 * (1.0 - baseFraction)) * 255.0);
    }

    /**
     * Measures bounds on a clone without the stroke, so stroke width does not count. It returns
     * the cutoff actually used.
     */
    private static double scaleForBlur(app.core.PathElement geometry, double cutoff, boolean outward) {
        app.core.TransformAccumulator renderer = new app.core.TransformAccumulator();
        app.core.PathElement snapshot = (app.core.PathElement) geometry.cloneShape();
        snapshot.setStroke(null);
        app.core.Rectangle bounds = renderer.evaluate(snapshot);

        long packedCenter = app.core.FixedMath.getCenter(bounds);

        float limitingExtent = Math.min(bounds.getWidth(), bounds.getHeight());
        if (app.core.MathUtil.isZero(limitingExtent)) {
            // For degenerate bounds, no transform is applied and the cutoff comes back unchanged.
            return cutoff;
        }
        if ((double) limitingExtent <= cutoff) {
            // When the smaller side is 8 and the cutoff is 10, the cutoff drops to 7.2.
            cutoff = 0.9 * (double) limitingExtent;
        }

        float halfCutoff = (float) cutoff / 2.0F;
        float signedHalf = (outward ? 1.0F : -1.0F) * halfCutoff;
        // For example, with a width of 100, a height of 50, a cutoff of 10 and outward growth, the
        // half cutoff is 5. The two candidates are 5/95 + 1 ≈ 1.053 and 5/45 + 1 ≈ 1.111, so the
        // scale is 1.111. Inward growth uses -5 instead.
        float scale = Math.max(signedHalf / (bounds.getWidth() - halfCutoff) + 1.0F, signedHalf / (bounds.getHeight() - halfCutoff) + 1.0F);

        app.core.FloatMatrix transform = new app.core.FloatMatrix();
        transform.translate(-Float.intBitsToFloat((int) packedCenter), -app.core.PackedPoint.getY(packedCenter), 1);
        transform.scale(scale, scale, 1);
        transform.translate(Float.intBitsToFloat((int) packedCenter), app.core.PackedPoint.getY(packedCenter), 1);

        if (geometry.getTransform() == null) {
            geometry.setTransform(transform);
        } else {
            // Concatenated onto any existing transform, so the earlier placement is kept.
            geometry.getTransform().concat(transform, 1);
        }

        return cutoff;
    }

    private static app.core.Options rasterizeScaled(app.core.Options content, int colorMode, float pixelSize, DocumentNode2 owner) {
        app.core.TransformAccumulator renderer = new app.core.TransformAccumulator();
        app.core.Rectangle bounds = renderer.evaluate(content);

        byte[] data = rasterizeToBytes(bounds, content, colorMode, owner);
        // When either raster dimension rounds to 0, there is no raster and the result is empty.
        if (data == null) {
            return new app.core.Options();
        } else {
            app.core.PageBox imageMetrics = app.core.ImageFormats.getImageSize(data);

            long scaledPayload = app.core.PackedSize.pack((float) imageMetrics.getWidth(), (float) imageMetrics.getHeight());

            // The image may differ in size from the bounds, so the offset centres it on them.
            // Multiplying by pixelSize returns the result to full scale. The low half of the
            // packed value is read as the width.
            float offsetX = (bounds.getX() - (Float.intBitsToFloat((int) scaledPayload) - bounds.getWidth()) / 2.0F) * pixelSize;
            float offsetY = (bounds.getY() - (app.core.PackedSize.getHeight(scaledPayload) - bounds.getHeight()) / 2.0F) * pixelSize;

            long scaledDeviceSize = app.core.PackedSize.pack(Float.intBitsToFloat((int) scaledPayload) * pixelSize, app.core.PackedSize.getHeight(scaledPayload) * pixelSize);

            app.core.Options result = new app.core.Options();
            result.add(new app.core.PdfStreamObject(app.core.PackedPoint.pack(offsetX, offsetY), scaledDeviceSize, data));
            return result;
        }
    }

    static app.core.Options scaleImage(app.core.Options content, int colorMode, int resolution, DocumentNode2 owner) {
        // With resolution 2, the content is drawn at half size, rasterized, then placed back at
        // twice that size, giving fewer pixels per unit.
        float factor = (float) (1.0 / (double) resolution);
        if (content.getTransform() == null) {
            content.setTransform(new app.core.FloatMatrix());
        }
        content.getTransform().scale(factor, factor, 1);
        return rasterizeScaled(content, colorMode, 1.0F / factor, owner);
    }

    // Stacks progressively thinner strokes whose alphas add up to a soft edge.
    static app.core.Options buildLayers(app.core.PathElement geometry, double width, app.core.Color2 neutral) {
        app.core.Options outputBlock = new app.core.Options();
        float strokeSize = app.core.CoordinateCodec.pixelsToUnits(1);
        // One layer per whole pixel of width, with at least one. For example, 3.5 pixels gives 3
        // layers.
        int stepCount = (int) (width / (double) strokeSize);
        if (stepCount == 0) {
            stepCount++;
        }

        double stepAlpha = 1.0 / (double) stepCount;
        float currentWidth = (float) width;

        // Alpha for the widest layer, chosen so it alone covers one step's share of the target.
        int currentAlpha = unmix(stepAlpha, neutral.getAlpha(), 0);
        int accumulated = blend(0, currentAlpha);

        for (int layerIndex = 0; layerIndex < stepCount; ++layerIndex) {
            // Layers with zero alpha are skipped, but the width still narrows for the next one.
            if (currentAlpha != 0) {
                app.core.PathElement clipped = geometry.copy();
                clipped.setFill(null);

                if (clipped.getStroke() == null) {
                    clipped.setStroke(new app.core.StrokeStyle(new app.core.Color2(currentAlpha, neutral), currentWidth));
                } else {
                    clipped.getStroke().setBrush(new app.core.ColorOperator(new app.core.Color2(currentAlpha, neutral)));
                    clipped.getStroke().setWidth(currentWidth);
                    // Dashes are rescaled by the ratio of the original stroke width to this
                    // layer's width.
                    scaleValues(clipped.getStroke(), geometry.getStroke().getWidth() / currentWidth);
                }

                clipped.getStroke().setJoin(2);
                outputBlock.add(clipped);
            }

            currentWidth -= strokeSize;
            // Chooses the next alpha so the composite reaches the next share. With 3 layers at
            // alpha 255, this gives about 85, 127, then close to 255.
            currentAlpha = unmix((double) (layerIndex + 2) * stepAlpha, neutral.getAlpha(), accumulated);
            accumulated = blend(accumulated, currentAlpha);
        }

        return outputBlock;
    }

    static app.core.Options createShadow(app.core.PathElement geometry, double spread, app.core.Color2 color, int quality, boolean smooth, DocumentNode2 owner) {
        // A negligible spread returns the geometry itself with no shadow.
        if (app.core.MathUtil.isNegligible(spread)) {
            app.core.Options unchanged = new app.core.Options();
            unchanged.add(geometry);
            return unchanged;
        }

        double effectiveSpread = scaleForBlur(geometry, spread, smooth);
        int opacity = color.getAlpha();
        if (effectiveSpread < spread) {
            // A reduced spread scales opacity down in proportion. For example, a spread of 10 cut
            // to 9 keeps 90% of the alpha.
            opacity = (int) ((double) opacity * (effectiveSpread / spread));
            spread = effectiveSpread;
        }

        // Layers are drawn at alpha 255, and the colour's opacity is applied afterwards.
        app.core.Color2 opaque = new app.core.Color2(255, color);

        app.core.Options layered = buildLayers(geometry, spread, opaque);

        // A fill is added only for closed paths with a visible fill.
        if (geometry.getPath().isClosed() && geometry.getFill() != null && !geometry.getFill().isTransparent()) {
            app.core.PathElement foreground = geometry.copy();
            foreground.setStroke(null);
            foreground.setFill(new app.core.ColorOperator(opaque));
            layered.add(foreground);
        }

        // A fully opaque shadow stays as vector layers; any lower opacity is rasterized.
        return opacity == 255 ? layered : scaleImage(layered, opacity, quality, owner);
    }

    private static void scaleValues(app.core.StrokeStyle style, float reference) {
        // Null or empty dash arrays are left alone, and dash style 5 is set only when dashes are
        // rescaled.
        if (style.getDashes() != null && style.getDashes().length != 0) {
            float[] converted = new float[style.getDashes().length];

            for (int index = 0; index < style.getDashes().length; ++index) {
                converted[index] = style.getDashes()[index] * reference;
            }

            style.setDashes(converted);
            style.setDashStyle(5);
        }
    }

    private static byte[] rasterizeToBytes(app.core.Rectangle bounds, app.core.Options content, int colorMode, DocumentNode2 owner) {
        int width = app.core.MathUtil.roundToInt(app.core.CoordinateCodec.unitsToPixels(bounds.getWidth()));
        int height = app.core.MathUtil.roundToInt(app.core.CoordinateCodec.unitsToPixels(bounds.getHeight()));
        if (width != 0 && height != 0) {
            if (content.getTransform() == null) {
                content.setTransform(new app.core.FloatMatrix());
            }
            // Moves the bounds' origin to the bitmap's top-left.
            content.getTransform().translate(-bounds.getX(), -bounds.getY(), 1);

            byte[] raster;

            app.core.BitmapImage image = new app.core.BitmapImage(width, height);

            app.core.BitmapCanvas canvas;
            app.core.ImageProcessor graphics;
            try {
                canvas = new app.core.BitmapCanvas(image);
                try {
                    new app.core.DocumentRenderer(owner.getSettings()).renderNodeTo(content, canvas);
                } finally {
                    // The canvas is closed before the colour pass, so drawing is finished first.
                    // The image is closed even when rendering fails.
                    canvas.close();
                }

                graphics = new app.core.ImageProcessor(image);
                try {
                    // Applies the opacity through a colour matrix built from colorMode.
                    graphics.getAttributes().setColorMatrix(app.core.ColorMatrices.withAlpha(colorMode));
                    graphics.apply();
                    raster = graphics.toByteArray();
                } finally {
                    graphics.dispose();
                }
            } finally {
                image.close();
            }

            return raster;
        } else {
            return null;
        }
    }
}
