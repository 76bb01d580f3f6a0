package app.font.cff;

import app.layout.Point;
import app.layout.Rect3;
import app.layout.Size;

import java.util.ArrayDeque;
import java.util.HashMap;

/**
 * Plays the records of an enhanced metafile (the context's records) onto a device: it reads the
 * header, gives each record to processOperator with a reader over it, and keeps what the records
 * share: the device context with its saved copies, the object table, the current position and the
 * viewport. Drawing goes to the canvas, a device over the options' group.
 */
public abstract class BaseContentProcessor {
    private final ProcessingContext context;
    private final HashMap<Long, EmfObject> objects = new HashMap<Long, EmfObject>();
    private final ArrayDeque<PlaybackState> saved = new ArrayDeque<PlaybackState>();
    private final PlaybackCanvas canvas;
    private PlaybackState state;
    private MapDataReader reader;

    protected BaseContentProcessor(ProcessingContext context, RenderOptions options) {
        this.context = context;
        this.state = new PlaybackState(this.objects);
        this.canvas = new PlaybackCanvas(this, options);
    }

    /**
     * Handles one record; the reader is positioned after its 8-byte header.
     */
    protected abstract void processOperator(Operator op);

    /**
     * Plays every record up to the end-of-file record, then closes the canvas.
     */
    public void process() {
        Interrupter records = this.context.getRecords();
        for (int i = 0; i < records.getCount(); i++) {
            Operator op = records.get(i);
            this.reader = new BinaryRecordReader(op);
            if (op.getType() == 1) {
                this.readHeader();
                continue;
            }
            if (op.getType() == 14) {
                break;
            }
            this.processOperator(op);
        }
        this.canvas.finish();
    }

    /**
     * EMR_HEADER: the bounds (device units) and frame (0.01 mm) of the picture, then the
     * signature, version, size, record and handle counts, the description and palette entries,
     * and the size of the reference device in pixels and in millimetres.
     */
    private void readHeader() {
        this.reader.readBounds();
        this.reader.readBounds();
        this.reader.readBytes(32);
        Size devicePixels = this.reader.readSize();
        Size deviceMillimetres = this.reader.readSize();
        this.state.setDeviceResolution(devicePixels, deviceMillimetres);
        this.context.setOrigin(new Point(0, 0));
        this.context.setExtent(devicePixels);
    }

    protected MapDataReader reader() {
        return this.reader;
    }

    protected PlaybackCanvas canvas() {
        return this.canvas;
    }

    protected PlaybackState state() {
        return this.state;
    }

    protected ProcessingContext context() {
        return this.context;
    }

    /**
     * The current position, in logical units.
     */
    protected Point currentPoint() {
        Point p = this.context.getCurrentPosition();
        return new Point(p.getX(), p.getY());
    }

    protected void setCurrentPoint(Point point) {
        this.context.setCurrentPosition(new Point(point.getX(), point.getY()));
    }

    /**
     * SaveDC: pushes a copy of the device context.
     */
    protected void saveState() {
        this.saved.push(this.state.copy());
    }

    /**
     * RestoreDC: goes back to the last saved device context; with none saved nothing changes.
     */
    protected void restoreState() {
        if (!this.saved.isEmpty()) {
            this.state = this.saved.pop();
        }
    }

    /**
     * The viewport the context keeps: the device size of the header until a record sets it.
     */
    protected Viewport initialViewport() {
        Rect3 r = this.context.getBounds();
        return new Viewport(new Point(r.getX(), r.getY()), new Size(r.getWidth(), r.getHeight()));
    }

    protected void setViewportExtent(Size extent) {
        this.context.setExtent(extent);
        this.state.setViewportSize(extent);
    }

    protected void setViewportOrigin(Point origin) {
        this.context.setOrigin(origin);
        this.state.setViewportOrigin(origin);
    }

    /**
     * Puts a created object into the table under its index, replacing any there.
     */
    protected void addObject(EmfObject object) {
        this.objects.put(object.getIndex(), object);
    }

    protected void removeObject(long index) {
        this.objects.remove(index);
    }
}
