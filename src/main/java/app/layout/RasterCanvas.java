package app.layout;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RadialGradient;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.Typeface;

import app.core.Color2;
import app.font.cff.FillStyle;
import app.font.cff.GradientPaint;
import app.font.cff.ImageHolder;
import app.font.cff.LayerInfo;
import app.font.cff.RowLevels;

import java.util.ArrayList;
import java.util.IdentityHashMap;

/**
 * An off-screen Canvas2 that draws into a bitmap (a DocumentConverter) in pixels, as
 * RendererFactory makes it for a drawing that is filtered or saved afterwards (the soft shadow
 * blur of a shape). The transform and the clips are kept here and set on the android canvas for
 * each drawing operation, so reset can drop them; saveState remembers them together with the
 * smoothing modes, and a layer begun after a save is composed when that state is restored.
 */
final class RasterCanvas extends Canvas2 implements RenderTarget {

    /** What saveState remembers. */
    private static final class Saved {
        final Transform transform;
        final ArrayList<Path> clips;
        final int renderMode;
        final int textHint;
        final int saveCount;

        Saved(Transform transform, ArrayList<Path> clips, int renderMode, int textHint, int saveCount) {
            this.transform = transform;
            this.clips = clips;
            this.renderMode = renderMode;
            this.textHint = textHint;
            this.saveCount = saveCount;
        }
    }

    private final DocumentConverter image;

    private final Canvas canvas;

    private final RenderSettings settings;

    /** The format the image is saved in when the canvas is written out (ConverterFactory's codes). */
    private final int imageFormat;

    private Transform transform = new Transform();

    /** The clip areas in device pixels; a point is drawn only when every one holds it. */
    private ArrayList<Path> clips = new ArrayList<Path>();

    private int renderMode = 4;

    private boolean keepRenderMode;

    private int textHint = 4;

    private boolean keepTextHint;

    private final IdentityHashMap<GraphicsState, Saved> savedStates = new IdentityHashMap<GraphicsState, Saved>();

    /** Turns the font names asked for into the names of faces that can draw them; null keeps them. */
    private final FontSubstitution fonts;

    RasterCanvas(int width, int height, int imageFormat, RenderSettings settings, FontSubstitution fonts) {
        this.image = new DocumentConverter(width, height);
        this.canvas = new Canvas(this.image.getBitmap());
        this.imageFormat = imageFormat;
        this.settings = settings;
        this.fonts = fonts;
    }

    int getImageFormat() {
        return this.imageFormat;
    }

    @Override
    public RenderSettings getSettings() {
        return this.settings;
    }

    /** The resolution of the settings (96 dots per inch without settings). */
    @Override
    public float getDpi() {
        if (this.settings != null && this.settings.getHorizontalResolution() > 0) {
            return this.settings.getHorizontalResolution();
        }
        return 96f;
    }

    @Override
    public int getUnitType() {
        return 0;
    }

    @Override
    public float getUnitWidth() {
        return 1f;
    }

    @Override
    public float getUnitHeight() {
        return 1f;
    }

    @Override
    public GraphicsState saveState() {
        GraphicsState state = new GraphicsState();
        this.savedStates.put(state, new Saved(copyOf(this.transform), new ArrayList<Path>(this.clips),
                this.renderMode, this.textHint, this.canvas.getSaveCount()));
        return state;
    }

    @Override
    public void restoreState(GraphicsState state) {
        Saved saved = this.savedStates.remove(state);
        if (saved == null) {
            return;
        }
        // Layers begun since the save are composed onto what lies under them here.
        if (this.canvas.getSaveCount() > saved.saveCount) {
            this.canvas.restoreToCount(saved.saveCount);
        }
        this.transform = saved.transform;
        this.clips = saved.clips;
        if (!this.keepRenderMode) {
            this.renderMode = saved.renderMode;
        }
        if (!this.keepTextHint) {
            this.textHint = saved.textHint;
        }
    }

    @Override
    public void reset() {
        this.transform = new Transform();
        this.clips = new ArrayList<Path>();
    }

    @Override
    public int getRenderMode() {
        return this.renderMode;
    }

    @Override
    public void setRenderMode(int mode, boolean keep) {
        this.renderMode = mode;
        this.keepRenderMode = keep;
    }

    @Override
    public int getTextRenderingHint() {
        return this.textHint;
    }

    @Override
    public void setTextRenderingHint(int hint, boolean keep) {
        this.textHint = hint;
        this.keepTextHint = keep;
    }

    @Override
    public void translate(float dx, float dy) {
        this.transform.translate(dx, dy, 0);
    }

    @Override
    public void rotate(int degrees) {
        this.transform.rotate(degrees);
    }

    @Override
    public void setTransform(Transform transform) {
        this.transform = copyOf(transform);
    }

    /** A copy: changing it does not move the drawing that follows. */
    @Override
    public Transform getTransform() {
        return copyOf(this.transform);
    }

    @Override
    public void translateTransform(float dx, float dy, int order) {
        this.transform.translate(dx, dy, order);
    }

    @Override
    public void scaleTransform(float sx, float sy, int order) {
        this.transform.multiply(new Transform(sx, 0f, 0f, sy, 0f, 0f), order);
    }

    @Override
    public void rotateTransform(float angle, int order) {
        float cos = (float) Math.cos(angle);
        float sin = (float) Math.sin(angle);
        this.transform.multiply(new Transform(cos, sin, -sin, cos, 0f, 0f), order);
    }

    @Override
    public void multiplyTransform(Transform transform, int order) {
        this.transform.multiply(transform, order);
    }

    /** The transform goes before the current one, as a translation into a part of the surface. */
    @Override
    public void applyTransform(Transform transform) {
        this.transform.multiply(transform, 0);
    }

    @Override
    public void clipRect(Rect2 rect) {
        Path area = new Path();
        area.addRect(rect.getX(), rect.getY(), rect.getX() + rect.getWidth(), rect.getY() + rect.getHeight(),
                Path.Direction.CW);
        area.transform(toMatrix(this.transform));
        this.clips.add(area);
    }

    @Override
    public void beginLayer() {
        this.canvas.saveLayer(null, null);
    }

    @Override
    public void drawLine(FillStyle pen, float x1, float y1, float x2, float y2) {
        int count = this.begin();
        this.canvas.drawLine(x1, y1, x2, y2, this.penPaint(pen, new RectF(Math.min(x1, x2), Math.min(y1, y2),
                Math.max(x1, x2), Math.max(y1, y2))));
        this.canvas.restoreToCount(count);
    }

    @Override
    public void drawLine(FillStyle pen, Point from, Point to) {
        this.drawLine(pen, from.getX(), from.getY(), to.getX(), to.getY());
    }

    @Override
    public void drawRect(FillStyle pen, float x, float y, float width, float height) {
        RectF box = new RectF(x, y, x + width, y + height);
        int count = this.begin();
        this.canvas.drawRect(box, this.penPaint(pen, box));
        this.canvas.restoreToCount(count);
    }

    @Override
    public void fillRect(ImageResource brush, float x, float y, float width, float height) {
        RectF box = new RectF(x, y, x + width, y + height);
        int count = this.begin();
        this.canvas.drawRect(box, this.brushPaint(brush, box));
        this.canvas.restoreToCount(count);
    }

    /** The bitmap drawn so far (the same image for the life of the canvas). */
    @Override
    public DocumentConverter getImage() {
        return this.image;
    }

    /**
     * The bitmap drawn so far as a layer group: one placed image (PNG, keeping transparency) at the
     * origin, as large as the surface. A bitmap surface has no vector content to hand on, so a page
     * shows its pixels.
     */
    @Override
    public app.font.cff.DrawGroup toDrawGroup() {
        ByteBuffer2 png = new ByteBuffer2();
        try {
            this.image.save(png, ConverterFactory.FORMAT_PNG);
            app.font.cff.DrawGroup group = new app.font.cff.DrawGroup();
            group.add(new app.font.cff.PlacedShape(new Point(0f, 0f),
                    new Size(this.image.getWidth(), this.image.getHeight()), png.toByteArray()));
            return group;
        } finally {
            png.close();
        }
    }

    @Override
    public void drawImage(ConverterFactory image, Rect3 dest, Rect3 src, int unit) {
        if (!(image instanceof DocumentConverter)) {
            // Only raster images have pixels to copy; a metafile is played by the vector targets.
            return;
        }
        Bitmap bitmap = ((DocumentConverter) image).getBitmap();
        Rect from = new Rect(Math.round(src.getX()), Math.round(src.getY()),
                Math.round(src.getX() + src.getWidth()), Math.round(src.getY() + src.getHeight()));
        RectF to = new RectF(dest.getX(), dest.getY(), dest.getX() + dest.getWidth(), dest.getY() + dest.getHeight());
        Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
        paint.setAntiAlias(this.isSmooth());
        int count = this.begin();
        this.canvas.drawBitmap(bitmap, from, to, paint);
        this.canvas.restoreToCount(count);
    }

    /** Every operation is drawn into the bitmap when it is made, so nothing waits to be brought up to date. */
    @Override
    public void update() {
    }

    @Override
    public void drawOval(FillStyle pen, float x, float y, float width, float height) {
        RectF box = new RectF(x, y, x + width, y + height);
        int count = this.begin();
        this.canvas.drawOval(box, this.penPaint(pen, box));
        this.canvas.restoreToCount(count);
    }

    @Override
    public void fillOval(ImageResource brush, float x, float y, float width, float height) {
        RectF box = new RectF(x, y, x + width, y + height);
        int count = this.begin();
        this.canvas.drawOval(box, this.brushPaint(brush, box));
        this.canvas.restoreToCount(count);
    }

    @Override
    public void drawArc(FillStyle pen, float x, float y, float width, float height, float startAngle, float sweepAngle) {
        RectF box = new RectF(x, y, x + width, y + height);
        int count = this.begin();
        this.canvas.drawArc(box, startAngle, sweepAngle, false, this.penPaint(pen, box));
        this.canvas.restoreToCount(count);
    }

    @Override
    public void drawPath(FillStyle pen, Path2 path) {
        Path p = toPath(path);
        RectF box = new RectF();
        p.computeBounds(box, true);
        int count = this.begin();
        this.canvas.drawPath(p, this.penPaint(pen, box));
        this.canvas.restoreToCount(count);
    }

    @Override
    public void fillPath(ImageResource brush, Path2 path) {
        Path p = toPath(path);
        RectF box = new RectF();
        p.computeBounds(box, true);
        int count = this.begin();
        this.canvas.drawPath(p, this.brushPaint(brush, box));
        this.canvas.restoreToCount(count);
    }

    /** Fills with what the pen draws with: its brush, or its colour. */
    @Override
    public void fillPath(FillStyle style, Path2 path) {
        Path p = toPath(path);
        RectF box = new RectF();
        p.computeBounds(box, true);
        Paint paint = this.penPaint(style, box);
        paint.setStyle(Paint.Style.FILL);
        paint.setPathEffect(null);
        int count = this.begin();
        this.canvas.drawPath(p, paint);
        this.canvas.restoreToCount(count);
    }

    @Override
    public void drawPolygon(FillStyle pen, Point[] points) {
        Path2 path = new Path2();
        path.addPolygon(points);
        this.drawPath(pen, path);
    }

    @Override
    public void fillPolygon(ImageResource brush, Point[] points) {
        Path2 path = new Path2();
        path.addPolygon(points);
        this.fillPath(brush, path);
    }

    @Override
    public void strokeArea(FillStyle pen, Rect3 area) {
        this.drawRect(pen, area.getX(), area.getY(), area.getWidth(), area.getHeight());
    }

    @Override
    public void fillArea(ImageResource brush, Rect3 area) {
        this.fillRect(brush, area.getX(), area.getY(), area.getWidth(), area.getHeight());
    }

    @Override
    public void drawIntRect(FillStyle pen, Rect2 rect) {
        this.drawRect(pen, rect.getX(), rect.getY(), rect.getWidth(), rect.getHeight());
    }

    @Override
    public void fillBounds(ImageResource brush, Rect2 rect) {
        this.fillRect(brush, rect.getX(), rect.getY(), rect.getWidth(), rect.getHeight());
    }

    @Override
    public void drawMarker(FillStyle pen, Rect3 rect) {
        this.fillRect(new ColorFill(pen.getColor() != null ? pen.getColor() : Color2.BLACK),
                rect.getX(), rect.getY(), rect.getWidth(), rect.getHeight());
    }

    /** The width of the text and the line spacing of the font times its number of lines. */
    @Override
    public Size measureString(String text, DrawingFont font) {
        Paint paint = this.textPaint(font);
        String[] lines = text.split("\n", -1);
        float width = 0f;
        for (String line : lines) {
            width = Math.max(width, paint.measureText(line));
        }
        return new Size(width, paint.getFontSpacing() * lines.length);
    }

    /** The alignment of paint places the text's start, centre or end at x. */
    @Override
    public void drawString(String text, DrawingFont font, ColorFill fill, float x, float y, PaintState paint) {
        Paint p = this.textPaint(font);
        p.setColor(fill.getColor().toPaintColor());
        int alignment = paint != null ? paint.getAlignment() : 0;
        p.setTextAlign(alignment == 1 ? Paint.Align.CENTER : alignment == 2 ? Paint.Align.RIGHT : Paint.Align.LEFT);
        float lineHeight = p.getFontSpacing();
        int count = this.begin();
        String[] lines = text.split("\n", -1);
        for (int i = 0; i < lines.length; i++) {
            this.canvas.drawText(lines[i], x, y + i * lineHeight - p.getFontMetrics().ascent, p);
        }
        this.canvas.restoreToCount(count);
    }

    /**
     * Lines broken at spaces to fit the box (unless paint asks for no wrap, 0x1000), placed by the
     * alignment and the line alignment of paint, clipped to the box unless paint has 0x4000.
     */
    @Override
    public void drawStringInBox(String text, DrawingFont font, ColorFill fill, Rect3 box, PaintState paint) {
        PaintState state = paint != null ? paint : PaintState.genericDefault();
        Paint p = this.textPaint(font);
        p.setColor(fill.getColor().toPaintColor());
        ArrayList<String> lines = new ArrayList<String>();
        for (String part : text.split("\n", -1)) {
            if ((state.getFlags() & 0x1000) != 0) {
                lines.add(part);
            } else {
                wrap(part, p, box.getWidth(), lines);
            }
        }
        Paint.FontMetrics metrics = p.getFontMetrics();
        float lineHeight = p.getFontSpacing();
        float height = lineHeight * lines.size();
        float top = box.getY();
        if (state.getLineAlignment() == 1) {
            top += (box.getHeight() - height) / 2f;
        } else if (state.getLineAlignment() == 2) {
            top += box.getHeight() - height;
        }
        int count = this.begin();
        if ((state.getFlags() & 0x4000) == 0) {
            this.canvas.clipRect(box.getX(), box.getY(), box.getX() + box.getWidth(), box.getY() + box.getHeight());
        }
        for (int i = 0; i < lines.size(); i++) {
            String line = lines.get(i);
            float width = p.measureText(line);
            float x = box.getX();
            if (state.getAlignment() == 1) {
                x += (box.getWidth() - width) / 2f;
            } else if (state.getAlignment() == 2) {
                x += box.getWidth() - width;
            }
            this.canvas.drawText(line, x, top + i * lineHeight - metrics.ascent, p);
        }
        this.canvas.restoreToCount(count);
    }

    /** Breaks text at the last space before it gets wider than maxWidth; a longer word keeps its own line. */
    private static void wrap(String text, Paint paint, float maxWidth, ArrayList<String> lines) {
        String line = null;
        for (String word : text.split(" ")) {
            String candidate = line == null ? word : line + " " + word;
            if (line != null && paint.measureText(candidate) > maxWidth) {
                lines.add(line);
                line = word;
            } else {
                line = candidate;
            }
        }
        lines.add(line == null ? "" : line);
    }

    /** Saves the android canvas and sets the clips (in device pixels) and the transform on it. */
    private int begin() {
        int count = this.canvas.save();
        this.canvas.setMatrix(null);
        for (Path clip : this.clips) {
            this.canvas.clipPath(clip);
        }
        this.canvas.setMatrix(toMatrix(this.transform));
        return count;
    }

    /** Smoothing modes 2 (high quality) and 4 (anti-alias) smooth lines and areas. */
    private boolean isSmooth() {
        return this.renderMode == 2 || this.renderMode == 4;
    }

    private Paint penPaint(FillStyle pen, RectF bounds) {
        Paint paint = new Paint();
        paint.setAntiAlias(this.isSmooth());
        paint.setStyle(Paint.Style.STROKE);
        if (pen.getPenType() != 0 && pen.getBrush() != null) {
            this.applyBrush(paint, pen.getBrush(), bounds);
        } else {
            paint.setColor(pen.getColor() != null ? pen.getColor().toPaintColor() : 0xFF000000);
        }
        float width = pen.getLineWidth();
        paint.setStrokeWidth(width);
        switch (pen.getHeadCap()) {
            case 1:
                paint.setStrokeCap(Paint.Cap.SQUARE);
                break;
            case 2:
                paint.setStrokeCap(Paint.Cap.ROUND);
                break;
            default:
                paint.setStrokeCap(Paint.Cap.BUTT);
                break;
        }
        switch (pen.getJoin()) {
            case 1:
                paint.setStrokeJoin(Paint.Join.BEVEL);
                break;
            case 2:
                paint.setStrokeJoin(Paint.Join.ROUND);
                break;
            default:
                paint.setStrokeJoin(Paint.Join.MITER);
                paint.setStrokeMiter(Math.max(1f, pen.getMiterLimit()));
                break;
        }
        float[] dashes = dashPattern(pen.getDashMode(), pen.getDashPattern());
        if (dashes != null) {
            float unit = width > 0f ? width : 1f;
            float[] intervals = new float[dashes.length % 2 == 0 ? dashes.length : dashes.length * 2];
            for (int i = 0; i < intervals.length; i++) {
                intervals[i] = Math.max(dashes[i % dashes.length] * unit, 0.01f);
            }
            paint.setPathEffect(new DashPathEffect(intervals, pen.getDashOffset() * unit));
        }
        return paint;
    }

    /** The dash and gap lengths in pen widths: 1 dash, 2 dot, 3 dash-dot, 4 dash-dot-dot, 5 the pen's own; null solid. */
    private static float[] dashPattern(int mode, float[] custom) {
        switch (mode) {
            case 1:
                return new float[] {3f, 1f};
            case 2:
                return new float[] {1f, 1f};
            case 3:
                return new float[] {3f, 1f, 1f, 1f};
            case 4:
                return new float[] {3f, 1f, 1f, 1f, 1f, 1f};
            case 5:
                return custom != null && custom.length > 0 ? custom : null;
            default:
                return null;
        }
    }

    private Paint brushPaint(ImageResource brush, RectF bounds) {
        Paint paint = new Paint();
        paint.setAntiAlias(this.isSmooth());
        paint.setStyle(Paint.Style.FILL);
        this.applyBrush(paint, brush, bounds);
        return paint;
    }

    /**
     * Sets what the brush paints with on paint: a colour, a gradient over its own bounds (or those
     * of the drawn shape for a two-colour background gradient), or a tiled image. A hatch paints
     * the average of its two colours. A brush of another kind paints nothing.
     */
    private void applyBrush(Paint paint, ImageResource brush, RectF bounds) {
        if (brush instanceof ColorFill) {
            paint.setColor(((ColorFill) brush).getColor().toPaintColor());
        } else if (brush instanceof LinearGradient2) {
            LinearGradient2 gradient = (LinearGradient2) brush;
            Rect3 r = gradient.getBounds();
            Float angle = gradient.getAngle();
            float[] line = angle == null
                    ? new float[] {r.getX(), r.getY(), r.getX() + r.getWidth(), r.getY() + r.getHeight()}
                    : gradientLine(r.getX(), r.getY(), r.getWidth(), r.getHeight(), angle.floatValue());
            int[] colors;
            float[] positions = null;
            GradientStops stops = gradient.getStops();
            if (stops != null && stops.getColors() != null && stops.getColors().length >= 2) {
                colors = toColors(stops.getColors());
                positions = stops.getPositions();
            } else {
                colors = new int[] {gradient.getStartColor().toPaintColor(), gradient.getEndColor().toPaintColor()};
            }
            Shader shader = new LinearGradient(line[0], line[1], line[2], line[3], colors, positions,
                    gradient.getSpreadMode() == 4 ? Shader.TileMode.CLAMP
                            : gradient.getSpreadMode() == 0 ? Shader.TileMode.REPEAT : Shader.TileMode.MIRROR);
            shader.setLocalMatrix(toMatrix(gradient.getTransform()));
            paint.setShader(shader);
        } else if (brush instanceof GradientFill) {
            GradientFill gradient = (GradientFill) brush;
            float angle = gradient.getType() == 1 ? 90f : gradient.getType() == 2 ? 45f : gradient.getType() == 3 ? 135f : 0f;
            float[] line = gradientLine(bounds.left, bounds.top, bounds.width(), bounds.height(), angle);
            paint.setShader(new LinearGradient(line[0], line[1], line[2], line[3],
                    gradient.getStartColor().toPaintColor(), gradient.getEndColor().toPaintColor(), Shader.TileMode.CLAMP));
        } else if (brush instanceof GradientPaint) {
            GradientPaint gradient = (GradientPaint) brush;
            GradientStops stops = gradient.getStops();
            if (stops == null || stops.getColors() == null || stops.getColors().length == 0) {
                return;
            }
            Rect3 r = gradient.getBounds();
            float radius = Math.max(r.getWidth(), r.getHeight()) / 2f;
            if (stops.getColors().length == 1 || radius <= 0f) {
                paint.setColor(stops.getColors()[0].toPaintColor());
                return;
            }
            // Stops run from 0 at the outline to 1 at the centre; a radial gradient runs outwards.
            int n = stops.getColors().length;
            int[] colors = new int[n];
            float[] positions = new float[n];
            for (int i = 0; i < n; i++) {
                colors[i] = stops.getColors()[n - 1 - i].toPaintColor();
                positions[i] = 1f - stops.getPositions()[n - 1 - i];
            }
            paint.setShader(new RadialGradient(r.getX() + r.getWidth() / 2f, r.getY() + r.getHeight() / 2f, radius,
                    colors, positions, Shader.TileMode.CLAMP));
        } else if (brush instanceof ImageHolder) {
            ConverterFactory texture = ((ImageHolder) brush).getValue();
            if (texture instanceof DocumentConverter) {
                paint.setShader(new BitmapShader(((DocumentConverter) texture).getBitmap(), Shader.TileMode.REPEAT,
                        Shader.TileMode.REPEAT));
            }
        } else if (brush instanceof LayerInfo) {
            LayerInfo layer = (LayerInfo) brush;
            if (!(layer.getImage() instanceof DocumentConverter)) {
                return;
            }
            Bitmap bitmap = ((DocumentConverter) layer.getImage()).getBitmap();
            Rect3 area = layer.getBounds();
            Matrix placement = new Matrix();
            if (layer.isCropped() && area != null) {
                // the shown part of the width (offset and width in percent) is stretched over the area
                float left = bitmap.getWidth() * layer.getCropOffset() / 100f;
                float shown = layer.getCropWidth() > 0 ? bitmap.getWidth() * layer.getCropWidth() / 100f : bitmap.getWidth();
                placement.setTranslate(-left, 0f);
                placement.postScale(area.getWidth() / shown, area.getHeight() / bitmap.getHeight());
            } else if (layer.getTileMode() != 0 && area != null) {
                placement.setScale(area.getWidth() / bitmap.getWidth(), area.getHeight() / bitmap.getHeight());
            }
            if (area != null) {
                placement.postTranslate(area.getX(), area.getY());
            }
            Shader shader = layer.getTileMode() == 0 && !layer.isCropped()
                    ? new BitmapShader(bitmap, Shader.TileMode.REPEAT, Shader.TileMode.REPEAT)
                    : new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
            shader.setLocalMatrix(placement);
            paint.setShader(shader);
        } else if (brush instanceof RowLevels) {
            RowLevels hatch = (RowLevels) brush;
            paint.setColor(mix(hatch.getForeground(), hatch.getBackground()));
        } else {
            paint.setColor(0);
        }
    }

    /** The line across the box at angle degrees through its centre, reaching its corners (x1, y1, x2, y2). */
    private static float[] gradientLine(float x, float y, float width, float height, float angle) {
        double r = Math.toRadians(angle);
        float cos = (float) Math.cos(r);
        float sin = (float) Math.sin(r);
        float half = (Math.abs(width * cos) + Math.abs(height * sin)) / 2f;
        float cx = x + width / 2f;
        float cy = y + height / 2f;
        return new float[] {cx - cos * half, cy - sin * half, cx + cos * half, cy + sin * half};
    }

    private static int[] toColors(Color2[] colors) {
        int[] result = new int[colors.length];
        for (int i = 0; i < colors.length; i++) {
            result[i] = colors[i].toPaintColor();
        }
        return result;
    }

    private static int mix(Color2 a, Color2 b) {
        return ((a.getAlpha() + b.getAlpha()) / 2) << 24 | ((a.getRed() + b.getRed()) / 2) << 16
                | ((a.getGreen() + b.getGreen()) / 2) << 8 | (a.getBlue() + b.getBlue()) / 2;
    }

    /** A paint for text in font: the face (its name mapped by the font substitution) and style, the size in pixels (points at the canvas resolution). */
    private Paint textPaint(DrawingFont font) {
        Paint paint = new Paint();
        paint.setAntiAlias(this.textHint == 0 || this.textHint >= 3);
        int style = (font.isBold() ? Typeface.BOLD : 0) | (font.isItalic() ? Typeface.ITALIC : 0);
        String name = this.fonts != null ? this.fonts.mapName(font.getName()) : null;
        paint.setTypeface(Typeface.create(name != null ? name : font.getName(), style));
        paint.setTextSize(font.getUnit() == DrawingFont.UNIT_POINT ? font.getSize() * this.getDpi() / 72f : font.getSize());
        paint.setUnderlineText(font.isUnderline());
        paint.setStrikeThruText(font.isStrikeout());
        return paint;
    }

    /** The path's figures: type 0 starts a figure, 1 a line, 3 the first of three Bezier points; 0x80 closes. */
    private static Path toPath(Path2 path) {
        Path result = new Path();
        result.setFillType(Path.FillType.EVEN_ODD);
        Point[] points = path.getPoints();
        byte[] types = path.getTypes();
        for (int i = 0; i < points.length; i++) {
            int type = types[i] & 0x07;
            if (type == 0) {
                result.moveTo(points[i].getX(), points[i].getY());
            } else if (type == 3 && i + 2 < points.length) {
                result.cubicTo(points[i].getX(), points[i].getY(), points[i + 1].getX(), points[i + 1].getY(),
                        points[i + 2].getX(), points[i + 2].getY());
                i += 2;
            } else {
                result.lineTo(points[i].getX(), points[i].getY());
            }
            if ((types[i] & 0x80) != 0) {
                result.close();
            }
        }
        return result;
    }

    private static Matrix toMatrix(Transform transform) {
        float[] e = transform.getElements();
        Matrix matrix = new Matrix();
        matrix.setValues(new float[] {e[0], e[2], e[4], e[1], e[3], e[5], 0f, 0f, 1f});
        return matrix;
    }

    private static Transform copyOf(Transform transform) {
        float[] e = transform.getElements();
        return new Transform(e[0], e[1], e[2], e[3], e[4], e[5]);
    }
}
