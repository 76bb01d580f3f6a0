/*
 * Parses a "key:value" string into a pair whose key and value are trimmed, or returns null when
 * either side is missing or blank.
 */
package app.layout2;

import app.core.StringUtils2;
import app.core.StringUtils3;

final class KeyValuePair3 {
  private String key;
  private String value;

  private KeyValuePair3(String k, String v) {
    this.key = k;
    this.value = v;
  }

  static KeyValuePair3 parse(String s) {
    String[] parts = StringUtils2.splitChar(s, ':');
    // Fewer than two parts means there is no separator, so there is no pair. Only the first two
    // parts are used.
    if (parts.length < 2) {
      return null;
    }
    String left = StringUtils2.trim(parts[0]);
    String right = StringUtils2.trim(parts[1]);
    // A side that is empty after trimming also gives null, so " : x" is rejected.
    if (!StringUtils3.isNotEmpty(left) || !StringUtils3.isNotEmpty(right)) {
      return null;
    }
    return new KeyValuePair3(left, right);
  }

  final String getKey() {
    return this.key;
  }

  final String getValue() {
    return this.value;
  }
}
