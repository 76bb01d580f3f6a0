package app.layout;

import java.util.ArrayList;

/** A custom timeline style of the workbook (x15:timelineStyle): its name and its elements. */
class TextEntry {

    private final String name;

    /** The workbook's timeline style list the style belongs to. */
    private final ArrayList owner;

    private final TextGroup group = new TextGroup();

    TextEntry(String name, ArrayList owner) {
        this.name = name;
        this.owner = owner;
    }

    String getName() {
        return this.name;
    }

    ArrayList getOwner() {
        return this.owner;
    }

    TextGroup getGroup() {
        return this.group;
    }
}
