/*
 * Holds the borders, shading, tab stops, frame, numbering, style names and scale of a section,
 * plus the items of its base list. The border and shading getters create an empty value on first
 * read, so they never return null. Frame, tab stops, numbering and style names stay null until
 * they are set. duplicate copies each set part through its own copy method.
 */
package app.layout2;

//Holds section-level properties.
final class SectionProperties
    extends ListHolder
    implements Cloneable {

  private StringArrayAttribute sideBorders;
  private StringArrayAttribute topBorders;
  private StringArrayAttribute bottomBorders;
  private StringArrayProperty shading;
  private ParseContext2 tabStops;
  private StyleProperties frame;
  private DocumentProperties2 numbering;
  private String[] styleNames;
  /**
   * Stays at 1.0 until setScale changes it; duplicate keeps the value through clone.
   */
  private double scale = 1.0;

  private Object cloneSelf() {
    Object clone;
    try {
      clone = this.clone();
    }
    catch(CloneNotSupportedException e) {
      // The class implements Cloneable, so this only wraps a checked exception that Object.clone
      // does not throw here.
      throw new IllegalStateException(e);
    }
    return clone;
  }

  private static StringArrayAttribute copyBorder(StringArrayAttribute border) {
    StringArrayAttribute copy;
    if(border != null) {
      copy = (StringArrayAttribute) border.copy();
    } else {
      copy = null;
    }
    return copy;
  }

  final void setStyleNames(String[] names) {
    // The array is stored as given, so later changes by the caller show through, and getStyleNames
    // returns this same array.
    this.styleNames = names;
  }

  final void setBottomBorder(StringArrayAttribute border) {
    this.bottomBorders = border;
  }

  final void setTopBorder(StringArrayAttribute border) {
    this.topBorders = border;
  }

  final void setFrame(StyleProperties frame) {
    this.frame = frame;
  }

  final void setSideBorder(StringArrayAttribute border) {
    this.sideBorders = border;
  }

  final void setScale(double value) {
    this.scale = value;
  }

  final void setNumbering(DocumentProperties2
      numbering) {
    this.numbering = numbering;
  }

  final void setShading(StringArrayProperty shading) {
    this.shading = shading;
  }

  final void setTabStops(ParseContext2 tabStops) {
    this.tabStops = tabStops;
  }

  final StringArrayAttribute
      getBottomBorder() {
    // Lazy creation makes a read mark the border as present, so a later duplicate copies the empty
    // value instead of leaving null.
    if(this.bottomBorders == null) {
      this.bottomBorders = new StringArrayAttribute();
    }
    return this.bottomBorders;
  }

  final StringArrayAttribute getTopBorder() {
    if(this.topBorders == null) {
      this.topBorders = new StringArrayAttribute();
    }
    return this.topBorders;
  }

  final double getScale() {
    return this.scale;
  }

  final StringArrayAttribute getSideBorder() {
    if(this.sideBorders == null) {
      this.sideBorders = new StringArrayAttribute();
    }
    return this.sideBorders;
  }

  //Returns a deep copy of these properties.
  final SectionProperties duplicate() {
    // clone copies fields by reference, so each step below replaces a shared reference with a
    // copy; a null field stays null.
    SectionProperties clone = (SectionProperties)this.cloneSelf();
    clone.sideBorders = copyBorder(this.sideBorders);
    clone.topBorders = copyBorder(this.topBorders);
    clone.bottomBorders = copyBorder(this.bottomBorders);
    if(this.shading != null) {
      clone.shading = (StringArrayProperty) this.shading.copy();
    }
    if(this.tabStops != null) {
      clone.tabStops = this.tabStops.copy();
    }
    if(this.frame != null) {
      clone.frame = this.frame.copy();
    }
    if(this.numbering != null) {
      clone.numbering = this.numbering.deepCopy();
    }
    if(this.styleNames != null) {
      // Strings are immutable, so a new array with the same elements is enough to keep the two
      // copies apart.
      clone.styleNames = new String[this.styleNames.length];
      int i = 0;
      while(i < this.styleNames.length) {
        clone.styleNames[i] = this.styleNames[i];
        i++;
      }
    }
    // The items get their own list through copyOfItems.
    clone.setItems(this.copyOfItems());
    return clone;
  }

  final StyleProperties getFrame() {
    return this.frame;
  }

  final StringArrayProperty getShading() {
    if(this.shading == null) {
      this.shading = new StringArrayProperty();
    }
    return this.shading;
  }

  final String[] getStyleNames() {
    return this.styleNames;
  }

  final DocumentProperties2 getNumbering() {
    return this.numbering;
  }

  final ParseContext2 getTabStops() {
    return this.tabStops;
  }
}
