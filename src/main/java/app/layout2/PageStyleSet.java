/*
 * Holds indexed fill, line, marker and text styles plus a name. Styles are appended by add methods
 * that return the new index and are read back by that index. Reads clamp a too-large index to the
 * last element and return a fresh default object when the list is empty, without storing it. copy
 * gives a separate set whose fill, line and marker lists hold per-element copies.
 */
package app.layout2;

import java.util.ArrayList;
import app.core.Lists;

final class PageStyleSet implements Cloneable {
    private ArrayList<LayoutBox3> fillStyles = new ArrayList<>();
    private ArrayList<LayoutBox3> lineStyles = new ArrayList<>();
    private ArrayList<ChartProperties> markers = new ArrayList<>();
    private ArrayList<ResourceSnapshot> textStyles = new ArrayList<>();
    private String name;

    /**
     * The class implements Cloneable, so Object.clone does not throw here; the wrapper only
     * handles the checked exception.
     */
    private Object cloneObject() {
        try {
            return clone();
        } catch (CloneNotSupportedException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * With three fill styles, index 5 returns element 2. An empty list yields a new
     * NullPlaceholder on each call. A negative index is not clamped and goes straight to
     * ArrayList.get, which throws IndexOutOfBoundsException.
     */
    final LayoutBox3 getFillStyle(int index) {
        if (this.fillStyles.size() == 0) {
            return new NullPlaceholder();
        } else {
            int resolvedIndex = index < this.fillStyles.size() ? index : this.fillStyles.size() - 1;
            return this.fillStyles.get(resolvedIndex);
        }
    }

    final ResourceSnapshot getTextStyle(int index) {
        if (this.textStyles.size() == 0) {
            return new ResourceSnapshot();
        } else {
            int resolvedIndex = index < this.textStyles.size() ? index : this.textStyles.size() - 1;
            return this.textStyles.get(resolvedIndex);
        }
    }

    final LayoutBox3 getLineStyle(int index) {
        if (this.lineStyles.size() == 0) {
            return new NullPlaceholder();
        } else {
            int resolvedIndex = index < this.lineStyles.size() ? index : this.lineStyles.size() - 1;
            return this.lineStyles.get(resolvedIndex);
        }
    }

    final ChartProperties getMarker(int index) {
        if (this.markers.size() == 0) {
            return new ChartProperties();
        } else {
            int resolvedIndex = index < this.markers.size() ? index : this.markers.size() - 1;
            return this.markers.get(resolvedIndex);
        }
    }

    final String getName() {
        return this.name;
    }

    final void setName(String value) {
        this.name = value;
    }

    /**
     * Returns the index of the appended marker, which is now the last element.
     */
    final int addMarker(ChartProperties marker) {
        Lists.addAndGetIndex(this.markers, marker);
        return this.markers.size() - 1;
    }

    final int addLineStyle(LayoutBox3 style) {
        Lists.addAndGetIndex(this.lineStyles, style);
        return this.lineStyles.size() - 1;
    }

    final int addFillStyle(LayoutBox3 style) {
        Lists.addAndGetIndex(this.fillStyles, style);
        return this.fillStyles.size() - 1;
    }

    final int addTextStyle(ResourceSnapshot style) {
        Lists.addAndGetIndex(this.textStyles, style);
        return this.textStyles.size() - 1;
    }

    final int getTextStyleCount() {
        return this.textStyles.size();
    }

    final int getMarkerCount() {
        return this.markers.size();
    }

    final int getLineStyleCount() {
        return this.lineStyles.size();
    }

    final int getFillStyleCount() {
        return this.fillStyles.size();
    }

    /**
     * The clone shares every field, so each list is replaced. Fill, line and marker entries are
     * copied one by one, text styles go into a new list via Lists.newArrayList without per-element
     * copy calls, and the name is shared.
     */
    final PageStyleSet copy() {
        PageStyleSet copy = (PageStyleSet)cloneObject();
        copy.fillStyles = new ArrayList<>();

        for (LayoutBox3 fill : this.fillStyles) {
            Lists.addAndGetIndex(copy.fillStyles, fill.copy());
        }

        copy.lineStyles = new ArrayList<>();

        for (LayoutBox3 line : this.lineStyles) {
            Lists.addAndGetIndex(copy.lineStyles, line.copy());
        }

        copy.markers = new ArrayList<>();

        for (ChartProperties marker : this.markers) {
            Lists.addAndGetIndex(copy.markers, marker.copy());
        }

        copy.textStyles = Lists.newArrayList(this.textStyles);
        return copy;
    }
}
