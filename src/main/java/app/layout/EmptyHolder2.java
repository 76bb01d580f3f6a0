/*
 * Declares a package-private class with no members or behaviour.
 */
package app.layout;

class EmptyHolder2 {
}
