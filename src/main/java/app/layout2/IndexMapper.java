/*
 * Contract for storing BlipRecord entries and fetching them back by int index.
 */
package app.layout2;

interface IndexMapper {
    BlipRecord get(int index);

    int add(BlipRecord entry);

}
