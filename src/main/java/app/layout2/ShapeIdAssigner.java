/*
 * Numbers the shapes of one drawing and repairs the links between them. Shapes are first
 * registered through addShape, which the constructor uses for the workbook's picture bullets.
 * addShape sorts them into top-level and grouped lists, and shapes carrying attribute 4156 also go
 * on a connector list. assignIds then gives each shape a z-order that is also its slot in the
 * drawing queue and indexes shapes by id. Last, it resolves textbox links and connector endpoints
 * against that index.
 */
package app.layout2;

import app.core.MapUtils;
import app.core.Lists;
import app.core.MathUtil;
import app.core.UniqueSet;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

final class ShapeIdAssigner {
    private ArrayList<ShapeBase> shapes = new ArrayList<>();
    private ArrayList<ShapeBase> groupedShapes = new ArrayList<>();
    private HashMap<Integer, ShapeBase> shapesById = new HashMap<>();
    private UniqueSet<Integer> usedIds = new UniqueSet<>();
    private ArrayList<ShapeBase> connectors = new ArrayList<>();
    private SheetCalcState drawing;

    ShapeIdAssigner(SheetCalcState drawing) {
        this.drawing = drawing;
        ListCollection nodeMap = drawing.workbook.getNodeMap();
        for (int i = 0; i < nodeMap.getPictureBulletCount(); ++i) {
            this.addShape(nodeMap.getPictureBullet(i), false);
        }
    }

    /**
     * True when both shapes have an ancestor of type 4 or neither has one; a textbox link between
     * shapes that differ here is rejected.
     */
    private static boolean haveSameLinkState(ShapeBase source, ShapeBase target) {
        boolean a = source.getAncestorOfType(4) == null;
        boolean b = target.getAncestorOfType(4) == null;
        return a == b;
    }

    /**
     * Every shape gets flag 128; flag 138 is added when DocumentNode2.isSameBlock rejects its id
     * against its height level.
     */
    private void assignShapeId(ShapeBase shape, int zOrder) {
        shape.setFlag(128);
        if (!DocumentNode2.isSameBlock(shape.getShapeId(), shape.getHeightLevel())) {
            shape.setFlag(138);
        }
        // A duplicate id gets flag 138. Only the first shape with a given id enters the map (its
        // cached bounds are a packed value, always present), and later duplicates never replace it.
        if (this.shapesById.containsKey(shape.getShapeId())) {
            shape.setFlag(138);
        }
        if (!this.shapesById.containsKey(shape.getShapeId())) {
            this.shapesById.put(shape.getShapeId(), shape);
        }
        shape.setZOrder(zOrder);
        // The z-order doubles as the queue index, so the shape is stored at slot zOrder in the
        // drawing's queue.
        this.drawing.queue.set(zOrder, shape);
    }

    private void fixConnectors() {
        for (ShapeBase item : this.connectors) {
            // Endpoints are looked up by id in the index that assignIds builds, so this must run
            // after numbering.
            TextSegment rule = (TextSegment)item.getAttributes().getAttribute(4156);
            ShapeBase shape1 = MapUtils.mapGetOrNull(this.shapesById, rule.startIndex);
            ShapeBase shape2 = MapUtils.mapGetOrNull(this.shapesById, rule.endIndex);
            // A connector with either endpoint missing loses its rule attribute and is added to
            // neither item list.
            if (shape1 == null || shape2 == null) {
                DiagnosticLog.logInfo(this.drawing.workbook.getExporterValue(), 17, "Invalid connector rule for shape {0}, removed.", item.getShapeId());
                item.getAttributes().removeAttribute(4156);
                continue;
            }
            rule.startIndex = shape1.getShapeId();
            rule.endIndex = shape2.getShapeId();
            ((item.getAncestorOfType(3) != null ? this.drawing.itemsA : this.drawing.itemsB)).add(item);
        }
    }

    private void reserveId(ShapeBase shape) {
        NamedEntity entity = shape.getOleObject();
        if (entity == null) {
            return;
        }
        while (this.usedIds.contains(entity.getId())) {
            entity.setKind(entity.getId() + 1);
        }
        this.usedIds.add(entity.getId());
    }

    final void assignIds() {
        ChartPart background = this.drawing.workbook.getBackgroundShape();
        // Numbering starts at 1025. A background shape takes that value and pushes the first
        // top-level shape to 1026. Example: with a background and three shapes, the shapes get
        // 1026 to 1028 and n ends at 1029.
        int n = 1025;
        if (background != null) {
            this.drawing.workbook.getBackgroundShape().setZOrder(1025);
            ++n;
        }
        for (ShapeBase shape : this.shapes) {
            this.assignShapeId(shape, n);
            ++n;
        }
        // Grouped shapes, and then the type-18 child nodes of each state-map holder, continue one
        // shared counter from this base.
        int groupBase = MathUtil.roundUp(n, 1024) + 1;
        for (ShapeBase shape : this.groupedShapes) {
            this.assignShapeId(shape, groupBase);
            ++groupBase;
        }
        for (SingleNodeHolder holder : this.drawing.workbook.getStateMap()) {
            Iterator iterator = holder.getChildNodes(18, true).iterator();
            while (iterator.hasNext()) {
                this.assignShapeId((ShapeBase)iterator.next(), groupBase);
                ++groupBase;
            }
        }
        // Links are resolved only after every shape is in shapesById, since both steps look shapes
        // up by id.
        this.fixTextboxLinks();
        this.fixConnectors();
    }

    /**
     * Shapes added after assignIds has run are not numbered by that run.
     */
    final void addShape(ShapeBase shape, boolean grouped) {
        Lists.addAndGetIndex(grouped ? this.groupedShapes : this.shapes, shape);
        if (shape.getAttributes().getAttribute(4156) != null) {
            Lists.addAndGetIndex(this.connectors, shape);
        }
        if (shape.isSpecialCode()) {
            this.reserveId(shape);
        }
    }

    static void clearSelfLink(ShapeBase shape) {
        if (shape.getShapeId() == shape.getHeightLevel()) {
            shape.setFlag(138);
        }
    }

    private void fixTextboxLinks() {
        UniqueSet<Integer> targetIds = new UniqueSet<>();
        for (ShapeBase shape1 : this.shapesById.values()) {
            int linkId = shape1.getHeightLevel();
            shape1.setFlag(138);
            if (linkId != 0) {
                ShapeBase shape2 = MapUtils.mapGetOrNull(this.shapesById, linkId);
                if (shape2 != null) {
                    // Each target can be claimed by only one source, and HashMap iteration order
                    // decides which one; later claimants are logged. A link to an id absent from
                    // the map gets no log entry.
                    if (!targetIds.contains(shape2.getShapeId()) && ShapeIdAssigner.haveSameLinkState(shape1, shape2)) {
                        // A valid link stores the target id on the source and appends the source
                        // and target ids as a pair to the drawing's index list.
                        shape1.setRawWidthCode(shape2.getShapeId());
                        this.drawing.indexList.add(shape1.getShapeId());
                        this.drawing.indexList.add(shape2.getShapeId());
                        targetIds.add(shape2.getShapeId());
                        continue;
                    }
                    DiagnosticLog.logInfo(this.drawing.workbook.getExporterValue(), 17, "Invalid textbox link for shape {0}, removed.", shape1.getShapeId());
                }
            }
        }
    }
}
