package app.layout;

/**
 * The owner a CodeLabel is created for and reports back (CodeLabel.getOwner): the labels of one
 * owner share it, it holds nothing the labels read.
 */
class ClassInfo {
}
