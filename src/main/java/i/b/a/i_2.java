package i.b.a;

/** A node type of the DOM-like API AbstractUnsupportedBuilder returns or takes; it uses none of its members. */
public interface i_2 {
}
