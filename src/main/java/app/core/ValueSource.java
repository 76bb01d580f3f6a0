/*
 * Single-method interface for anything that can supply a ValueMapper.
 */
package app.core;

public interface ValueSource {
    ValueMapper getValue();
}
