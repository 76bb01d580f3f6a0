/*
 * Plain holder pairing an offset with a colour target.
 */
package app.layout;

class Element {
    int offset;

    ColorSpec target;
}
