/*
 * Declares no members; its package-private constructor means only app.core code can instantiate
 * it.
 */
package app.core;

public class StreamConstants {
    StreamConstants() {
    }
}
