package i.b.a;

/**
 * The document side of the DOM-like API AbstractUnsupportedBuilder implements: its document type
 * and implementation, and the factory methods for nodes.
 */
public interface e_2 {
    f_2 e();

    i_2 t();

    g_2 C(String name);

    g_2 k(String first, String second);

    m l(String text);

    h_2 u(String text);

    a x(String first, String second);

    l y(String first, String second);

    d_2 s(String text);

    b_2 o(String text);
}
