package app.core;

/**
 * Marker interface that adds no members to BaseMarker.
 */
public interface MarkerType extends BaseMarker {

}
