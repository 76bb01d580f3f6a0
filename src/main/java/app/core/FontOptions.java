/*
 * KeyHolder that also carries a BigIntegerTriple configuration, set once in the constructor.
 */
package app.core;

public class FontOptions extends KeyHolder {

    private BigIntegerTriple config;

    public FontOptions(boolean flag, BigIntegerTriple config) {
        super(flag);
        this.config = config;
    }

    public final BigIntegerTriple getConfig() {
        return config;
    }
}
