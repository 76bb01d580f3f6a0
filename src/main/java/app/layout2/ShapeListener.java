/*
 * Callback interface with ten notifications. Seven of them receive the CharacterProperties
 * concerned, while onDone, onReset and onFlush take no arguments.
 */
package app.layout2;

interface ShapeListener
{
    void onOpen(CharacterProperties properties);

    void onToggle(CharacterProperties properties, boolean enabled);

    void onFocus(CharacterProperties properties);

    void onDone();

    void onSelect(CharacterProperties properties);

    void onInsert(CharacterProperties properties);

    void onAttribute(CharacterProperties properties, String name, int value);

    void onVisit(CharacterProperties properties);

    void onReset();

    void onFlush();
}
