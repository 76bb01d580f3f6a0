/*
 * A builder of ItemList3 content whose entries are PatternChar values placed by index, appended,
 * or keyed by a char, a string or a name, alongside string and int pairs. Each mutator returns a
 * ContentBuilder so calls can be chained before build.
 */
package app.core;

import java.util.ArrayList;

public interface ContentBuilder {
    int getLength();

    void setLength(int length);

    PatternChar getEntry(int index);

    ContentBuilder putEntry(int i, PatternChar ch);

    ContentBuilder addCharEntry(int index, char key, PatternChar item);

    ContentBuilder appendEntry(PatternChar ch);

    ContentBuilder addListEntry(String value, int i, ArrayList<PatternChar> item);

    ContentBuilder addStringPair(String key, String value);

    ContentBuilder addNamedEntry(String key, PatternChar value);

    ItemList3 build();

    ContentBuilder insertCharEntry(int index, char key, PatternChar item);

    ContentBuilder addCharValue(char c, PatternChar ch);

    ContentBuilder addIntPair(int key, int value);
}
