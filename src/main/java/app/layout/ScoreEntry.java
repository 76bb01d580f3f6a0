package app.layout;

import java.util.ArrayList;

/**
 * One command of a custom path as the shape layout keeps it (TimeWindow items): its kind (the
 * command type ScoreLayoutBuilder maps) and its points (Point, in the path's coordinate space;
 * an arc's angles in degrees).
 */
class ScoreEntry {

    private int kind;
    private ArrayList points = new ArrayList();

    int getKind() {
        return this.kind;
    }

    void setKind(int kind) {
        this.kind = kind;
    }

    /** The kind the points are read for (ScoreLayoutBuilder.buildPoints scales an arc's angles on kind 5). */
    int getTrack() {
        return this.kind;
    }

    ArrayList getPoints() {
        return this.points;
    }

    void setPoints(ArrayList points) {
        this.points = points;
    }
}
