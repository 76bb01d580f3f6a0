/*
 * Counts citation-like bracket constructs in each line given to matches and adds them to the
 * running count inherited from IndexedCounter. Uses of a key that appear before its definition are
 * held in referenceCounter and counted only when the definition arrives. seenKeys remembers
 * defined keys so that later uses count at once. Both collections persist across calls, so lines
 * must be fed in document order.
 */
package app.layout2;

import app.core.Pattern2;
import app.core.RegexMatcher;
import app.core.SequenceConstants;
import app.core.StringIndexMap;
import app.core.StringUtils2;
import app.core.UniqueSet;
import java.util.Iterator;

final class CitationCounter extends IndexedCounter {
    private Pattern2 citationPattern = new Pattern2("\\[[^\\[\\]]+\\]\\([^\\(\\)]+\\) |  \r\n              (\\[[^\\[\\]]+\\]){1,2}(?!:) |\r\n              (\\[[^\\[\\]]+\\]):\\<.*\\>", 4);
    private StringIndexMap referenceCounter = new StringIndexMap();
    private UniqueSet<String> seenKeys = new UniqueSet<>();

    /**
     * Takes the text between the last '[' and the last ']', then trims and upper-cases it;
     * "[see][Ref 1]" gives "REF 1".
     */
    private static String extractCitationKey(String line) {
        int start = line.lastIndexOf(91) + 1;
        int end = line.lastIndexOf(93);
        return StringUtils2.toUpperAscii(StringUtils2.trim(line.substring(start, start + (end - start))));
    }

    @Override
    protected final int getTypeId() {
        return 4;
    }

    @Override
    protected final boolean matches(LineReader reader) {
        Iterator<RegexMatcher> matchIterator = this.citationPattern.findAll(reader.getText()).iterator();
        int count = 0;

        while (matchIterator.hasNext()) {
            RegexMatcher match = matchIterator.next();
            String text = match.getGroup();
            int mode = SequenceConstants.FIVE;
            if (!StringUtils2.endsWithMode(text, ")", mode)) {
                String key = extractCitationKey(match.getGroup());
                int index = this.referenceCounter.indexOf(key);
                // A definition of the form [key]:<...> releases the uses stored for that key into
                // the count and resets the stored number to 0, so a second definition adds
                // nothing; two early "[x]" uses followed by "[x]:<u>" add 2.
                if (StringUtils2.endsWithMode(match.getGroup(), ">", mode)) {
                    this.seenKeys.add(key);
                    if (StringIndexMap.isMissing(index)) {
                        continue;
                    }

                    count += index;
                    this.referenceCounter.put(key, 0);
                    continue;
                }

                if (!this.seenKeys.contains(key)) {
                    this.referenceCounter.put(key, StringIndexMap.isMissing(index) ? 1 : index + 1);
                    continue;
                }
            }
            ++count;
        }

        this.setCount(this.getCount() + count);
        return count > 0;
    }

    @Override
    protected final int getMultiplier() {
        return 3;
    }
}
