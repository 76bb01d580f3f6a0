/*
 * A DelimiterRule fixed to the '-' character.
 */
package app.layout2;

final class DashSeparator extends DelimiterRule {
    DashSeparator() {
        super('-');
    }
}
