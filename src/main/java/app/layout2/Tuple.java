/*
 * Plain holder of two untyped objects and a long id, all package-accessible.
 */
package app.layout2;

final class Tuple {
    Object first;
    Object second;
    long id;
}
