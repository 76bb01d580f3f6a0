/*
 * Exposes the properties of an embedded object as typed getters and setters over an IndexedStore,
 * each reading or writing a value under a fixed integer key. The content entity under key 4112
 * drives most derived values: the display name, image source, ProgID, label and the header parsed
 * from its native stream. Two lazy caches sit beside the store: the IconSpec from key 4102 and the
 * parsed EmbeddedObjectHeader. setContent clears only the header cache and then copies the lock
 * state of the new object's ObjInfoRecord into the visible flag.
 */
package app.layout2;

import app.core.Buffer2;
import app.core.ByteReader;
import app.core.Casts;
import app.core.DataReader;
import app.core.Preconditions;
import app.core.StringUtils2;
import app.core.StringUtils3;
import app.core.TextEncoding;
import java.util.Objects;

public class DocumentPropertyAccessor {
  private IndexedStore store;
  private IconSpec embedData;
  /**
   * Header cached by getWrapper; it stays null while the conditions there fail, so later calls try
   * again, and setContent clears it.
   */
  private EmbeddedObjectHeader cachedResult;

  DocumentPropertyAccessor(IndexedStore parent) {
    this.store = parent;
  }

  /**
   * Copies isLocked of the content's ObjInfoRecord into the visible flag. There is nothing to copy
   * without OLE content or a record, and any failure is rethrown as a RuntimeException.
   */
  private void refreshFromSource() {
    try {
      if (getEmbeddedObject() != null) {
        ObjInfoRecord oleProperties = ObjInfoRecord.read(getEmbeddedObject().getStorage());
        if (oleProperties != null)
          setVisible(oleProperties.isLocked());
      }
    } catch (Exception e) {
      throw new RuntimeException(e);
    }
  }

  /**
   * Stores the value under key 826 only when it differs from that key's default.
   */
  private void setDirtyFlag(Object value) {
    if (!value.equals(FontFaceParser.getDefault2(826)))
      store.setAt(826, value);
  }

  private void put(int key, Object value) {
    store.setAt(key, value);
  }

  private Object get(int key) {
    return store.getRaw(key);
  }

  /**
   * Builds the IconSpec from the bytes under key 4102 once and keeps it even when invalid; callers
   * get it only while isValid holds, and null otherwise.
   */
  private IconSpec getValidCache() {
    if (embedData == null) {
      byte[] data = (byte[])store.getAt(4102);
      embedData = new IconSpec(data);
    }
    return embedData.isValid() ? embedData : null;
  }

  /** Whether OLE data of the object is still waiting to be read in; none is unless set. */
  private boolean pending;

  final boolean isPending() {
    return pending;
  }

  final NamedEntity getContent() {
    return (NamedEntity)get(4112);
  }

  final ByteReader getFontColor() {
    NamedEntity oleObject = getContent();
    return (oleObject != null) ? new ByteReader(oleObject.getDescription()) : ByteReader.EMPTY;
  }

  /**
   * The int and boolean getters unbox the stored value, so they throw if the key holds null.
   */
  final int getOffsetX() {
    return (Integer)get(4118);
  }

  final int getOffsetY() {
    return (Integer)get(4119);
  }

  final void setOffsetY(int value) {
    put(4119, value);
  }

  final void setOffsetX(int value) {
    put(4118, value);
  }

  final void setZIndex(int value) {
    put(267, value);
  }

  public boolean isEnabled() {
    return (Boolean)get(4116);
  }

  /**
   * A visible object prefers a valid icon name, then the content type of an OLE object's native
   * stream. Hidden objects, and objects with neither, give "".
   */
  public String getDisplayName() {
    if (isVisible()) {
      if (getValidCache() != null && getValidCache().isValid() && getValidCache().getIconName() != null)
        return getValidCache().getIconName();
      OleObjectWriter ole = Casts.<OleObjectWriter>castOrNull(getContent(), OleObjectWriter.class);
      return (ole != null && ole.hasNativeStream()) ? ole.readContentType() : "";
    }
    return "";
  }

  /**
   * EmbeddedPart2 content is returned as it is. OLE content is converted from its storage and, on
   * success, replaces the stored content so later calls skip the conversion; any other content
   * gives null.
   */
  public EmbeddedPart2 getImageSource() {
    NamedEntity oleObject = getContent();
    EmbeddedPart2 dataObject = Casts.<EmbeddedPart2>castOrNull(oleObject, EmbeddedPart2.class);
    if (dataObject != null)
      return dataObject;
    OleObjectWriter embeddedObject = Casts.<OleObjectWriter>castOrNull(oleObject, OleObjectWriter.class);
    if (embeddedObject != null) {
      dataObject = EmbeddedPart2.fromStorage(embeddedObject.getStorage());
      if (dataObject != null)
        put(4112, dataObject);
      return dataObject;
    }
    return null;
  }

  public boolean isVisible() {
    return (Boolean)get(826);
  }

  final OleObjectWriter getEmbeddedObject() {
    return Casts.<OleObjectWriter>castOrNull(getContent(), OleObjectWriter.class);
  }

  public EmbeddedObjectHeader getWrapper() {
    // Parses only OLE content whose ProgID equals BaseBorder's default value. The header is cached
    // before the stream is checked, so with no native stream an unread header is still kept.
    if (cachedResult == null && StringUtils2.equalsNullSafe(getValue(), BaseBorder.getDefault().value) && getContent() instanceof OleObjectWriter) {
      OleObjectWriter embeddedObject = (OleObjectWriter)getContent();
      this.cachedResult = new EmbeddedObjectHeader(embeddedObject);
      Ole10NativeData streamContent = Ole10NativeData.fromDocument(embeddedObject.getStorage());
      if (streamContent != null) {
        TextEncoding charset = TextEncoding.forCodePage(1251);
        Buffer2 streamData = new Buffer2(streamContent.getData());
        // The native stream is read with code page 1251; the nested finally blocks dispose the
        // reader and then the buffer even if read throws.
        try {
          DataReader reader = new DataReader(streamData, charset);
          try {
            this.cachedResult.read(reader);
          } finally {
            reader.dispose();
          }
        } finally {
          streamData.dispose();
        }
      }
    }
    return this.cachedResult;
  }

  public String getValue() {
    NamedEntity dataObject = getContent();
    // Hidden content yields a name looked up from its description; otherwise the string under key
    // 4113 is returned.
    if (dataObject != null && dataObject.isHidden())
      return ChartObject.nameForClsid(dataObject.getDescription());
    return (String)get(4113);
  }

  public String getText() {
    String txt = (String)get(4114);
    // Falls back to the header's subject when the stored text is empty and the header reports no
    // data.
    if (!StringUtils3.isNotEmpty(txt) && getWrapper() != null && getWrapper().hasNoData())
      return getWrapper().getSubject();
    return txt;
  }

  public String getTag() {
    return (String)get(4115);
  }

  public String getDisplayValue() {
    NamedEntity dataObject = getContent();
    return (dataObject != null) ? dataObject.resolveName(getValue()) : "";
  }

  public String getLabel() {
    NamedEntity dataObject = getContent();
    return (dataObject != null) ? dataObject.getTypeName() : "";
  }

  public boolean isEmpty() {
    return StringUtils3.isNotEmpty(getText());
  }

  public void setLocked(boolean flag) {
    put(4117, flag);
  }

  public boolean isLocked() {
    return (Boolean)get(4117);
  }

  public void setEnabled(boolean flag) {
    put(4116, flag);
  }

  public void setValue(String value) {
    // Each string setter rejects null before storing.
    Preconditions.requireNonNull(value, "value");
    put(4113, value);
  }

  public void setText(String value) {
    Preconditions.requireNonNull(value, "value");
    put(4114, value);
  }

  public void setTag(String value) {
    Preconditions.requireNonNull(value, "value");
    put(4115, value);
  }

  final void setVisible(boolean value) {
    setDirtyFlag(value);
  }

  final void setContent(NamedEntity value) {
    Objects.requireNonNull(value, "value");
    put(4112, value);
    // Dropping the cached header makes the next getWrapper reparse it from the new content.
    this.cachedResult = null;
    refreshFromSource();
  }

  /** The header of an OLE package's native data (its file name among others), or null. */
  final EmbeddedObjectHeader getFileInfo() {
    return getWrapper();
  }

  /**
   * The file extension, with its dot, that suits the object's kind as its ProgID tells it; ".bin"
   * for a kind without one of its own, "" without a ProgID.
   */
  final String getExtension() {
    String progId = getValue();
    return progId == null ? "" : AttributeValues.encode(OleObjectHelper.mimeTypeForProgId(progId));
  }

  final boolean hasFallback() {
    return (!isEmpty() || getWrapper() != null);
  }

  final boolean isMissing() {
    return (isEmpty() && getContent() == null);
  }

  final EmbeddedPart2 getBody() {
    return Casts.<EmbeddedPart2>castOrNull(getContent(), EmbeddedPart2.class);
  }
}
