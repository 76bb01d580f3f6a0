package app.layout;

/**
 * The object a ValueState of kind 4 is the state of (ValueState.setEbValue, setState(4, ...)). Nothing in
 * the tree makes one or reads a member of it: the type only keeps the state's value apart from
 * the other kinds.
 */
final class EbValue {
}
