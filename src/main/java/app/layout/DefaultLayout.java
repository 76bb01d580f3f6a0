/*
 * Builds a record of type 10 with a length of zero, so it carries no payload.
 */
package app.layout;

class DefaultLayout extends BiffRecord {
    DefaultLayout() {
        setType(10);
        setLength(0);
    }
}
