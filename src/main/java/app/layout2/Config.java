/*
 * Stores layout settings as plain fields; getTitle, getLabel and getData return null, and
 * isVisible false, while isEmpty() is true. Setter and getter names don't pair one to one:
 * setCount writes total (read by getTotal), setFrequency writes count (read by getCount2), and
 * isVisible reads enabledFlag, not visibleFlag.
 */
package app.layout2;

import app.core.Color2;
import app.core.StringUtils3;

/**
 * Holds settings; some of them read as null while the store has entries.
 */
public class Config {
  private ContentCollection store = new ContentCollection();
  private String label;
  private String title;
  private String name;
  private boolean visibleFlag;
  private Color2 format = Color2.TRANSPARENT;
  private boolean enabledFlag;
  private int count = 0;
  private int startIndex = 0;
  private int limit;
  private int total;
  private int length;
  private int level = 1;
  private int weight = 3;
  private byte[] data;
  private int mode = 1;

  final boolean isVisibleFlag() {
    return visibleFlag;
  }

  /**
   * True when the store holds at least one entry; an empty store gives false, so the gated getters
   * then return their fields.
   */
  final boolean isEmpty() {
    return getStore().getCount() > 0;
  }

  public ContentCollection getStore() {
    return store;
  }

  final int getStartIndex() {
    return startIndex;
  }

  final int getLength() {
    return length;
  }

  final int getTotal() {
    return total;
  }

  final int getLevel() {
    return level;
  }

  final byte[] getData() {
    return isEmpty() ? null : data;
  }

  final int getWeight() {
    return weight;
  }

  final String getTitle() {
    return isEmpty() ? null : title;
  }

  public String getLabel() {
    return isEmpty() ? null : label;
  }

  public boolean isVisible() {
    return !isEmpty() && enabledFlag;
  }

  final String getName() {
    return name;
  }

  final void setTitle(String name) {
    isEmpty();
    // Names longer than 255 characters are cut to their first 255, so a 300-character name keeps
    // characters 0 to 254; shorter ones are stored unchanged.
    title = StringUtils3.isNotEmpty(name) && name.length() > 255 ? name.substring(0, 255) : name;
  }

  final void setName(String name) {
    this.name = name;
  }

  final void setFormat(Color2 color3) {
    format = color3;
  }

  final int getCount2() {
    return count;
  }

  final void setLimit(int limit) {
    this.limit = limit;
  }

  final void setMode(int mode) {
    this.mode = mode;
  }

  final void setStartIndex(int startIndex) {
    this.startIndex = startIndex;
  }

  final void setLength(int length) {
    this.length = length;
  }

  final void setCount(int count) {
    this.total = count;
  }

  final void setLevel(int level) {
    this.level = level;
  }

  final void setWeight(int weight) {
    this.weight = weight;
  }

  final void setLabel(String label) {
    this.label = label;
  }

  final void setFrequency(int i) {
    count = i;
  }

  final void setVisibleFlag(boolean visibleFlag) {
    this.visibleFlag = visibleFlag;
  }

  final void setEnabledFlag(boolean enabledFlag) {
    this.enabledFlag = enabledFlag;
  }

  final void setData(byte[] data) {
    isEmpty();
    this.data = data;
  }

  /**
   * With the defaults (mode 1, limit 0) this is false until setLimit gets a positive value; mode 0
   * turns it off for any limit.
   */
  final boolean hasLimit() {
    return mode != 0 && limit > 0;
  }

  final int getLimit() {
    return limit;
  }

  final Color2 getFormat() {
    return format;
  }

  final int getMode() {
    return mode;
  }
}
