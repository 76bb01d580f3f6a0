/*
 * Walks an Options tree through the ContentVisitor callbacks and collects a RegionSet for each
 * clipped Options node and each unlocked TextShape with a layout, named by its NamedValue3 target.
 * Regions are stored per nesting depth in sections. When an Options node begins outside a marked
 * subtree, its bounds are cut from every region already stored at the same or a shallower depth.
 * The first clipped node sets markDepth, which pauses that cutting until endOptions leaves it.
 * collect builds a fresh collector, runs the walk and flattens the result.
 */
package app.layout2;

import app.core.Options;
import app.core.SortedArrayMap;
import app.core.Casts;
import app.core.ContentVisitor;
import app.core.Document;
import app.core.FloatMatrix;
import app.core.KeyPairSource;
import app.core.Lists;
import app.core.NamedValue3;
import app.core.PackedPoint;
import app.core.Rectangle;
import app.core.TextShape;
import app.core.TransformAccumulator;
import java.util.ArrayList;

final class AnchorCollector extends ContentVisitor {

    /**
     * Stop node for computeBounds: translations are summed only for ancestors below it.
     */
    private Options root;
    private SortedArrayMap<Integer, ArrayList<RegionSet>> sections;
    /**
     * Nesting level of the node being visited; -1 before the walk, so the first Options node
     * visited is at 0.
     */
    private int depth;
    /**
     * Depth of the clipped Options node that set the mark, or -1 when no mark is set.
     */
    private int markDepth;

    private AnchorCollector(Options options) {
        this.root = options;
        this.sections = new SortedArrayMap<>();
        this.depth = -1;
        this.markDepth = -1;
    }

    static ArrayList<RegionSet> collect(Options options) {
        AnchorCollector collector = new AnchorCollector(options);
        options.accept(collector);
        return collector.flatten();
    }

    private static NamedValue3 resolveTarget(Document node) {
        if (node instanceof TextShape) {
            return ((TextShape) node).getLayout();
        }
        if (node instanceof Options) {
            return (NamedValue3) Casts.cast(((Options) node).getClip(), NamedValue3.class);
        }
        return null;
    }

    /**
     * Evaluates the node's own rectangle, then adds the translation of each KeyPairSource with a
     * current matrix along the getDrawCommand chain, stopping at null or before stopAt; the size
     * is kept. Example: own origin (10, 5) and one ancestor translating by (3, 4) gives (13, 9).
     */
    private static Rectangle computeBounds(Document node, Document stopAt) {
        Rectangle bounds = new TransformAccumulator().evaluate(node);
        // The point is held packed in a long; x is read back from its low 32 bits as float bits.
        long lPack = PackedPoint.pack(bounds.getX(), bounds.getY());
        while (true) {
            node = node.getDrawCommand();
            if (node == null || node == stopAt) {
                break;
            }
            if ((node instanceof KeyPairSource) && ((KeyPairSource) node).getCurrent() != null) {
                FloatMatrix matrix = ((KeyPairSource) node).getCurrent();
                lPack = PackedPoint.pack(Float.intBitsToFloat((int) lPack) + matrix.getTransX(), PackedPoint.getY(lPack) + matrix.getTransY());
            }
        }
        return new Rectangle(Float.intBitsToFloat((int) lPack), PackedPoint.getY(lPack), bounds.getWidth(), bounds.getHeight());
    }

    private void recordRegion(Document node, Rectangle bounds) {
        // The list for this depth is created even when no target is found, which leaves an empty
        // entry.
        ArrayList<RegionSet> list = getOrCreate(depth);
        NamedValue3 target = resolveTarget(node);
        if (target == null) {
            return;
        }
        String s = target.getValue();
        // An indirect target gets a leading '#', so the value "a1" becomes "#a1".
        String targetName = target.isIndirect() ? "#" + s : s;
        list.add(new RegionSet(targetName, bounds));
    }

    /**
     * Reverses the record order: map entries from last to first and, within each, the newest
     * region first.
     */
    private ArrayList<RegionSet> flatten() {
        ArrayList arrayList = new ArrayList();
        for (int i = sections.getCount() - 1; i >= 0; i--) {
            ArrayList list = (ArrayList) this.sections.valueList().get(i);
            for (int j = list.size() - 1; j >= 0; j--) {
                Lists.addAndGetIndex(arrayList, list.get(j));
            }
        }
        return arrayList;
    }

    private boolean hasMark() {
        return this.markDepth >= 0;
    }

    private void setMark() {
        if (!hasMark()) {
            this.markDepth = depth;
        }
    }

    /**
     * Cuts the bounds from every region stored under a key not above the current depth; at depth
     * 2, keys 0 to 2 are reduced and key 3 is left as it is.
     */
    private void propagate(Rectangle bounds) {
        for (int i = 0; i < sections.getCount(); i++) {
            int intValue = ((Integer) this.sections.keyList().get(i)).intValue();
            if (intValue <= this.depth) {
                for (RegionSet region : this.sections.get2(Integer.valueOf(intValue))) {
                    region.subtractRegion(bounds);
                }
            }
        }
    }

    /**
     * Callers always pass depth, so the lookup and the new entry use the same key.
     */
    private ArrayList<RegionSet> getOrCreate(int i) {
        if (sections.containsKey(Integer.valueOf(this.depth))) {
            return this.sections.get2(Integer.valueOf(this.depth));
        }
        ArrayList<RegionSet> list = new ArrayList<>();
        this.sections.add3(Integer.valueOf(i), list);
        return list;
    }

    @Override // app.core.ContentVisitor
    public final void beginOptions(Options options) {
        // Raised before the base callback, so nested nodes visited there see a deeper level.
        this.depth++;
        super.beginOptions(options);
        Rectangle bounds = computeBounds(options, this.root);
        // Inside a marked subtree, later nodes do not cut into earlier regions.
        if (!hasMark()) {
            propagate(bounds);
        }
        if (options.getClip() == null) {
            return;
        }
        recordRegion(options, bounds);
        // Only the first mark is kept; deeper clipped nodes do not move it.
        setMark();
    }

    @Override // app.core.ContentVisitor
    public final void endOptions(Options options) {
        // Leaving the node that set the mark lifts it, so sibling subtrees cut regions again.
        if (this.depth == this.markDepth) {
            this.markDepth = -1;
        }
        this.depth--;
        super.endOptions(options);
    }

    @Override // app.core.ContentVisitor
    public final void visitTextShape(TextShape shape) {
        // A locked shape is skipped with no base callback and no depth change.
        if (!shape.isLocked()) {
            this.depth++;
            super.visitTextShape(shape);
            if (shape.getLayout() != null) {
                // Text shapes record a region but never cut other regions or set the mark.
                recordRegion(shape, computeBounds(shape, this.root));
            }
            this.depth--;
        }
    }
}
