/*
 * A record carrying only sid 418; the constructor arguments go unused.
 */
package app.layout;

class PieStyleDefault extends BaseRecord {
    PieStyleDefault(ModuleNode moduleInfo, Context2 context) {
        this.sid = 418;
    }
}
