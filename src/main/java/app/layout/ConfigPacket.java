/*
 * Builds a record from startup options: type 22 with one byte when neither flag is set, otherwise
 * type 29 with seven bytes, byte 1 carrying the flags.
 */
package app.layout;

class ConfigPacket extends BaseRecord {
    ConfigPacket(StartupOptions options) {
        sid = !options.primary && !options.secondary ? 22 : 29;
        short length = (short) (!options.primary && !options.secondary ? 1 : 7);
        data = new byte[length];
        if ((Boolean) options.value) {
            data[0] = 1;
        }
        if (options.primary) {
            data[1] = 2;
        }
        if (options.secondary) {
            data[1] |= 1;
        }
    }
}
