package app.core;

/**
 * Marker interface that adds no members to ParamsSource.
 */
public interface MarkerType extends ParamsSource {

}
