/*
 * Marker interface with no methods.
 */
package app.layout2;

interface Visitable {

}
