/*
 * Filter base whose final createFilter passes the raw sink through unchanged, so subclasses cannot
 * wrap it.
 */
package app.core;

abstract class AbstractTransformFilter extends ImageFilter2 {
    @Override
    protected final ByteSink2 createFilter(ByteSink2 raw) {
        return raw;
    }
}
