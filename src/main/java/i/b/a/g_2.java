package i.b.a;

/**
 * The node / element side of the DOM-like API AbstractUnsupportedBuilder implements: flags and
 * names, attribute and text setters, the node lookup by name and the child-list edits.
 */
public interface g_2 {
    boolean i();

    String g();

    String d();

    void D(String first, String second, String third);

    void F(String text);

    void I(String first, String second);

    k j(String name);

    j_2 m(j_2 node);

    j_2 G(j_2 first, j_2 second);

    j_2 B(j_2 node);
}
