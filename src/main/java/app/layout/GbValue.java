package app.layout;

/**
 * The object a ValueState of kind 5 is the state of (ValueState.setGbValue, setState(5, ...)). Nothing in
 * the tree makes one or reads a member of it: the type only keeps the state's value apart from
 * the other kinds.
 */
final class GbValue {
}
