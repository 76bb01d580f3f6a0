/*
 * Package-private class with no fields or behaviour beyond a no-argument constructor.
 */
package app.text.codec;

class Placeholder {
    Placeholder() {
    }
}
