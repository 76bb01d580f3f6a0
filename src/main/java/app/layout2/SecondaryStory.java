package app.layout2;

/**
 * The story of layout part 2 (NullRunElement, a sibling-lookup part): it holds the part's boxes
 * and takes nodes as every AbstractStory does, through the part it belongs to.
 */
final class SecondaryStory extends AbstractStory {
}
