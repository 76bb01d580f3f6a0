package app.core;

/**
 * A text run of a paragraph: its text, its character formatting and the layout context it is
 * measured in.
 */
interface ItemGroup extends Item {

    String getText();

    RunProperties getProperties();

    RunContext getContext();
}
