/*
 * Read-only supplier of three name strings, first, second and third.
 */
package app.layout2;

interface NameSource {
    String getFirstName();

    String getSecondName();

    String getThirdName();
}
