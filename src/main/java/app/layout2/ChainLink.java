/*
 * Abstract link type whose subclasses return another ChainLink from unwrap.
 */
package app.layout2;

abstract class ChainLink {
    abstract ChainLink unwrap();
}
