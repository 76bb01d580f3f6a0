/*
 * Holds a font's description: name, comma-separated classes, weight, scale, order, a charset given
 * by name or number, a 10-byte array and a data blob. It also holds embedded font programs in a
 * FontVariantSet that is created lazily and indexed by row and style variant. Lookups by style
 * flags prefer row 1 and fall back to row 0. merge fills only the unset fields from another
 * profile and marks both charset numbers in the data bitmap. toOptions packs the description into
 * a Query.
 */
package app.layout2;

import app.core.Buffer2;
import app.core.ByteFeatures;
import app.core.ByteSink2;
import app.core.FontProgram;
import app.core.FontMapper;
import app.core.FontResources;
import app.core.GlyphFlags;
import app.core.Lists;
import app.core.Query;
import app.core.StreamUtil;
import app.core.StringUtils2;
import app.core.StringUtils3;
import app.core.UnicodeRangeSet;
import java.util.ArrayList;
import java.util.Objects;

public class Profile implements Cloneable {
  private String name = "";
  private String classes = "";
  private int order;
  private int scale;
  private int weight;
  private boolean enabled = true;
  private byte[] bytes;
  private String value;
  /**
   * -1 means no numeric charset. A non-empty charset name clears the number, and a number other
   * than -1 clears the name.
   */
  private int numericValue = -1;
  private byte[] data;
  private FontVariantSet variants;

  Profile() {
  }

  Profile(String name) {
    setName(name);
  }

  /**
   * Only 1 and 2 pass through; any other weight, including 0, becomes 0.
   */
  private static int getKindCode(int kind) {
    switch (kind) {
      case 1:
        return 1;
      case 2:
        return 2;
    }
    return 0;
  }

  /**
   * Scales 1 to 5 pass through unchanged; anything else, negative values and 0 included, maps to
   * 0.
   */
  private static int toScaleCode(int scale) {
    switch (scale) {
      case 1:
        return 1;
      case 2:
        return 2;
      case 3:
        return 3;
      case 4:
        return 4;
      case 5:
        return 5;
    }
    return 0;
  }

  private FontSource[] getPartsOf(int kind) {
    return this.variants == null ? null : this.variants.getRow(kind);
  }

  /**
   * Counts the non-null slots in the row; a missing variant set or a missing row gives 0.
   */
  private int countParts(int kind) {
    FontSource[] parts = this.getPartsOf(kind);
    int count = 0;
    if (parts != null) {
      int i = 0;

      for (int len = parts.length; i < len; ++i) {
        if (parts[i] != null) {
          ++count;
        }
      }
    }

    return count;
  }

  private boolean hasParts(int kind) {
    return this.countParts(kind) != 0;
  }

  // Maps the two low flag bits to a variant index from 0 to 3.
  private static int toVariantIndex(int flags) {
    // Bits above the low two are ignored: flags 3 gives 3, and 6 gives 2.
    if ((flags & 2) != 0 && (flags & 1) != 0) {
      return 3;
    } else if ((flags & 2) != 0) {
      return 2;
    } else {
      return (flags & 1) != 0 ? 1 : 0;
    }
  }

  final void addStream(FontProgram face) {
    ByteSink2 stream = face.getData().getSource();

    try {
      // The whole stream is read into bytes and stored in row 1 at the slot chosen by the face's
      // flags. The finally block closes the stream even when reading fails.
      this.addSegment(StreamUtil.toBytes(stream), 1, toVariantIndex(face.getFlags()), false);
    } finally {
      if (stream != null) {
        stream.close();
      }
    }
  }

  final void setValue(String v) {
    this.value = v;
    if (StringUtils3.isNotEmpty(v)) {
      this.numericValue = -1;
    }
  }

  /**
   * Without data this returns the shared EMPTY set; otherwise each call builds a new set from the
   * bytes.
   */
  final UnicodeRangeSet getBlob() {
    return this.data == null ? UnicodeRangeSet.EMPTY : new UnicodeRangeSet(this.data);
  }

  final void setName(String name) {
    // A null name throws NullPointerException with the message "name".
    Objects.requireNonNull(name, "name");
    StringUtils2.isEmpty(this.name);

    this.name = name;
  }

  final void addSource(FontResources resources) {
    Buffer2 buffer = new Buffer2();

    try {
      resources.writeTo(buffer);
      // The flag passed on is true when the resources are not compressed. The buffer is closed in
      // the finally block.
      this.addSegment(buffer.toByteArray(), 1, toVariantIndex(resources.getKind()), !resources.isCompressed());
    } finally {
      buffer.close();
    }
  }

  final void addSegment(byte[] segmentData, int row, int variant, boolean flag) {
    // The variant set is created on first use; put then stores the source at its own row and
    // variant.
    if (this.variants == null) {
      this.variants = new FontVariantSet();
    }

    this.variants.put(new FontSource(segmentData, row, variant, flag));
  }

  final void merge(Profile other) {
    // Scalar fields are merged first, then the other profile's font programs are merged into this
    // set, which is created if needed.
    this.mergeFrom(other);
    if (other.variants != null) {
      if (this.variants == null) {
        this.variants = new FontVariantSet();
      }

      this.variants.mergeFrom(other.variants);
    }
  }

  private void mergeFrom(Profile other) {
    StringUtils3.startsWith(this.name, other.name);
    // Each field takes the other profile's value only while it still holds its default of 0, an
    // empty class string or null. enabled can only change from true to false, so it ends true only
    // when both profiles are enabled.
    if (this.weight == 0) {
      this.weight = other.weight;
    }

    if ("".equals(this.classes)) {
      this.classes = other.classes;
    }

    if (this.scale == 0) {
      this.scale = other.scale;
    }

    if (this.order == 0) {
      this.order = other.order;
    }

    if (this.enabled) {
      this.enabled = other.enabled;
    }

    // The charset is copied as a name and number pair only when this profile has no name and its
    // number is unset or 0, so a charset name that is already set is kept.
    if ((!this.hasNumeric() || this.numericValue == 0) && !StringUtils3.isNotEmpty(this.value)) {
      this.numericValue = other.numericValue;
      this.value = other.value;
    }

    if (this.bytes == null) {
      this.bytes = other.bytes;
    }

    if (this.data == null) {
      this.data = other.data;
    }

    // The data is read as a section bitmap. The other profile's resolved charset number and this
    // profile's stored number are both marked, and the result replaces data.
    SectionBitmap bitmap = new SectionBitmap(this.data);
    bitmap.markBit(other.getNumericValue());
    bitmap.markBit(this.numericValue);
    this.data = bitmap.getBytes();
  }

  final boolean hasNumeric() {
    return this.numericValue != -1;
  }

  final void addPart(FontSource part) {
    if (this.variants == null) {
      this.variants = new FontVariantSet();
    }

    this.variants.put(part);
  }

  final Query toOptions() {
    // weight passes through getKindCode and scale through toScaleCode. When data is null, both
    // ranges and flags fall back to EMPTY.
    ByteFeatures holder = new ByteFeatures(this.bytes);
    UnicodeRangeSet ranges = this.getBlob();
    GlyphFlags flags = this.data == null ? GlyphFlags.EMPTY : new GlyphFlags(this.data);
    return new Query(holder, ranges, flags, toScaleCode(this.scale), getKindCode(this.weight), this.numericValue, this.order);
  }

  final byte[] getData() {
    return this.data;
  }

  final void setData(byte[] data) {
    this.data = data;
  }

  final void clearSegments() {
    this.variants = null;
  }

  final String getValue() {
    // Returns the charset name when one is set, else the name FontMapper gives for the number,
    // else an empty string.
    return StringUtils3.isNotEmpty(this.value) ? this.value : (this.hasNumeric() ? FontMapper.getCharsetName(this.numericValue) : "");
  }

  final boolean hasAnyParts() {
    return this.hasParts(1) || this.hasParts(0);
  }

  /**
   * Row 1 is preferred over row 0. The result is null when neither row has a non-null entry.
   */
  final FontSource[] getAnyParts() {
    if (this.hasParts(1)) {
      return this.getPartsOf(1);
    } else {
      return this.hasParts(0) ? this.getPartsOf(0) : null;
    }
  }

  final boolean hasSegment(int kind) {
    return this.findSegment(kind) != null;
  }

  final ArrayList<String> getClassList() {
    ArrayList list = new ArrayList();
    // Each comma-separated piece goes through stripRepeatedChar with a space, and only non-empty
    // results are kept, in their original order.
    String[] parts = StringUtils2.splitChar(this.classes, ',');
    String[] items = parts;
    int count = parts.length;

    for (int i = 0; i < count; ++i) {
      String part = items[i];
      String trimmed = StringUtils2.stripRepeatedChar(part, ' ');
      if (StringUtils3.isNotEmpty(trimmed)) {
        Lists.addAndGetIndex(list, trimmed);
      }
    }

    return list;
  }

  final FontProgram getSegmentAt(int kind) {
    // kind is first reduced to a variant index, so only its two low bits choose the font.
    return this.variants == null ? null : this.variants.getFont(toVariantIndex(kind));
  }

  final FontProgram getFirstSegment() {
    return this.variants == null ? null : this.variants.firstFont();
  }

  /**
   * Looks in row 1 first and falls back to row 0. An entry without font data counts as missing, so
   * a row-1 entry with null data gives way to row 0.
   */
  final FontSource findSegment(int kind) {
    if (this.variants == null) {
      return null;
    } else {
      int i = toVariantIndex(kind);
      FontSource source = this.variants.getEntry(1, i);
      if (source != null && source.getFontData() != null) {
        return source;
      } else {
        source = this.variants.getEntry(0, i);
        return source != null && source.getFontData() != null ? source : null;
      }
    }
  }

  final int getOrder() {
    return this.order;
  }

  final void setOrder(int order) {
    this.order = order;
  }

  final Profile copy() {
    // Object.clone copies fields shallowly, so the variant set and both byte arrays are duplicated
    // below to keep the copy independent. Strings are shared because they are immutable.
    Profile copy = (Profile) this.cloneObject();
    if (this.variants != null) {
      copy.variants = this.variants.copy();
    }

    if (this.bytes != null) {
      copy.bytes = (byte[]) this.bytes.clone();
    }

    if (this.data != null) {
      copy.data = (byte[]) this.data.clone();
    }

    return copy;
  }

  public String getClasses() {
    return this.classes;
  }

  public void setWeight(int weight) {
    this.weight = weight;
  }

  public int getNumericValue() {
    if (this.hasNumeric()) {
      return this.numericValue;
    } else {
      // Without a stored number, the charset is resolved from the name and the profile name; an
      // unresolved -1 is reported as 0.
      int resolved = FontMapper.resolveCharset(this.value, this.name);
      return resolved != -1 ? resolved : 0;
    }
  }

  public int getScale() {
    return this.scale;
  }

  public String getName() {
    return this.name;
  }

  public void setBytes(byte[] bytes) {
    // Null clears the bytes. A non-null array must have exactly 10 elements or
    // IllegalArgumentException is thrown.
    if (bytes != null && bytes.length != 10) {
      throw new IllegalArgumentException("Incorrect array length.");
    } else {
      this.bytes = bytes;
    }
  }

  public boolean isEnabled() {
    return this.enabled;
  }

  public byte[] getBytes() {
    return this.bytes;
  }

  public void setEnabled(boolean enabled) {
    this.enabled = enabled;
  }

  protected Object cloneObject() {
    try {
      // Profile implements Cloneable, so the catch only wraps a checked exception that
      // Object.clone does not throw for this class.
      return super.clone();
    } catch (CloneNotSupportedException e) {
      throw new IllegalStateException(e);
    }
  }

  public int getWeight() {
    return this.weight;
  }

  public void setScale(int scale) {
    this.scale = scale;
  }

  public void setClasses(String classes) {
    // A null value throws NullPointerException with the message "value".
    this.classes = Objects.requireNonNull(classes, "value");
  }

  public void setNumericValue(int numericValue) {
    this.numericValue = numericValue;
    if (this.hasNumeric()) {
      this.value = null;
    }

  }
}
