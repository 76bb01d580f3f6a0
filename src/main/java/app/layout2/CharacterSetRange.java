package app.layout2;

final class CharacterSetRange extends StyleDefaults
{
    private static CharacterSetRange instance = new CharacterSetRange();

    static {
        // The singleton is registered before its range of 31165 to 32767 is set.
        new StyleDefaults().register(instance,true);
        instance.setRange(31165,32767);
    }


    @Override
    protected final PropertySet4 getDefaults() {
        return instance;
    }
}
