/*
 * Contract with an array-taking normalize, a single-index lookup and a two-int combine.
 */
package app.layout;

interface IndexMapper {
    void normalize(int[] values);

    int lookup(int index);

    int combine(int first, int second);
}
