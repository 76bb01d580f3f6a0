/*
 * Single-method contract mapping one string value to another string.
 */
package app.layout2;

interface StringMapper {
    public String transform(String value);
}
