/*
 * Holds a Relationship reference. The constructor stores it and does not use its ByteUtils
 * argument.
 */
package app.layout;

class ResourceRef {

    Relationship resource;

    ResourceRef(final ByteUtils utils, final Relationship ss) {

        resource = ss;
    }

}
