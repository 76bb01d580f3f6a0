package app.layout;

import java.util.ArrayList;

/** A custom slicer style of the workbook (x14:slicerStyle): its name and its elements. */
class SpriteEntry {

    private final String name;

    /** The workbook's slicer style list the style belongs to. */
    private final ArrayList owner;

    private final ShapeGroup group = new ShapeGroup();

    SpriteEntry(String name, ArrayList owner) {
        this.name = name;
        this.owner = owner;
    }

    String getName() {
        return this.name;
    }

    ArrayList getOwner() {
        return this.owner;
    }

    ShapeGroup getGroup() {
        return this.group;
    }
}
