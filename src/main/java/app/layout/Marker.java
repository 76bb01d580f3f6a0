/*
 * Empty class with no fields or methods.
 */
package app.layout;

class Marker
{
}
