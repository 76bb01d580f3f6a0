/*
 * Lets an object accept a PathSegments value through setTransform.
 */
package app.core;

public interface Transformable2 {
    void setTransform(PathSegments transform);
}
