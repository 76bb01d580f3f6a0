/*
 * Extends CurveParameters with one accessor for the implementer's IndexedValues.
 */
package app.core;

public interface ParameterHolder extends CurveParameters {
    IndexedValues getIndexedValues();
}
