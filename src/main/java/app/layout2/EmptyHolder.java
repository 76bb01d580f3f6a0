/*
 * Empty class with no fields or methods.
 */
package app.layout2;

final class EmptyHolder
{
}
