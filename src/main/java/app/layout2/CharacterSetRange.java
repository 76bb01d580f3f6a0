package app.layout2;

final class CharacterSetRange extends StyleDefaults
{
    private static CharacterSetRange instance = new CharacterSetRange();

    static {
        // The single instance copies the base defaults and then sets key 31165 to 32767 (as
        // DefaultStylesheet does for its key).
        new StyleDefaults().copyInto(instance,true);
        instance.setValue(31165,32767);
    }


    @Override
    protected final PropertySet4 getDefaults() {
        return instance;
    }
}
