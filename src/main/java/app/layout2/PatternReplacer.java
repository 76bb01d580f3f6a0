/*
 * Turns byte runs into text in two steps that share one pattern. register scans a key string with
 * that pattern, lets the subclass turn each match into a ReplacementRule, and indexes the rules by
 * group and by name. render then lets the rules for the given count rewrite the bytes, decodes
 * them with the encoding, and swaps each pattern match that names a registered rule for its value.
 * register must run before render, because the rule index and the replacement map are only created
 * there.
 */
package app.layout2;

import app.core.ByteList;
import app.core.IntKeyDictionary;
import app.core.Lists;
import app.core.MapUtil;
import app.core.Pattern2;
import app.core.RegexMatcher;
import app.core.SparseArray;
import app.core.StringBuilders;
import app.core.TextEncoding;
import app.core.ArrayAccessor;
import java.util.ArrayList;
import java.util.HashMap;

abstract class PatternReplacer
{
    private TextEncoding context;
    private Pattern2 matcher;
    private HashMap<String, String> replacements;
    private IntKeyDictionary<ArrayList<ReplacementRule>> ruleIndex;

    //region Initialization

    protected PatternReplacer(TextEncoding context, String pattern)
    {
        this.context = context;
        matcher = new Pattern2(pattern);
    }

    abstract protected ReplacementRule createRule(String key);

    //endregion

    //region Key registration

    final void register(String keys)
    {
        SparseArray<ReplacementRule> rules = new SparseArray<>();
        RegexMatcher m = matcher.matcher(keys);
        while (m.isFound())
        {
            ReplacementRule r = createRule(m.getGroup());
            // A null rule is skipped, and for a repeated key only the first rule found is kept.
            if (r != null && !rules.containsKey(r.getKey()))
                rules.add(r.getKey(), r);
            m.findNext();
        }
        // Each call builds a new index and map, so an earlier register call leaves nothing behind.
        this.ruleIndex = new IntKeyDictionary<>();
        this.replacements = new HashMap<>(rules.size());
        for (int i = 0; i < rules.size(); i++)
        {
            ReplacementRule r = rules.valueAt(i);
            ArrayList<ReplacementRule> k = this.ruleIndex.get(r.getGroup());
            if (k == null)
            {
                k = new ArrayList<>();
                this.ruleIndex.add(r.getGroup(), k);
            }
            Lists.addAndGetIndex(k, r);
            MapUtil.add(this.replacements, r.getName(), r.getValue());
        }
    }

    //endregion

    //region Rendering runs

    final String render(ByteList source, int count)
    {
        applyRules(source, count);
        return expand(source);
    }

    //endregion

    //region Implementation

    private void applyRules(ByteList source, int count)
    {
        ArrayList<ReplacementRule> k = ruleIndex.get(count);
        if (k == null)
            return;
        // The group's rules run from the last one added to the first, and each matching rule
        // prepares and renders into the same source in turn.
        for (int i = k.size() - 1; i >= 0; i--)
        {
            ReplacementRule r = k.get(i);
            if (r.matches(source))
            {
                r.prepare(source);
                r.render(source, context);
            }
        }
    }

    private String expand(ByteList source)
    {
        String text = context.decodeBytes(source.toArray());
        StringBuilder sb = new StringBuilder(text.length());
        int start = 0;
        RegexMatcher m = matcher.matcher(text);
        while (m.isFound())
        {
            ArrayAccessor<String> v = new ArrayAccessor<>(null);
            boolean b = MapUtil.applyIfPresent(replacements, m.getGroup(), v);
            String val = v.get();
            if (b)
            {
                // Copies the text between the end of the previous replaced match and the start of
                // this one; a match with no map entry leaves start unchanged, so its text is
                // copied later as is.
                sb.append(text, start, start + (m.start() - start));
                StringBuilders.appendIfNotNull(sb, val);
                start = m.start() + m.length();
            }
            m.findNext();
        }
        // Adds the tail after the last replaced match. For example, with replaced matches at 3
        // (length 2) and 8 (length 2), the output is text[0,3), the first value, text[5,8), the
        // second value, then text[10,end).
        return sb.append(text, start, start + (text.length() - start)).toString();
    }

    //endregion
}
