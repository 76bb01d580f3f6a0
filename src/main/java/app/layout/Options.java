/*
 * Config whose format is set to 16 and maxLevel to 6; the package constructor then copies the
 * given config through copyFrom.
 */
package app.layout;

public class Options extends Config {
    int maxLevel = 6;
    private boolean enabled = true;
    
    public Options() {
        this.format = 16;
    }
    
    Options(Config config) {
        this.format = 16;
        
        copyFrom(config);
    }

    public boolean isEnabled() {
        return enabled;
    }
}
