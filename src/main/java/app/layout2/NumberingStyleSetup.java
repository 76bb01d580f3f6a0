/*
 * Builds two line segments at construction, each wrapped in its own Path2 and appended to the
 * geometry of slot 1 and slot 3. onRecord then fills them as records arrive.
 */
package app.layout2;

import app.core.LineSegment;
import app.core.Lists;
import app.core.Path2;

final class NumberingStyleSetup extends MultiSlotCache {
    private LineSegment listHandler;
    private LineSegment secondHandler;

    NumberingStyleSetup() {
        this.initHandlers();
    }

    private void initHandlers() {
        this.listHandler = new LineSegment();
        Path2 path2 = new Path2();
        Lists.addAndGetIndex(path2.getSegments(), this.listHandler);
        Lists.addAndGetIndex(this.getSlot1().getGeometry().getPaths(), path2);
        this.secondHandler = new LineSegment();
        path2 = new Path2();
        Lists.addAndGetIndex(path2.getSegments(), this.secondHandler);
        Lists.addAndGetIndex(this.getSlot3().getGeometry().getPaths(), path2);
    }

    @Override
    final void onRecord(int n, LineSegment lineSegment) {
        // Record 0 needs at least six points: points 5, 0 and 1 go to the second segment and
        // points 3, 4 and 5 to the first, so point 5 is added to both. Record 1 adds point 1 to
        // both segments; other record numbers change nothing.
        switch (n) {
            case 0: {
                this.secondHandler.getPoints().add(lineSegment.getPoints().get(5));
                this.secondHandler.getPoints().add(lineSegment.getPoints().get(0));
                this.secondHandler.getPoints().add(lineSegment.getPoints().get(1));
                this.listHandler.getPoints().add(lineSegment.getPoints().get(3));
                this.listHandler.getPoints().add(lineSegment.getPoints().get(4));
                this.listHandler.getPoints().add(lineSegment.getPoints().get(5));
                break;
            }
            case 1: {
                this.secondHandler.getPoints().add(lineSegment.getPoints().get(1));
                this.listHandler.getPoints().add(lineSegment.getPoints().get(1));
            }
        }
    }
}
