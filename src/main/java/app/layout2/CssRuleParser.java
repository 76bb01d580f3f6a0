/*
 * Turns CSS text, tokenised by PathBuilder3, into a list of NumberedLevel rules: style rules, page
 * rules, import rules and media blocks. parseRuleList walks the top-level tokens. Qualified rules
 * go through parseQualifiedRule, buildStyleRule, parseSelectors and parseDeclarationBlock, then
 * per declaration through parseDeclaration, buildDeclaration and parseValueList or parseFontFamily
 * down to parseValue. At-rules go through parseAtRule and dispatchAtRule. One instance serves one
 * parse and holds the media nesting stack, the namespace registry and two flags. The flags close
 * the window for import and namespace rules once ordinary content appears at top level or a media
 * block opens. The static entry points also parse single values, declaration lists and media query
 * lists.
 */
package app.layout2;

import app.core.Lists;
import app.core.StringBuilders;
import app.core.StringIndexMap2;
import app.core.StringUtils3;
import java.util.ArrayList;

final class CssRuleParser {
    /**
     * dispatchAtRule reads indexes 0 to 2 of this table to pick the import, namespace and page
     * branches. unitIndex reads indexes 3 to 11 as length units.
     */
    private static final StringIndexMap2 keywordTable = new StringIndexMap2("import", "namespace", "page", "in",
            "cm", "mm", "pt", "pc", "px", "em", "ex", "rem");

    /**
     * currentRules is the list new rules are appended to. pushRuleList opens a media block with
     * its query, and popRuleList closes it. parseRuleList unwinds the stack before returning the
     * top-level list.
     */
    private NestedRuleStack mediaStack;
    private PropertyRegistry namespaces;
    /**
     * Both flags start true and are cleared when a non-import rule lands at top level or a media
     * query opens. namespacesAllowed is also cleared after a namespace is registered.
     */
    private boolean importsAllowed;
    private boolean namespacesAllowed;
    /**
     * Only mode 2 turns this on. It is passed through to each property handler's build call.
     */
    private boolean strictMode;
    private NamespaceResolver namespaceResolver;

    private CssRuleParser(int mode, NamespaceResolver namespaceResolver) {
        this.mediaStack = new NestedRuleStack();
        this.namespaces = new PropertyRegistry();
        this.importsAllowed = true;
        this.namespacesAllowed = true;
        this.strictMode = mode == 2;
        this.namespaceResolver = namespaceResolver;
    }

    /**
     * A new parser is created per call, so flags, namespaces and media nesting never leak between
     * stylesheets.
     */
    static ArrayList<NumberedLevel> parseStylesheet(String css, int mode, NamespaceResolver nsResolver) {
        return new CssRuleParser(mode, nsResolver).parseRuleList(new PathBuilder3(css));
    }

    // Reads tokens until the given closing token, skipping over nested blocks.
    private static void consumeUntil(CursorBase stream, int endTokenType, ArrayList<Mode> tokens) {
        // The tracker is created lazily, only when a nested block opens. While it is null or done,
        // the requested end type terminates the loop.
        BlockTracker tracker = null;

        while (true) {
            Mode t = stream.current();

            if (t.isTwentyFour()) {
                // Returns without advancing, so the caller still sees this token. An unclosed
                // block therefore stops here rather than looping.
                return;
            }

            // Inside a nested block, endTokenType is ignored and only the innermost block's closer
            // counts. With end type 21 and tokens 20 x 21 21, the first 21 closes the nested 20
            // and the second ends the call.
            if (tracker == null || tracker.isDone()) {
                if (t.getValue() == endTokenType) {
                    stream.advance();
                    return;
                }
            } else if (t.getValue() == tracker.getEndType()) {
                tracker.close();
            }

            if (tokens != null) {
                // Nested openers and closers are recorded, but the final end token that stops the
                // loop is not.
                Lists.addAndGetIndex(tokens, t);
            }

            // Every opener found inside is pushed, so brackets nest to any depth.
            int blockType = mapTokenType(t.getValue());

            if (blockType != 24) {
                if (tracker == null) {
                    tracker = new BlockTracker();
                }

                tracker.push(blockType);
            }
        }
    }

    /**
     * Records one component: a single token, or an opener together with everything up to and
     * including its matching closer. Preludes and values collected this way keep their brackets
     * intact.
     */
    private static void consumeComponent(CursorBase stream, ArrayList<Mode> tokens) {
        Mode token = stream.current();
        token.isTwentyFour();

        if (tokens != null) {
            Lists.addAndGetIndex(tokens, token);
        }

        int blockType = mapTokenType(token.getValue());

        if (blockType != 24) {
            consumeUntil(stream, blockType, tokens);

            // The closer is recorded only if advanceAndCheck succeeds, so an unterminated block
            // contributes no closing token.
            if (stream.advanceAndCheck()) {
                Mode closing = stream.current();

                if (tokens != null) {
                    Lists.addAndGetIndex(tokens, closing);
                }
            }
        }
    }

    private void addRule(NumberedLevel rule) {
        // Builders return null for rejected or ignored rules, and those are dropped here.
        if (rule == null) {
            return;
        }

        Lists.addAndGetIndex(mediaStack.currentRules(), rule);

        // The first top-level rule that is not a FieldInstruction2 import rule ends the window for
        // later imports and namespaces.
        if (mediaStack.isStackEmpty() && !(rule instanceof FieldInstruction2)) {
            namespacesAllowed = false;
            importsAllowed = false;
        }
    }

    private void addMediaBlock() {
        // The owner query and its rules are read before popRuleList discards the frame. The
        // finished block is then added to the enclosing list.
        MediaRule block = buildMediaBlock(mediaStack.peekOwner(), mediaStack.currentRules());
        mediaStack.popRuleList();
        addRule(block);
    }

    // Font family names may be quoted strings or runs of identifiers separated by commas.
    private static CssValueList parseFontFamily(ArrayList<Mode> valueTokens) {
        // buffer gathers consecutive identifiers of the current entry, and hasToken records
        // whether the entry has content yet. continuing marks that two or more identifiers were
        // joined with spaces.
        ArrayList<CssValue> values = new ArrayList<>();
        CursorBase sub = new ListCursor(valueTokens);
        StringBuilder buffer = new StringBuilder();
        boolean hasToken = false;
        boolean continuing = false;

        while (true) {
            Mode c = sub.peekSkippingEmpty();

            // For example, identifiers Times New Roman, then a 17 token, then a type-4 token named
            // Arial give [QuotedText "Times New Roman", DEFAULT_EMPTY, QuotedText "Arial"]. A lone
            // identifier such as serif stays a StringValue.
            if (c.isTwentyFour() || c.getValue() == 17) {
                if (!hasToken) {
                    // An empty entry, such as a leading 17 or a 17 directly after another 17,
                    // makes the whole value invalid.
                    return new CssValueList();
                }

                if (buffer.length() > 0) {
                    if (values.size() > 0) {
                        Lists.addAndGetIndex(values, CssValue.DEFAULT_EMPTY);
                    }

                    Lists.addAndGetIndex(values, continuing ? new QuotedText(buffer.toString()) : new StringValue(buffer.toString()));
                    buffer.setLength(0);
                    continuing = false;
                }

                if (c.isTwentyFour()) {
                    return new CssValueList(values.toArray(new CssValue[0]));
                }

                hasToken = false;
            } else if (c.getValue() == 4) {
                if (buffer.length() > 0) {
                    // A type-4 token directly after identifiers in the same entry invalidates the
                    // list. The empty CssValueList then makes buildDeclaration drop the
                    // declaration.
                    return new CssValueList();
                }

                if (values.size() > 0) {
                    Lists.addAndGetIndex(values, CssValue.DEFAULT_EMPTY);
                }

                Lists.addAndGetIndex(values, new QuotedText(((NamedEntry3) c).getName()));
                hasToken = true;
            } else if (c.getValue() != 0) {
                return new CssValueList();
            } else {
                // An identifier following a type-4 token in the same entry is likewise rejected.
                if (buffer.length() == 0 && hasToken) {
                    return new CssValueList();
                }

                if (buffer.length() > 0) {
                    buffer.append(' ');
                    continuing = true;
                }

                StringBuilders.appendIfNotNull(buffer, ((NamedEntry3) c).getName());
                hasToken = true;
            }
        }
    }

    private PathFactory2[] parseSelectors(ArrayList<Mode> tokens) {
        ArrayList<PathFactory2> selectors = new ArrayList<>();
        ArrayList<Mode> current = new ArrayList<>();

        int i = 0;

        // Looping to i == size treats the end of the list as a final separator, so the last group
        // is also parsed.
        while (i <= tokens.size()) {
            boolean isComma = i >= tokens.size() || tokens.get(i).getValue() == 17;

            if (isComma) {
                if (current.size() > 0 && current.get(current.size() - 1).isTwelve()) {
                    current.remove(current.size() - 1);
                }

                PathFactory2 selector = SelectorParser.parse(current, namespaces);

                if (selector == null) {
                    // If any one group fails, the whole selector list is rejected, and
                    // buildStyleRule then returns null.
                    return new PathFactory2[0];
                }

                Lists.addAndGetIndex(selectors, selector);
                current.clear();
            } else if (current.size() > 0 || !tokens.get(i).isTwelve()) {
                Lists.addAndGetIndex(current, tokens.get(i));
            }

            i++;
        }

        return selectors.toArray(new PathFactory2[0]);
    }

    // Removes a trailing "! important" from the value and reports whether it was there.
    private static boolean consumeImportant(ArrayList<Mode> valueTokens) {
        // The search runs from the end, so the last case-insensitive "important" identifier is the
        // candidate.
        int importantIdx = -1;

        for (int i = valueTokens.size() - 1; i >= 0; i--) {
            Mode t = valueTokens.get(i);

            if (!t.isTwelve() && t.getValue() == 0 && "important".equals(StringUtils3.toLowerCase(((NamedEntry3) t).getName()))) {
                importantIdx = i;
                break;
            }
        }

        // An index of 0 means nothing precedes the word, so no '!' can be present.
        if (importantIdx <= 0) {
            return false;
        }

        for (int i = importantIdx - 1; i >= 0; i--) {
            Mode t = valueTokens.get(i);

            if (!t.isTwelve() && t.matches('!')) {
                // Removes every token from the '!' to the end. For tokens red ! important,
                // importantIdx is 2, '!' is at 1, and one token, red, remains.
                Lists.removeRange(valueTokens, i, valueTokens.size() - i);
                return true;
            }
        }

        return false;
    }

    private void addMediaQuery(ArrayList<Mode> tokens) {
        MediaQuery query = parseMediaQueries(new ListCursor(tokens));
        // The pushed list collects rules until a 21 token in parseRuleList pops it through
        // addMediaBlock.
        mediaStack.pushRuleList(query);
        importsAllowed = false;
        namespacesAllowed = false;
    }

    static ComputedStyle parseDeclarationValue(String value, int mode) {
        // There is no namespace resolver, and the token stream is parsed as a declaration list
        // rather than an at-rule body.
        return new CssRuleParser(mode, null).parseDeclarationBlock(new PathBuilder3(value), false);
    }

    private static boolean isSkippableToken(int value) {
        // buildMediaBlock keeps only rules whose level is 0, 2 or 3.
        return value == 0 || value == 2 || value == 3;
    }

    // Maps an opening token type to its closing token type, or 24 if it opens no block.
    private static int mapTokenType(int type) {
        // Types 1 and 18 both close with 19.
        switch (type) {
            case 1:
            case 18:
                return 19;
            case 20:
                return 21;
            case 22:
                return 23;
            default:
                return 24;
        }
    }

    private static CssValue parseValue(CursorBase stream) {
        Mode c = stream.current();

        // A '/' token yields DEFAULT_NUMBER before its token type is examined.
        if (c.matches('/')) {
            return CssValue.DEFAULT_NUMBER;
        }

        switch (c.getValue()) {
            case 4:
                return new QuotedText(((NamedEntry3) c).getName());

            case 0:
                String ident = ((NamedEntry3) c).getName();
                // Identifiers recognised by ColorParser become ColorValue. Others stay StringValue
                // with their original case.
                ColorValue color = ColorParser.parseColor(ident);
                return color != null ? color : new StringValue(ident);

            case 3:
                return ColorParser.parseHexColor(((NamedEntry3) c).getName());

            case 17:
                return CssValue.DEFAULT_EMPTY;

            case 9:
                return new CssLengthValue(((ConstantElement) c).getNumber());

            case 11:
                ConstantElement dim = (ConstantElement) c;
                if ("deg".equals(StringUtils3.toLowerCase(dim.getUnit()))) {
                    return new AngleValue(dim.getNumber());
                }

                // unitIndex returns 0 for names outside the unit section of keywordTable, so an
                // unknown unit yields null and invalidates the whole value list.
                int unitType = unitIndex(dim.getUnit());
                return unitType != 0 ? new LengthValue(dim.getNumber(), unitType) : null;

            case 6:
                return new UrlValue(((NamedEntry3) c).getName());

            case 10:
                return new CssPercentValue(((ConstantElement) c).getNumber());

            case 1:
                String rawName = ((NamedEntry3) c).getName();
                String funcName = StringUtils3.toLowerCase(rawName);

                // rgb and hsl are matched case-insensitively and handed to ColorParser with the
                // stream still positioned on the function token.
                if ("rgb".equals(funcName)) {
                    return ColorParser.parseRgb(stream);
                }

                if ("hsl".equals(funcName)) {
                    return ColorParser.parseHsl(stream);
                }

                // Other functions collect arguments recursively, so nested functions work.
                // Reaching a token where isTwentyFour() holds before a 19 returns null. The stored
                // name is lowercased.
                ArrayList<CssValue> args = new ArrayList<>();

                while (true) {
                    Mode next = stream.peekSkippingEmpty();

                    if (next.isTwentyFour()) {
                        return null;
                    }

                    if (next.getValue() == 19) {
                        return new NamedFunction(funcName, new CssValueList(args.toArray(new CssValue[0])));
                    }

                    stream.advance();
                    CssValue arg = parseValue(stream);

                    if (arg == null) {
                        return null;
                    }

                    Lists.addAndGetIndex(args, arg);
                }

            default:
                return null;
        }
    }

    private static CssValueList parseValueList(CursorBase stream) {
        // Values are parsed one token at a time. Any token parseValue cannot handle discards the
        // whole list and returns the empty CssValueList.
        ArrayList<CssValue> values = new ArrayList<>();

        while (stream.advanceAndCheck()) {
            stream.skipIfEmpty();
            CssValue value = parseValue(stream);

            if (value == null) {
                return new CssValueList();
            }

            Lists.addAndGetIndex(values, value);
        }

        return new CssValueList(values.toArray(new CssValue[0]));
    }

    private PathSet buildStyleRule(ArrayList<Mode> preludeTokens, ArrayList<Mode> bodyTokens) {
        PathFactory2[] paths = parseSelectors(preludeTokens);
        // With no selectors the method returns null, and addRule drops the rule.
        if (paths.length == 0) return null;
        ComputedStyle declarations = parseDeclarationBlock(new ListCursor(bodyTokens), false);
        return new PathSet(paths, declarations);
    }

    private PageRule buildPageRule(ArrayList<Mode> preludeTokens, ArrayList<Mode> bodyTokens) {
        StringListFilter selectors = parsePageSelectors(new ListCursor(preludeTokens));
        // A page at-rule without a block, where bodyTokens is null, is rejected. Its body is
        // parsed with isAtRule true, so nested at-rules are skipped.
        if (selectors == null || bodyTokens == null) return null;
        ComputedStyle declarations = parseDeclarationBlock(new ListCursor(bodyTokens), true);
        return new PageRule(selectors, declarations);
    }

    // The query matches when it is empty or one of its entries is just "all" or "screen".
    private static MediaQuery parseMediaQueries(CursorBase stream) {
        // An empty token list counts as a match.
        if (stream.peekSkippingEmpty().isTwentyFour()) {
            return new MediaQuery(true);
        }

        stream.advance();
        ArrayList<Mode> queryTokens = new ArrayList<>();
        boolean matched = false;
        String mediaType = null;

        while (true) {
            Mode c = stream.peekSkippingEmpty();

            if (c.isTwentyFour() || c.getValue() == 17) {
                if ("all".equals(mediaType) || "screen".equals(mediaType)) {
                    matched = true;
                }

                if (c.isTwentyFour()) {
                    return new MediaQuery(matched);
                }

                // matched is sticky across entries, while mediaType resets for each entry. For
                // print, screen the second entry matches.
                mediaType = null;
            } else {
                stream.advance();
                queryTokens.clear();
                consumeComponent(stream, queryTokens);

                // Only an entry that starts with a single type-0 component sets mediaType. Any
                // further component sets it to "", so screen and (color) does not match.
                if (mediaType == null && queryTokens.size() == 1 && queryTokens.get(0).getValue() == 0) {
                    mediaType = StringUtils3.toLowerCase(((NamedEntry3) c).getName());
                } else {
                    mediaType = "";
                }
            }
        }
    }

    private static FieldInstruction2 buildImportRule(ArrayList<Mode> preludeTokens, ArrayList<Mode> bodyTokens) {
        // Only the block-less form is accepted. The first token must be type 4 or 6 and supplies
        // the URL, and the rest forms the media query list.
        if (bodyTokens != null) {
            return null;
        }

        CursorBase stream = new ListCursor(preludeTokens);
        Mode c = stream.peekSkippingEmpty();
        String url;

        if (c.getValue() == 4 || c.getValue() == 6) {
            url = ((NamedEntry3) c).getName();
        } else {
            return null;
        }

        MediaQuery query = parseMediaQueries(stream);
        return new FieldInstruction2(url, query);
    }

    private static String parseOptionalName(CursorBase stream) {
        String marginBox = null;
        Mode c = stream.current();

        if (c.getValue() == 0) {
            String ident = ((NamedEntry3) c).getName();
            // auto counts as an unnamed page and becomes "". Once a pseudo-class follows, the name
            // also becomes "".
            marginBox = "auto".equals(StringUtils3.toLowerCase(ident)) ? "" : ident;
            c = stream.current();
        }

        while (c.getValue() == 15) {
            Mode w = stream.current();

            if (w.getValue() != 0) {
                return null;
            }

            String pseudoClass = StringUtils3.toLowerCase(((NamedEntry3) w).getName());
            // Only first, left, right and blank are accepted. Any other pseudo-class, or a
            // non-identifier after the 15 token, returns null.
            boolean valid = "first".equals(pseudoClass) || "left".equals(pseudoClass) ||
                    "right".equals(pseudoClass) || "blank".equals(pseudoClass);

            if (!valid) {
                return null;
            }

            c = stream.current();
            marginBox = "";
        }

        stream.advance();
        return marginBox;
    }

    private static int unitIndex(String unit) {
        // Table indexes 3 to 11 map to unit codes 1 to 9, so index 3 gives 1 and index 11 gives 9.
        // Everything else, including the at-rule names at indexes 0 to 2, gives 0.
        switch (keywordTable.indexOf(StringUtils3.toLowerCase(unit))) {
            case 3:
                return 1;
            case 4:
                return 2;
            case 5:
                return 3;
            case 6:
                return 4;
            case 7:
                return 5;
            case 8:
                return 6;
            case 9:
                return 7;
            case 10:
                return 8;
            case 11:
                return 9;
            default:
                return 0;
        }
    }

    static MediaQuery parseMediaQueryString(String input) {
        return parseMediaQueries(new PathBuilder3(input));
    }

    static CssValue parseValueString(String input) {
        CursorBase stream = new PathBuilder3(input);
        stream.skipIfEmpty();
        CssValue v = parseValue(stream);

        if (v == null) {
            return null;
        }

        // Results of type 7 or 8 are refused. Any token left after the value also refuses it, so
        // red blue returns null.
        switch (v.getType()) {
            case 7:
            case 8:
                return null;
            default:
                return stream.peekSkippingEmpty().isTwentyFour() ? v : null;
        }
    }

    private static StringListFilter parsePageSelectors(CursorBase stream) {
        // An empty prelude gives a filter built with null instead of an array.
        if (stream.peekSkippingEmpty().isTwentyFour()) {
            return new StringListFilter(null);
        }

        stream.advance();
        ArrayList<String> pseudoClassParts = new ArrayList<>();
        String pseudoType = null;

        while (true) {
            Mode c = stream.peekSkippingEmpty();

            switch (c.getValue()) {
                case 0:
                    // Each 17-separated entry may hold one name or pseudo part. A second one in
                    // the same entry rejects the whole prelude.
                    if (pseudoType == null) {
                        stream.advance();
                        pseudoType = parseOptionalName(stream);
                    } else {
                        return null;
                    }
                    break;

                case 15:
                    if (pseudoType == null) {
                        stream.advance();
                        pseudoType = parseOptionalName(stream);
                    } else {
                        return null;
                    }
                    break;

                case 17:
                case 24:
                    // An empty entry rejects the prelude. Names that resolved to "" are not
                    // stored, so auto adds nothing.
                    if (pseudoType == null) {
                        return null;
                    }

                    if (!"".equals(pseudoType)) {
                        Lists.addAndGetIndex(pseudoClassParts, pseudoType);
                    }

                    if (c.isTwentyFour()) {
                        return new StringListFilter(pseudoClassParts.toArray(new String[0]));
                    }

                    pseudoType = null;
                    break;

                default:
                    return null;
            }
        }
    }

    private void handleNamespace(ArrayList<Mode> preludeTokens, ArrayList<Mode> bodyTokens) {
        // Accepts only the block-less form: an optional prefix identifier, then a type 4 or 6
        // token whose name is taken as the namespace, then nothing else.
        if (bodyTokens != null) {
            return;
        }

        CursorBase sub = new ListCursor(preludeTokens);
        String publicPrefix = "";
        Mode c = sub.peekSkippingEmpty();

        if (c.getValue() == 0) {
            publicPrefix = ((NamedEntry3) c).getName();
            c = sub.peekSkippingEmpty();
        }

        if (c.getValue() != 4 && c.getValue() != 6) {
            return;
        }

        String resolvedPrefix = ((NamedEntry3) c).getName();

        if (!sub.peekSkippingEmpty().isTwentyFour()) {
            return;
        }

        // An empty prefix targets the default namespace. The key prefix comes from the existing
        // definition if there is one, otherwise from the declared prefix, and namespaceResolver
        // may rewrite either.
        KeyProvider existing = StringUtils3.isNotEmpty(publicPrefix) ? namespaces.lookup(publicPrefix) : namespaces.getDefault();
        String keyPrefix;

        if (existing != null && existing.isDefined()) {
            keyPrefix = namespaceResolver != null ? namespaceResolver.resolve(existing.getPrefix(), resolvedPrefix) : existing.getPrefix();
        } else {
            keyPrefix = namespaceResolver != null ? namespaceResolver.resolveDefault(resolvedPrefix, publicPrefix) : publicPrefix;
        }

        namespaces.register(publicPrefix, new KeyProvider(keyPrefix, resolvedPrefix));
        // dispatchAtRule's import branch checks this flag, so import rules after a namespace rule
        // are refused.
        namespacesAllowed = false;
    }

    private static void skipToBlockEnd(CursorBase stream) {
        while (true) {
            // Stops without consuming on 16 or 24. A 20 token has its whole block consumed before
            // returning.
            switch (stream.current().getValue()) {
                case 16:
                case 24:
                    return;
                case 20:
                    consumeBlock(stream, null);
                    return;
            }

            stream.advance();
            consumeComponent(stream, null);
        }
    }

    private static ArrayList<Mode> collectPrelude(CursorBase stream) {
        ArrayList<Mode> preludeTokens = new ArrayList<>();

        while (true) {
            Mode c = stream.current();
            // Stops at 24, 16 or 20 and advances once past it. Callers then test whether the
            // current token is 20 to decide whether a block follows.
            if (c.getValue() == 24 || c.getValue() == 16 || c.getValue() == 20) {
                break;
            }

            stream.advance();
            consumeComponent(stream, preludeTokens);
        }

        stream.advance();
        return preludeTokens;
    }

    private PathSet parseQualifiedRule(CursorBase stream) {
        ArrayList<Mode> preludeTokens = new ArrayList<>();
        boolean wasEmpty = false;

        while (true) {
            int c = stream.current().getValue();

            if (c == 20) {
                break;
            }

            stream.advance();

            // Hitting 24 before any 20 means the rule has no block, and it is discarded.
            if (c == 24) {
                wasEmpty = true;
            } else {
                consumeComponent(stream, preludeTokens);
            }

            if (wasEmpty) {
                return null;
            }
        }

        ArrayList<Mode> bodyTokens = new ArrayList<>();
        consumeBlock(stream, bodyTokens);
        return buildStyleRule(preludeTokens, bodyTokens);
    }

    private ComputedStyle parseDeclarationBlock(CursorBase stream, boolean isAtRule) {
        PropertyMap2 attrMap = new PropertyMap2();

        while (true) {
            // Loops until a token where isTwentyFour() holds, then returns the merged snapshot.
            Mode c = stream.peekSkippingEmpty();

            if (c.isTwentyFour()) {
                return attrMap.snapshot();
            }

            // Inside page bodies, nested at-rules are skipped to the end of their statement or
            // block.
            if (isAtRule && c.getValue() == 2) {
                skipToBlockEnd(stream);
                continue;
            }

            switch (c.getValue()) {
                case 0:
                    ComputedStyle declAttrs = parseDeclaration(stream, ((NamedEntry3) c).getName());
                    if (declAttrs != null) {
                        attrMap.mergeAll(declAttrs);
                    }
                    break;

                case 16:
                    break;

                // Anything that cannot start a declaration is skipped, component by component, up
                // to the next 16 or the end.
                default:
                    stream.advance();
                    while (true) {
                        c = stream.current();
                        if (c.getValue() == 16 || c.isTwentyFour()) {
                            break;
                        }

                        stream.advance();
                        consumeComponent(stream, null);
                    }
                    break;
            }
        }
    }

    private ArrayList<NumberedLevel> parseRuleList(CursorBase stream) {
        while (stream.advanceAndCheck()) {
            Mode rawToken = stream.current();

            // Tokens 13 and 14 are ignored only at top level. Inside a media block they fall
            // through to parseQualifiedRule.
            if (mediaStack.isStackEmpty() && (rawToken.getValue() == 14 || rawToken.getValue() == 13)) {
                continue;
            }

            if (!mediaStack.isStackEmpty() && rawToken.getValue() == 21) {
                addMediaBlock();
                continue;
            }

            NumberedLevel rule;

            switch (rawToken.getValue()) {
                case 2:
                    String type = StringUtils3.toLowerCase(((NamedEntry3) rawToken).getName());
                    if ("media".equals(type)) {
                        ArrayList<Mode> mediaPrelude = collectPrelude(stream);

                        // A media at-rule with no following block opens nothing and is dropped.
                        if (stream.current().getValue() == 20) {
                            addMediaQuery(mediaPrelude);
                        }
                        continue;
                    }

                    stream.advance();
                    // isStylesheet is true only at top level, so namespace rules inside media
                    // blocks are ignored.
                    rule = parseAtRule(stream, mediaStack.isStackEmpty());
                    break;

                case 12:
                    continue;

                default:
                    stream.advance();
                    rule = parseQualifiedRule(stream);
                    break;
            }

            addRule(rule);
        }

        // Media blocks still open at the end are closed innermost first, so their rules are kept.
        while (!mediaStack.isStackEmpty()) {
            addMediaBlock();
        }

        return mediaStack.currentRules();
    }

    private NumberedLevel parseAtRule(CursorBase stream, boolean isStylesheet) {
        String type = StringUtils3.toLowerCase(((NamedEntry3) stream.current()).getName());
        ArrayList<Mode> preludeTokens = collectPrelude(stream);
        // null means the at-rule had no block. The builders use this to tell a statement from a
        // block form.
        ArrayList<Mode> bodyTokens = null;

        if (stream.current().getValue() == 20) {
            bodyTokens = new ArrayList<>();
            consumeBlock(stream, bodyTokens);
        }

        return dispatchAtRule(type, preludeTokens, bodyTokens, isStylesheet);
    }

    private static void consumeBlock(CursorBase stream, ArrayList<Mode> tokens) {
        // Consumes through the matching 21, including nested blocks, recording their tokens into
        // tokens when it is given.
        consumeUntil(stream, 21, tokens);
        stream.current();
    }

    private NumberedLevel dispatchAtRule(String type, ArrayList<Mode> preludeTokens, ArrayList<Mode> bodyTokens, boolean isStylesheet) {
        StringUtils3.hasNoUpperCase(type);

        // Any name outside indexes 0 to 2, including unknown at-rules, returns null.
        switch (keywordTable.indexOf(type)) {
            case 1:
                if (importsAllowed && isStylesheet) {
                    handleNamespace(preludeTokens, bodyTokens);
                }
                return null;

            case 2:
                return buildPageRule(preludeTokens, bodyTokens);

            case 0:
                return namespacesAllowed ? buildImportRule(preludeTokens, bodyTokens) : null;

            default:
                return null;
        }
    }

    private static MediaRule buildMediaBlock(MediaQuery query, ArrayList<NumberedLevel> rules) {
        // The first pass counts rules whose level is not 0, 2 or 3. The second pass copies only
        // levels 0, 2 and 3 in order. Levels [0, 5, 2] give a two-element array holding the first
        // and third rules.
        int skipped = 0;
        for (NumberedLevel rule : rules) {
            if (!isSkippableToken(rule.getLevel())) {
                skipped++;
            }
        }

        NumberedLevel[] ruleArray = new NumberedLevel[rules.size() - skipped];

        int j = 0;
        for (NumberedLevel rule : rules) {
            if (isSkippableToken(rule.getLevel())) {
                ruleArray[j++] = rule;
            }
        }

        return new MediaRule(query, ruleArray);
    }

    private ComputedStyle parseDeclaration(CursorBase stream, String propertyName) {
        StringUtils3.isNotEmpty(propertyName);
        Mode c = stream.peekSkippingEmpty();

        // Without a 15 token after the name, the method advances once, unless sitting on 16 or the
        // end, and returns null.
        if (c.getValue() != 15) {
            if (c.getValue() != 16 && !c.isTwentyFour()) {
                stream.advance();
            }

            return null;
        }

        ArrayList<Mode> valueTokens = new ArrayList<>();
        c = stream.peekSkippingEmpty();

        while (c.getValue() != 16 && !c.isTwentyFour()) {
            stream.advance();
            consumeComponent(stream, valueTokens);
            c = stream.current();
        }

        // "!important" is stripped first, then a trailing token for which isTwelve() holds, so the
        // value lists only real components.
        boolean isImportant = consumeImportant(valueTokens);

        if (valueTokens.size() > 0 && valueTokens.get(valueTokens.size() - 1).isTwelve()) {
            valueTokens.remove(valueTokens.size() - 1);
        }

        return buildDeclaration(propertyName, valueTokens, isImportant);
    }

    private ComputedStyle buildDeclaration(String propertyName, ArrayList<Mode> valueTokens, boolean isImportant) {
        // The handler is chosen by the lowercased property name. font-family gets its own
        // comma-aware parsing.
        AbstractNamed func = FunctionRegistry.getFunction(StringUtils3.toLowerCase(propertyName));
        CssValueList value = "font-family".equals(func.getName()) ?
                parseFontFamily(valueTokens) : parseValueList(new ListCursor(valueTokens));
        // An empty value list drops the declaration, and parseDeclarationBlock skips a null
        // result.
        return value.getCount() != 0 ? func.build(value, isImportant, strictMode) : null;
    }
}
