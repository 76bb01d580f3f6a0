/*
 * Turns layer images and gradient paints into groups of drawable shapes in point units, converting
 * pixel bounds with UnitConverter.pixelsToPoints. buildLayer places a layer image either as a
 * PNG-encoded raster of tiled or stretched pixels, or as one or more placed copies of metafile
 * data. buildPolygons approximates a linear gradient with one filled quadrilateral per pair of
 * adjacent stops, then tiles copies out to a clip rectangle. buildFromSource goes through
 * buildGradient, which reverses the stops and passes them to buildGradientStroke. That method
 * draws scaled, stroked copies of the paint's shape, growing from the center outward.
 */
package app.font.cff;

import app.core.Color2;
import app.layout.ObjectLookup;
import app.layout.ListUtil;
import app.layout.ConverterFactory;
import app.layout.DocumentConverter;
import app.layout.Point;
import app.layout.Rect2;
import app.layout.Rect3;
import app.layout.Size;
import app.layout.GradientStops;
import app.layout.LinearGradient2;
import app.layout.Path2;
import app.layout.Transform;
import app.layout.ByteBuffer2;
import app.layout.ByteStream;
import app.text.codec.ExceptionFormatter;

import java.util.ArrayList;
import java.util.Collections;

public class ChartObject {

    /**
     * Clamps each channel to 0..255 before building the color. In buildGradientStroke the last
     * step can run up to half a step past the end stop, so ratio can exceed 1 and push a channel
     * past its end value, for example 256.
     */
    private static Color2 makeColor(int r, int g, int b) {
        if (r < 0) {r = 0;}
        if (r > 255) {r = 255;}

        if (g < 0) {g = 0;}
        if (g > 255) {g = 255;}

        if (b < 0) {b = 0;}
        if (b > 255) {b = 255;}
        return Color2.rgb(r, g, b);
    }

    /**
     * size_x and size_y are the tile counts needed to cover the bounds, rounded up. Bounds 250
     * wide with an image 100 wide gives ceil(2.5) = 3 columns, and the last column runs past the
     * bounds. An image source that is neither a DocumentConverter nor a MetafileImage yields an
     * empty group.
     */
    public static DrawGroup buildLayer(LayerInfo layerInfo, Rect3 clipRect) {
        DrawGroup group = new DrawGroup();
        ConverterFactory imgSrc = layerInfo.getImage();
        Rect3 bounds = layerInfo.getBounds();
        Rect3 pageBounds = new Rect3((float)UnitConverter.pixelsToPoints(bounds.getX()), (float)UnitConverter.pixelsToPoints(bounds.getY()), (float)UnitConverter.pixelsToPoints(bounds.getWidth()), (float)UnitConverter.pixelsToPoints(bounds.getHeight()));
        int size_x = (int)Math.ceil(bounds.getWidth() / imgSrc.getWidth());
        int size_y = (int)Math.ceil(bounds.getHeight() / imgSrc.getHeight());

        // Raster path: draws into a new image the pixel size of the bounds, at the source's
        // resolution, encodes it as PNG into imageStream, and places that stream at the layer's
        // position and size in points.
        if (imgSrc instanceof DocumentConverter) {
            ByteStream imageStream = new ByteBuffer2();
            ConverterFactory img = new DocumentConverter((int)bounds.getWidth(), (int)bounds.getHeight());
            img.setResolution(imgSrc.getHorizontalResolution(), imgSrc.getVerticalResolution());
            Canvas target = Canvas.create(img);

            // Tile mode 0 repeats the source at its own size from the top-left corner, column by
            // column. Any other mode stretches the whole source once over the full target.
            if (layerInfo.getTileMode() == 0) {
                int drawingX = 0;
                int i = 0;
                while (i < size_x) {
                    int drawingY = 0;
                    for (int j = 0; j < size_y; j++) {
                        target.drawImage(imgSrc, new Rect2(drawingX, drawingY, imgSrc.getWidth(), imgSrc.getHeight()));
                        drawingY += imgSrc.getHeight();
                    }
                    drawingX += imgSrc.getWidth();
                    i++;
                }
            } else target.drawImageScaled(imgSrc, new Rect3(0, 0, img.getWidth(), img.getHeight()), new Rect3(0, 0, imgSrc.getWidth(), imgSrc.getHeight()), 2);

            // The canvas is released before the image is encoded, and the image is released after
            // the save.
            target.dispose();
            try {
                img.save(imageStream, ConverterFactory.FORMAT_PNG);
                img.dispose();
                PlacedShape placed = PlacedShape.fromStream(new Point(pageBounds.getX(), pageBounds.getY()), new Size(pageBounds.getWidth(), pageBounds.getHeight()), imageStream);
                imageStream.close();
                group.add(placed);
            } catch (Exception e) {
                ExceptionFormatter.ignore(e);
            }
        } else if (imgSrc instanceof MetafileImage) {
            if (layerInfo.getTileMode() == 0) {
                float drawingX = pageBounds.getX();
                int i = 0;
                while (i < size_x) {
                    float drawingY = pageBounds.getY();
                    for (int j = 0; j < size_y; j++) {
                        Point topLeft = new Point(drawingX, drawingY);
                        Size bottomRight = new Size(imgSrc.getWidth(), imgSrc.getHeight());
                        group.add(new PlacedShape(topLeft, bottomRight, ((MetafileImage) imgSrc).getData()));
                        drawingY += imgSrc.getHeight();
                    }
                    drawingX += imgSrc.getWidth();
                    i++;
                }
            } else {
                // Non-tiled metafile: one copy is stretched over the whole page bounds.
                Point topLeft = new Point(pageBounds.getX(), pageBounds.getY());
                Size bottomRight = new Size(pageBounds.getWidth(), pageBounds.getHeight());
                group.add(new PlacedShape(topLeft, bottomRight, ((MetafileImage) imgSrc).getData()));
            }
        }
        return group;
    }

    public static DrawGroup buildFromSource(GradientPaint paint) {
        return buildGradient(paint);
    }

    /**
     * When the gradient has an angle, the bands are built in page points and rotated. Otherwise
     * they are built in the gradient's pixel space, mapped through its transform, then converted
     * to points. Missing stops give an empty group.
     */
    public static DrawGroup buildPolygons(LinearGradient2 gradient, Rect3 clip) {
        DrawGroup drawings = new DrawGroup();
        GradientStops stops = gradient.getStops();
        if (stops == null) return drawings;
        Rect3 bounds = gradient.getBounds();
        Rect3 pageRect = new Rect3((float)UnitConverter.pixelsToPoints(bounds.getX()), (float)UnitConverter.pixelsToPoints(bounds.getY()), (float)UnitConverter.pixelsToPoints(bounds.getWidth()), (float)UnitConverter.pixelsToPoints(bounds.getHeight()));
        Transform matrix;
        if (gradient.getAngle() != null) {
            double angle = gradient.getAngle().doubleValue();
            double xcoord = pageRect.getX() + pageRect.getWidth() / 2.0f;
            double ycoord = pageRect.getY() + pageRect.getHeight() / 2.0f;
            PlanePoint start = new PlanePoint.Precise(xcoord, ycoord);
            // size of the box that covers the rotated rectangle
            double w = pageRect.getWidth() * Math.abs(Math.cos(Math.PI * angle / 180.0)) + pageRect.getHeight() * Math.abs(Math.sin(Math.PI * angle / 180.0));
            double h = pageRect.getHeight() * Math.abs(Math.cos(Math.PI * angle / 180.0)) + pageRect.getWidth() * Math.abs(Math.sin(Math.PI * angle / 180.0));
            PlaneRect r = new PlaneRects.Precise(start.getX() - w / 2, start.getY() - h / 2, w, h);
            Transform rotation = new Transform();
            // Bands are laid out side by side along x in the unrotated covering box r, then
            // rotated about the rectangle's center by the gradient angle.
            rotation.rotateAt((float) angle, new Point(start.getX(), start.getY()));
            double shiftX = r.getX();
            Color2[] colors = stops.getColors();
            float[] stopAlphas = stops.getPositions();
            // Each pair of stops i-1 and i makes one band, whose width is r's width times the gap
            // between their positions. With positions 0, 0.25, 1 and r 200 wide, the bands are 50
            // and 150 wide; the first is drawn 51 wide. shiftX always advances by the unpadded
            // width.
            for (int i = 1; i < stops.getColors().length; i++) {
                double gradientWidth = r.getWidth() * (stopAlphas[i] - stopAlphas[i - 1]);
                // every part but the last one overlaps the next by one unit
                double partWidth = i != stops.getColors().length - 1 ? gradientWidth + 1.0 : gradientWidth;
                PlaneRect part = new PlaneRects.Precise(shiftX, r.getY(), partWidth, h);
                Point leftTop = new Point(part.getX(), part.getY());
                Point leftBottom = new Point(part.getX(), part.getY() + part.getHeight());
                Point rightBottom = new Point(part.getX() + part.getWidth(), part.getY() + part.getHeight());
                Point rightTop = new Point(part.getX() + part.getWidth(), part.getY());
                // These two points sit on the band's left and right edges at the center height.
                // After rotation they become the axis points handed to the band's fill.
                Point gradientCenterPlus = new Point(part.getX(), start.getY());
                Point gradientCenterMinus = new Point(part.getX() + part.getWidth(), start.getY());

                Point[] points = new Point[] { leftTop, leftBottom, rightBottom, rightTop, gradientCenterPlus, gradientCenterMinus };
                rotation.transformPoints(points);
                Point[] polyPoints = { points[0], points[1], points[2], points[3] };
                FilledShape fs = FilledShape.fromPoints(polyPoints, true);
                // The fill takes the two rotated edge points, the two stop colors and 1.0.
                FontSubset gp = new FontSubset(points[4], points[5], colors[i - 1], colors[i], (float)(1.0f));
                fs.setFill(gp);
                drawings.add(fs);
                shiftX += gradientWidth;
            }
            return drawings;
        } else {
            matrix = gradient.getTransform();
            Color2[] colors = stops.getColors();
            float[] stopAlphas = stops.getPositions();
            // drop repeated stop positions, keeping the color of the last stop at each position
            if (stopAlphas.length > 1) {
                ArrayList positions = new ArrayList();
                ArrayList stopColors = new ArrayList();

                positions.add(stopAlphas[stopAlphas.length - 1]);
                stopColors.add(colors[stopAlphas.length - 1]);

                // Scanning from the last stop backward, a position equal to the last kept one is
                // skipped. Positions 0, 0.5, 0.5, 1 with colors A, B, C, D keep 1/D, 0.5/C and
                // 0/A, which reverse to 0, 0.5, 1 and A, C, D. Only repeats that sit next to each
                // other are caught.
                float oldGP = stopAlphas[stopAlphas.length - 1];
                for (int aa = stopAlphas.length - 2; aa >= 0; aa--) {
                    float f = stopAlphas[aa];
                    if (f == oldGP) continue;
                    oldGP = f;
                    positions.add(stopAlphas[aa]);
                    stopColors.add(colors[aa]);
                }
                Collections.reverse(positions);
                Collections.reverse(stopColors);
                stopAlphas = new float[positions.size()];
                for (int i = 0; i < positions.size(); i++) {
                    stopAlphas[i] = (float)positions.get(i);
                }
                colors = ObjectLookup.castOrNull(ListUtil.toArray(stopColors, Color2.class), Color2[].class);
            }
            // The two end stops give one x each and every inner stop gives two, so 3 stops give 1
            // + 2 + 1 = 4 points. A single stop gives 0 points, and no band is drawn.
            final int numberOfPoints = stopAlphas.length * 2 - 2;
            Point[] gradientStart = new Point[numberOfPoints];
            Point[] gradientEnd = new Point[stopAlphas.length * 2 - 2];
            int counter = 0;
            for (int ST_number = 0; ST_number < stopAlphas.length; ST_number++) {
                // An inner stop gets a point one pixel right of its position, then one at the
                // position. With stops 0, 0.5, 1 over 100 pixels from x = 0, the xs are 0, 51, 50,
                // 100. Band 0 spans points 0 to 1 (0..51) and band 1 spans points 2 to 3
                // (50..100), so neighbouring bands overlap by one pixel.
                if (ST_number > 0 && ST_number < stopAlphas.length - 1) {
                    gradientStart[counter] = new Point(bounds.getLeft() + stopAlphas[ST_number] * bounds.getWidth() + 1.0f, bounds.getTop());
                    gradientEnd[counter] = new Point(bounds.getLeft() + stopAlphas[ST_number] * bounds.getWidth() + 1.0f, bounds.getBottom());
                    counter++;
                    gradientStart[counter] = new Point(gradientStart[counter - 1].getX() - 1.0f, gradientStart[counter - 1].getY());
                    gradientEnd[counter] = new Point(gradientEnd[counter - 1].getX() - 1.0f, gradientEnd[counter - 1].getY());
                    counter++;
                } else {
                    gradientStart[counter] = new Point(bounds.getLeft() + stopAlphas[ST_number] * bounds.getWidth(), bounds.getTop());
                    gradientEnd[counter] = new Point(bounds.getLeft() + stopAlphas[ST_number] * bounds.getWidth(), bounds.getBottom());
                    counter++;
                }
            }
            // The gradient transform works in pixel space, so it is applied before the
            // pixel-to-point conversion below.
            matrix.transformPoints(gradientStart);
            matrix.transformPoints(gradientEnd);

            // Coordinates within 0.0001 of zero become exactly 0. For example, a -0.00003 left by
            // a rotation snaps to 0.
            snapToPixels(gradientStart);
            snapToPixels(gradientEnd);

            for (int aa = 0; aa < numberOfPoints; aa++) {
                gradientStart[aa] = new Point((float) UnitConverter.pixelsToPoints(gradientStart[aa].getX()), (float) UnitConverter.pixelsToPoints(gradientStart[aa].getY()));
                gradientEnd[aa] = new Point((float) UnitConverter.pixelsToPoints(gradientEnd[aa].getX()), (float) UnitConverter.pixelsToPoints(gradientEnd[aa].getY()));
            }

            int ST_number = 0;
            int polyPointsCounter = 0;
            // Band k uses start and end points 2k and 2k+1, which is why polyPointsCounter steps
            // by 2 while the stop index steps by 1.
            while (ST_number < colors.length - 1) {
                FontSubset gp = new FontSubset(gradientStart[polyPointsCounter], gradientStart[polyPointsCounter + 1], colors[ST_number], colors[ST_number + 1], (float)(1.0f));
                Point[] gradientPoints = new Point[] { gradientStart[polyPointsCounter], gradientStart[polyPointsCounter + 1], gradientEnd[polyPointsCounter + 1], gradientEnd[polyPointsCounter] };
                FilledShape fs = FilledShape.fromPoints(gradientPoints, true);
                fs.setFill(gp);
                drawings.add(fs);
                ST_number++;
                polyPointsCounter += 2;
            }
            // repeat the gradient in each direction until it covers the clip area
            if (!clip.isEmpty() && gradient.getSpreadMode() != 4) {
                DrawGroup group = new DrawGroup();
                group.add(drawings);
                Path2 clipPolygon = new Path2();
                clipPolygon.addRectangle(bounds);

                Rect3 bgRegion = clipPolygon.getTransformedBounds(matrix);
                Rect3 repeatRegion = new Rect3((float)UnitConverter.pixelsToPoints(bgRegion.getX()), (float)UnitConverter.pixelsToPoints(bgRegion.getY()), (float)UnitConverter.pixelsToPoints(bgRegion.getWidth()), (float)UnitConverter.pixelsToPoints(bgRegion.getHeight()));
                int repeatLimit = 0;
                // A copy is added while the region's edge, less one unit and less the copies so
                // far, still lies past the clip edge. With the region at x = 100, width 50, and
                // the clip at x = 0, the checks are 99 > 0 and 49 > 0, giving shifts -50 and -100.
                // The next check, -1 > 0, stops the loop.
                while (repeatRegion.getX() - 1.0f - repeatLimit * repeatRegion.getWidth() > clip.getX()) {
                    repeatLimit++;
                    DrawGroup copy = new DrawGroup();
                    copy.setTransform(new Transform(1.0f, 0.0f, 0.0f, 1.0f, -repeatLimit * repeatRegion.getWidth(), 0.0f));
                    copy.add(drawings);
                    group.add(copy);
                }
                repeatLimit = 0;
                while (repeatRegion.getRight() + 1.0f + repeatLimit * repeatRegion.getWidth() < clip.getRight()) {
                    repeatLimit++;
                    DrawGroup copy = new DrawGroup();
                    copy.setTransform(new Transform(1.0f, 0.0f, 0.0f, 1.0f, repeatLimit * repeatRegion.getWidth(), 0.0f));
                    copy.add(drawings);
                    group.add(copy);
                }
                repeatLimit = 0;
                while (repeatRegion.getY() - 1.0f - repeatLimit * repeatRegion.getHeight() > clip.getY()) {
                    repeatLimit++;
                    DrawGroup copy = new DrawGroup();
                    copy.setTransform(new Transform(1.0f, 0.0f, 0.0f, 1.0f, 0.0f, -repeatLimit * repeatRegion.getHeight()));
                    copy.add(drawings);
                    group.add(copy);
                }
                repeatLimit = 0;
                while (repeatRegion.getBottom() + 1.0f + repeatLimit * repeatRegion.getHeight() < clip.getBottom()) {
                    repeatLimit++;
                    DrawGroup copy = new DrawGroup();
                    copy.setTransform(new Transform(1.0f, 0.0f, 0.0f, 1.0f, 0.0f, repeatLimit * repeatRegion.getHeight()));
                    copy.add(drawings);
                    group.add(copy);
                }
                return group;
            }
            return drawings;
        }
    }

    /**
     * Bounds is the center point. For each stop pair, the span t = gap * radius is walked in steps
     * of delta: t / 30 when t is under 30, otherwise 1. So radius 50 over stops 0 and 1 gives 51
     * steps (0 through 50). A span of 12 uses steps of 0.4. Every step except the very first draws
     * the paint's shape scaled by total_delta / radius and stroked in the interpolated color. Any
     * exception is ignored, and the strokes built so far are returned.
     */
    public static DrawGroup buildGradientStroke(Point bounds, float radius, float[] stops, Color2[] colors, GradientPaint paint) {
        DrawGroup group = new DrawGroup();
        try {
            double total_delta = 0;
            for (int stop = 1; stop < colors.length; stop++) {
                Color2 startColor = colors[stop - 1];
                Color2 endColor = colors[stop];
                int r1 = startColor.getRed() & 0xFF;
                int g1 = startColor.getGreen() & 0xFF;
                int b1 = startColor.getBlue() & 0xFF;
                int r2 = endColor.getRed() & 0xFF;
                int g2 = endColor.getGreen() & 0xFF;
                int b2 = endColor.getBlue() & 0xFF;
                double t = (stops[stop] - stops[stop - 1]) * radius;
                double delta = (t < 30.0f) ? (t / 30.0f) : (1.0f);
                for (double current_d = 0.0f; current_d < (t + delta / 2.0f); current_d += delta) {
                    double ratio = current_d / t;
                    int r = (int)(r1 + (r2 - r1) * ratio);
                    int g = (int)(g1 + (g2 - g1) * ratio);
                    int b = (int)(b1 + (b2 - b1) * ratio);
                    Color2 c = makeColor(r, g, b);
                    if (total_delta > 0.0f) {
                        // scaled copy of the shape, stroked with the interpolated color
                        float strokeRadius = (float)(total_delta / radius);
                        // Dividing by the scale keeps the stroke 1.5 * delta wide after scaling,
                        // half a step wider than the spacing, so neighbouring rings overlap.
                        float strokeWidth = (float)Math.abs((delta * 1.5) / strokeRadius);
                        TextState stroke = new TextState(c, strokeWidth);
                        DrawGroup grpStroke = new DrawGroup();
                        float cx1 = 1.0f - strokeRadius;
                        // Scale s with translation (1 - s) * center keeps the center fixed: the
                        // center maps to s*c + (1 - s)*c = c.
                        grpStroke.setTransform(new Transform(strokeRadius, 0.0f, 0.0f, strokeRadius, cx1 * bounds.getX(), cx1 * bounds.getY()));
                        FilledShape pathStroked = paint.getShape();
                        pathStroked.setStroke(stroke);
                        grpStroke.add(pathStroked);
                        group.add(grpStroke);
                    }
                    total_delta += delta;
                }
            }
        } catch (Exception e) {
            ExceptionFormatter.ignore(e);
        }
        return group;
    }

    public static ArrayList splitLine(Color2 startColor, Color2 endColor, Rect3 clip, int deltaAngle, int maxItems) {
        return LineSplitter.split(startColor, endColor, clip, deltaAngle, maxItems);
    }


    /**
     * Changed points are replaced in the array with a new Point holding the snapped coordinates.
     */
    private static void snapToPixels(Point[] points) {
        for (int i = 0; i < points.length; i++) {
            Point p = points[i];
            boolean changed = false;
            if (Math.abs(p.getX()) < 0.0001f) {
                p.setX(0.0f);
                changed = true;
            }
            if (Math.abs(p.getY()) < 0.0001f) {
                p.setY(0.0f);
                changed = true;
            }
            if (changed) {
                points[i] = new Point(p.getX(), p.getY());
            }
        }
    }

    /**
     * The center is the page center and the radius is half the larger side, so a 200 by 100 page
     * gives a radius of 100.
     */
    private static DrawGroup buildGradient(GradientPaint paint) {
        DrawGroup drawings = new DrawGroup();
        GradientStops stops = paint.getStops();
        if (stops == null) return drawings;
        Rect3 bounds = paint.getBounds();
        Rect3 pageRc = new Rect3((float)UnitConverter.pixelsToPoints(bounds.getX()), (float)UnitConverter.pixelsToPoints(bounds.getY()), (float)UnitConverter.pixelsToPoints(bounds.getWidth()), (float)UnitConverter.pixelsToPoints(bounds.getHeight()));
        Color2[] colors = new Color2[stops.getColors().length];
        float[] positions = new float[colors.length];
        // stops in reverse order, positions measured from the outer edge
        for (int aa = 0; aa < colors.length; aa++) {
            int rev_idx = colors.length - 1 - aa;
            colors[aa] = stops.getColors()[rev_idx];
            positions[aa] = (float)(1.0f) - stops.getPositions()[rev_idx];
        }
        drawings.add(buildGradientStroke(new Point(pageRc.getX() + pageRc.getWidth() / 2.0f, pageRc.getY() + pageRc.getHeight() / 2.0f), ((pageRc.getWidth() < pageRc.getHeight()) ? pageRc.getHeight() : pageRc.getWidth()) / 2.0f, positions, colors, paint));
        return drawings;
    }
}
