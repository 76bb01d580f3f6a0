/*
 * Empty abstract base type that declares no state or behaviour.
 */
package app.layout2;

abstract class ReservedBase {
}
