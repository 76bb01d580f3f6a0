/*
 * Final class that declares no fields, constructors or methods.
 */
package app.layout2;

final class Placeholder {
}
