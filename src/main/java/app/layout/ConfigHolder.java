package app.layout;

/**
 * Holds one Settings reference. It is null until setValue is called.
 */
class ConfigHolder {
    private Settings value;

    public Settings getValue() {
        return this.value;
    }

    public void setValue(Settings value) {
        this.value = value;
    }

    public void handleLong(Long value) {
    }
}
