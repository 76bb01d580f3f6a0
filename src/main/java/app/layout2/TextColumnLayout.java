package app.layout2;

/**
 * The main text story of a section (story kind 1): the flow of body text that is laid out into
 * the section's columns. Nodes are laid out by the root container, as AbstractStory does.
 */
final class TextColumnLayout extends AbstractStory {
    TextColumnLayout() {
    }
}
