package app.font.cff;

import app.layout.Point;
import app.layout.Rect3;
import app.layout.Size;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * The playback state of a metafile: its records, the object table, the viewport, the current
 * position and the device context with its saved copies.
 */
public class ProcessingContext {
    private final Interrupter records;
    private final ObjectTable objectTable = new ObjectTable();
    private final ArrayDeque<SimpleRecord> saved = new ArrayDeque<SimpleRecord>();
    private SimpleRecord currentState = new SimpleRecord(this);
    private Point origin = new Point(0, 0);
    private Size extent = new Size(1, 1);
    private Point currentPosition = new Point(0, 0);
    private final PlaybackSettings settings = new PlaybackSettings();
    private final HashMap<Integer, Object> embeddedObjects = new HashMap<Integer, Object>();

    public ProcessingContext(Interrupter records) {
        this.records = records;
    }

    public Interrupter getRecords() {
        return this.records;
    }

    /**
     * How the records are played (the use of EMF+ records).
     */
    public PlaybackSettings settings() {
        return this.settings;
    }

    /**
     * The objects the EMF+ records of the metafile define, by id; they stay defined from one
     * comment record to the next.
     */
    public HashMap<Integer, Object> getEmbeddedObjects() {
        return this.embeddedObjects;
    }

    public ObjectTable getObjectTable() {
        return this.objectTable;
    }

    public SimpleRecord getCurrentState() {
        return this.currentState;
    }

    /**
     * Pushes a copy of the device context.
     */
    public void saveState() {
        this.saved.push(this.currentState.copy());
    }

    /**
     * Goes back to the last saved device context; with none saved nothing changes.
     */
    public void restoreState() {
        if (!this.saved.isEmpty()) {
            this.currentState = this.saved.pop();
        }
    }

    /**
     * The viewport origin, in device units.
     */
    public void setOrigin(Point origin) {
        this.origin = origin;
    }

    public void setExtent(Size extent) {
        this.extent = extent;
    }

    /**
     * The viewport: origin and extent.
     */
    public Rect3 getBounds() {
        return new Rect3(this.origin.getX(), this.origin.getY(), this.extent.getWidth(), this.extent.getHeight());
    }

    public Point getCurrentPosition() {
        return this.currentPosition;
    }

    public void setCurrentPosition(Point currentPosition) {
        this.currentPosition = currentPosition;
    }

    /**
     * The objects that records create, each in the first free slot, and the records that select
     * or delete them refer to by slot.
     */
    public static class ObjectTable {
        private final ArrayList<OffsetEntry> slots = new ArrayList<OffsetEntry>();

        public void add(OffsetEntry entry) {
            int free = this.slots.indexOf(null);
            if (free >= 0) {
                this.slots.set(free, entry);
            } else {
                this.slots.add(entry);
            }
        }

        /**
         * The object in slot index, or null for an empty or unknown slot.
         */
        public OffsetEntry get(long index) {
            return index >= 0 && index < this.slots.size() ? this.slots.get((int) index) : null;
        }

        /**
         * Empties slot index so the next object created takes it.
         */
        public void release(long index) {
            if (index >= 0 && index < this.slots.size()) {
                this.slots.set((int) index, null);
            }
        }
    }
}
