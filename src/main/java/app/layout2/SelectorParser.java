/*
 * Turns a list of selector tokens into a tree of selector objects, returning null at the first
 * token it cannot accept instead of throwing. parse creates a one-use parser whose cursor holds
 * the current and next token; advance moves both, and consume moves only when the token type
 * matches. parseSelector reads one complex selector and then a chain of combinators, each wrapping
 * another complex selector. A complex selector is a compound start followed by simple selectors
 * folded into nested CompositeName objects. Namespace prefixes are resolved through the given
 * PropertyRegistry.
 */
package app.layout2;

import app.core.Lists;
import app.core.StringIndexMap2;
import app.core.StringUtils3;
import java.util.ArrayList;

final class SelectorParser
{
  /**
   * The switches below test the position in this list: 0 to 3 are the pseudo-element names, 4 to 8
   * take arguments, and 9 onwards are plain pseudo-classes.
   */
  private static final StringIndexMap2 pseudoClassNames = new StringIndexMap2("before", "after",
                                                                                         "first-line", "first-letter",
                                                                                         "lang",
                                                                                         "nth-child","nth-last-child",
                                                                                         "nth-of-type","nth-last-of-type",
                                                                                         "root","empty",
                                                                                         "first-child","last-child",
                                                                                         "first-of-type","last-of-type",
                                                                                         "only-child","only-of-type",
                                                                                         "link","active","visited",
                                                                                         "hover");
  private PropertyRegistry namespaces;
  private int position;
  /**
   * current and next are the tokens at position and position+1; past the end of the list both read
   * as Mode.TWELVE_MODE.
   */
  private Mode current, next;
  private ArrayList<Mode> tokens;

  private SelectorParser(ArrayList<Mode> _tokens, PropertyRegistry _namespaces)
  {
    this.tokens = _tokens;
    this.namespaces = _namespaces;
  }

  static PathFactory2 parse(ArrayList<Mode> _tokens, PropertyRegistry _namespaces)
  {
    return new SelectorParser(_tokens, _namespaces).parseSelector();
  }

  private BreadcrumbSegment parseChildCombinator()
  {
    // The three combinator parsers share one shape: a type-8 token with the expected character,
    // one optional whitespace token, then a complex selector.
    Mode token = consume(8);
    if ((token == null) || (((CharToken)token).getValue3() != '>'))
      return null;
    skipWhitespace();
    FrameSource selector = parseComplexSelector();
    if (selector == null)
      return null;
    return new BreadcrumbSegment(selector);
  }

  private RefToken parseSiblingCombinator()
  {
    Mode token = consume(8);
    if ((token == null) || (((CharToken)token).getValue3() != '~'))
      return null;
    skipWhitespace();
    FrameSource selector = parseComplexSelector();
    if (selector == null)
      return null;
    return new RefToken(selector);
  }

  private ArrayList<NamedHolder> parseCombinators()
  {
    ArrayList<NamedHolder> combinators = new ArrayList();
    // Before each combinator, a whitespace token followed by '+', '>' or '~' is skipped, so "a >
    // b" reads as a child combinator. Whitespace followed by anything else goes to parseHas. Any
    // other token ends the parse with null.
    while (!this.current.isTwentyFour())
    {
      if ((this.current.isTwelve()) && ((this.next.matches('+')) || (this.next.matches('>')) || (this.next.matches('~'))))
        skipWhitespace();
      Mode token = this.current;
      NamedHolder combinator;
      if (token.matches('+'))
        combinator = parseAdjacent();
      else if (token.matches('>'))
        combinator = parseChildCombinator();
      else if (token.matches('~'))
        combinator = parseSiblingCombinator();
      else if (token.isTwelve())
        combinator = parseHas();
      else
        return null;
      if (combinator == null)
        return null;
      Lists.addAndGetIndex(combinators, combinator);
    }
    return combinators;
  }

  private PathFactory2 parseSelector()
  {
    // Resets the cursor and loads current and next directly, since advance would step past the
    // first token.
    this.position = 0;
    if ((this.tokens == null) || (this.tokens.size() <= 0))
      return null;
    this.current = (this.position < this.tokens.size() ? (Mode)this.tokens.get(this.position) : Mode.TWELVE_MODE);
    this.next = (this.position + 1 < this.tokens.size() ? (Mode)this.tokens.get(this.position + 1) : Mode.TWELVE_MODE);
    FrameSource head = parseComplexSelector();
    if (head == null)
      return null;
    ArrayList<NamedHolder> combinators = parseCombinators();
    if (combinators == null)
      return null;
    if (combinators.size() > 0)
    {
      // a pseudo-element may only appear in the last compound selector
      if (head.isPseudoElement())
        return null;
      // The last combinator is excluded, so only the final selector may carry a pseudo-element;
      // one in the head or a middle selector makes the whole parse return null.
      for (int index = 0; index < combinators.size() - 1; ++index)
        if (((NamedHolder)combinators.get(index)).getHost().isPseudoElement())
          return null;
      return new CompoundRun(head, combinators);
    }
    return head;
  }

  private void advance()
  {
    // At the end the cursor stays put, so repeated calls change nothing.
    if (this.position >= this.tokens.size())
      return;
    this.current = this.next;
    this.position += 1;
    // Past the list, next becomes Mode.TWELVE_MODE rather than null, so lookahead checks need no
    // null test.
    this.next = (this.position + 1 < this.tokens.size() ? (Mode)this.tokens.get(this.position + 1) : Mode.TWELVE_MODE);
  }

  /**
   * On a mismatch it returns null and leaves the cursor unchanged; callers use this as their
   * failure signal.
   */
  private Mode consume(int _value)
  {
    Mode token = this.current;
    if (token.getValue() != _value)
      return null;
    advance();
    return token;
  }

  /**
   * Returns _element unchanged when no prefix is present, so callers pass the namespace an
   * unprefixed name should get: the registry default for element names, NO_NAMESPACE for attribute
   * names.
   */
  private KeyProvider parseNamespacePrefix(KeyProvider _element)
  {
    if ((this.current.matches('*')) || (this.current.getValue() == 0))
    {
      // A '|' followed by '=' is the dash-match operator, not a namespace bar. peekIsEquals looks
      // two tokens ahead to tell them apart, as in an attribute test written name|=value.
      boolean hasPrefix = (this.next.matches('|')) && (!peekIsEquals());
      if (hasPrefix)
      {
        if (this.current.getValue() == 0)
        {
          NamedEntry3 entry = (NamedEntry3)this.current;
          _element = this.namespaces.lookup(entry.getName());
          // An unknown prefix fails the whole selector.
          if (_element == null)
            return null;
        }
        else
        {
          _element = KeyProvider.ANY;
        }
        // Two advances step over the prefix and the bar.
        advance();
        advance();
      }
      return _element;
    }
    // A leading bar with no prefix gives the name no namespace.
    if (this.current.matches('|'))
    {
      advance();
      return KeyProvider.NO_NAMESPACE;
    }
    return null;
  }

  private boolean peekIsEquals()
  {
    int lookahead = this.position + 2;
    if (lookahead >= this.tokens.size())
      return false;
    return ((Mode)this.tokens.get(lookahead)).matches('=');
  }

  private BaseNodeAdapter parseTypeOrUniversal()
  {
    KeyProvider element = parseNamespacePrefix(this.namespaces.getDefault());
    if (element == null)
      return null;
    if (this.current.matches('*'))
    {
      advance();
      return new WildcardSelector(element);
    }
    if (this.current.getValue() == 0)
    {
      NamedEntry3 entry = (NamedEntry3)this.current;
      advance();
      // Element names are lowercased, while the namespace comes from the prefix or the default.
      String name = StringUtils3.toLowerCase(entry.getName());
      return new KeyNameRecord(element, name);
    }
    return null;
  }

  private BaseNodeAdapter parseHash()
  {
    FlaggedString token = (FlaggedString)consume(3);
    // Only a flagged type-3 token is accepted.
    if ((token == null) || (!token.isFlagged()))
      return null;
    return new BookmarkAnchor(token.getName());
  }

  private ExtensionFilter parseClass()
  {
    // Steps over the '.', which the caller has already checked, then requires an identifier. The
    // class name keeps its case.
    advance();
    NamedEntry3 entry = (NamedEntry3)consume(0);
    if (entry == null)
      return null;
    return new ExtensionFilter(entry.getName());
  }

  private String parseIdentOrString()
  {
    Mode token = this.current;
    // Types 0 and 4 are both read as NamedEntry3, so an attribute value may be an identifier or a
    // string token.
    switch (token.getValue())
    {
      case 0:
      case 4:
        break;
      default:
        return null;
    }
    advance();
    return ((NamedEntry3)token).getName();
  }

  private BaseNodeAdapter parseAttributeSelector()
  {
    if (consume(22) == null)
      return null;
    skipWhitespace();
    // Unprefixed attribute names get NO_NAMESPACE rather than the registry default.
    KeyProvider element = parseNamespacePrefix(KeyProvider.NO_NAMESPACE);
    if (element == null)
      return null;
    NamedEntry3 entry = (NamedEntry3)consume(0);
    if (entry == null)
      return null;
    skipWhitespace();
    BaseNodeAdapter condition = parseAttributeOperator(element, StringUtils3.toLowerCase(entry.getName()));
    // The closing type-23 token is required even when a condition was built.
    if (consume(23) == null)
      return null;
    return condition;
  }

  private BaseNodeAdapter parseAttributeOperator(KeyProvider _element, String _name)
  {
    if (this.current.getValue() == 8)
    {
      char op = ((CharToken)this.current).getValue3();
      // A prefix operator must be followed by '='. In every valid case the cursor is now on '=',
      // and the advance below steps over it. Example: '^', '=', 'x' gives a StartsWithCondition
      // with value x.
      if ((op == '^') || (op == '$') || (op == '*') || (op == '~') || (op == '|'))
      {
        advance();
        if (!this.current.matches('='))
          return null;
      }
      advance();
      skipWhitespace();
      String value = parseIdentOrString();
      if (value == null)
        return null;
      skipWhitespace();
      // Any other single character reaches this switch unmatched and yields null, after its value
      // has already been read.
      switch (op)
      {
        case '=':
          return new SameValueSelector(_element, _name, value);
        case '^':
          return new StartsWithCondition(_element, _name, value);
        case '$':
          return new EndsWithSelector(_element, _name, value);
        case '*':
          return new ContainsSelector(_element, _name, value);
        case '~':
          return new IncludesMatchSelector(_element, _name, value);
        case '|':
          return new DashMatchSelector(_element, _name, value);
      }
      return null;
    }
    // A closing token right after the name gives a test for the attribute's presence only.
    if (this.current.getValue() == 23)
      return new PlaceholderNode(_element, _name);
    return null;
  }

  private static BaseNodeAdapter createFunctionalPseudo(String _name, ArrayList<Mode> _values)
  {
    // Only lang and the four nth names take arguments. Other names, or arguments the readers
    // reject, give null.
    switch (pseudoClassNames.indexOf(StringUtils3.toLowerCase(_name)))
    {
      case 4:
      {
        String language = TokenStringReader.read(_values);
        if (language != null)
          return new LangSelector(language);
        break;
      }
      case 5:
      {
        ListLevelSpec spec = ListSequenceBuilder.buildListSequence(_values);
        if (spec != null)
          return new NthChildSelector(spec);
        break;
      }
      case 6:
      {
        ListLevelSpec spec = ListSequenceBuilder.buildListSequence(_values);
        if (spec != null)
          return new NthLastChildSelector(spec);
        break;
      }
      case 7:
      {
        ListLevelSpec spec = ListSequenceBuilder.buildListSequence(_values);
        if (spec != null)
          return new NthOfTypeSelector(spec);
        break;
      }
      case 8:
      {
        ListLevelSpec spec = ListSequenceBuilder.buildListSequence(_values);
        if (spec != null)
          return new NthLastOfTypeSelector(spec);
        break;
      }
    }
    return null;
  }

  private BaseNodeAdapter parseFunctionArguments()
  {
    NamedEntry3 function = (NamedEntry3)consume(1);
    if (function == null)
      return null;
    skipWhitespace();
    ArrayList arguments = new ArrayList();
    boolean afterToken = false;
    // whitespace is kept, but only directly after an argument token
    while ((this.current.getValue() != 19) && (!this.current.isTwentyFour()))
      if (this.current.isTwelve())
      {
        if (!afterToken)
          return null;
        Lists.addAndGetIndex(arguments, this.current);
        advance();
        afterToken = false;
      }
      else
      {
        Lists.addAndGetIndex(arguments, this.current);
        advance();
        afterToken = true;
      }
    // A type-19 token must close the arguments; reaching the end before it fails.
    if (consume(19) == null)
      return null;
    return createFunctionalPseudo(function.getName(), arguments);
  }

  private BaseNodeAdapter parseNth()
  {
    NamedEntry3 entry = (NamedEntry3)consume(0);
    if (entry == null)
      return null;
    String name = entry.getName();
    switch (pseudoClassNames.indexOf(StringUtils3.toLowerCase(name)))
    {
      case 0:
        return new ScopedName(1, name);
      case 1:
        return new ScopedName(2, name);
      case 2:
        return new ScopedName(4, name);
      case 3:
        return new ScopedName(3, name);
    }
    return null;
  }

  private BaseNodeAdapter parseSimplePseudo()
  {
    NamedEntry3 entry = (NamedEntry3)consume(0);
    if (entry == null)
      return null;
    String name = StringUtils3.toLowerCase(entry.getName());
    // first-child, last-child, first-of-type and last-of-type reuse the nth selectors with
    // ListLevelSpec(0, 1). active, visited and hover keep their lowercased name in a PrefixedName.
    // Names at indices 0 to 8 are not accepted here.
    switch (pseudoClassNames.indexOf(name))
    {
      case 17:
        return new LinkSelector();
      case 11:
        return new NthChildSelector(new ListLevelSpec(0, 1));
      case 12:
        return new NthLastChildSelector(new ListLevelSpec(0, 1));
      case 13:
        return new NthOfTypeSelector(new ListLevelSpec(0, 1));
      case 14:
        return new NthLastOfTypeSelector(new ListLevelSpec(0, 1));
      case 15:
        return new OnlyChildSelector();
      case 16:
        return new OnlyOfTypeSelector();
      case 10:
        return new SubjectEmptySelector();
      case 9:
        return new RootSelector();
      case 18:
      case 19:
      case 20:
        return new PrefixedName(name);
    }
    return null;
  }

  private BaseNodeAdapter parsePseudo()
  {
    if (consume(15) == null)
      return null;
    // A function named "not" goes to parseNot and other functions to parseFunctionArguments. An
    // identifier with one of the first four names goes to parseNth, so those names are accepted
    // after one or two type-15 tokens.
    switch (this.current.getValue())
    {
      case 1:
        if ("not".equals(StringUtils3.toLowerCase(((NamedEntry3)this.current).getName())))
          return parseNot();
        return parseFunctionArguments();
      case 0:
        String name = StringUtils3.toLowerCase(((NamedEntry3)this.current).getName());
        switch (pseudoClassNames.indexOf(name))
        {
          case 0:
          case 1:
          case 2:
          case 3:
            return parseNth();
        }
        return parseSimplePseudo();
      case 15:
        // After a second type-15 token, only the names parseNth accepts can follow.
        advance();
        return parseNth();
    }
    return null;
  }

  private BaseNodeAdapter parseSimpleSelector()
  {
    if ((this.current.matches('.')) && (this.next.getValue() == 0))
      return parseClass();
    switch (this.current.getValue())
    {
      case 0:
        return parseTypeOrUniversal();
      case 3:
        return parseHash();
      case 15:
        return parsePseudo();
      case 22:
        return parseAttributeSelector();
    }
    // A bare '*' or '|' starts a universal or namespaced type selector.
    if ((this.current.matches('*')) || (this.current.matches('|')))
      return parseTypeOrUniversal();
    return null;
  }

  private NotSelector parseNot()
  {
    if (consume(1) == null)
      return null;
    skipWhitespace();
    BaseNodeAdapter selector = parseSimpleSelector();
    if (selector == null)
      return null;
    // Pseudo-elements and nested negations are refused as the argument.
    if ((selector instanceof ScopedName))
      return null;
    if ((selector instanceof NotSelector))
      return null;
    skipWhitespace();
    if (consume(19) == null)
      return null;
    return new NotSelector(selector);
  }

  private BaseNodeAdapter parseCompound()
  {
    // Only the first simple selector of a compound may be a type or universal selector;
    // parseSimpleOrCompound handles the ones after it.
    switch (this.current.getValue())
    {
      case 0:
        return parseTypeOrUniversal();
    }
    if ((this.current.matches('*')) || (this.current.matches('|')))
      return parseTypeOrUniversal();
    return parseSimpleOrCompound();
  }

  private BaseNodeAdapter parseSimpleOrCompound()
  {
    if ((this.current.matches('.')) && (this.next.getValue() == 0))
      return parseClass();
    switch (this.current.getValue())
    {
      case 3:
        return parseHash();
      case 15:
        return parsePseudo();
      case 22:
        return parseAttributeSelector();
    }
    return null;
  }

  private ArrayList<BaseNodeAdapter> parseSimpleSelectors()
  {
    ArrayList selectors = new ArrayList();
    // Stops at a combinator character, whitespace or the end. Any token that cannot begin a class,
    // hash, attribute or pseudo selector fails the compound with null.
    while ((!this.current.matches('+')) && (!this.current.matches('>')) && (!this.current.matches('~')) && (!this.current.isTwelve()) && (!this.current.isTwentyFour()))
    {
      if (((this.current.matches('.')) && (this.next.getValue() == 0)) || (this.current.getValue() == 3) || (this.current.getValue() == 22) || (this.current.getValue() == 15))
      {
        BaseNodeAdapter selector = parseSimpleOrCompound();
        if (selector == null)
          return null;
        Lists.addAndGetIndex(selectors, selector);
      }
      else
      {
        return null;
      }
    }
    return selectors;
  }

  private FrameSource parseComplexSelector()
  {
    BaseNodeAdapter first = parseCompound();
    if (first == null)
      return null;
    ArrayList<BaseNodeAdapter> rest = parseSimpleSelectors();
    if (rest == null)
      return null;
    if (rest.size() == 0)
      return first;
    rest.add(0, first);
    // chain the simple selectors from the last one backwards
    FrameSource result = (FrameSource)rest.get(rest.size() - 1);
    for (int index = rest.size() - 2; index >= 0; index--)
    {
      BaseNodeAdapter simple = (BaseNodeAdapter)rest.get(index);
      if ((simple instanceof ScopedName))
        return null;
      result = new CompositeName(simple, result);
    }
    return result;
  }

  private SeparatorFormatter parseHas()
  {
    // A leading whitespace token is required, and the complex selector after it is wrapped in a
    // SeparatorFormatter.
    if (consume(12) == null)
      return null;
    FrameSource selector = parseComplexSelector();
    if (selector == null)
      return null;
    return new SeparatorFormatter(selector);
  }

  private NextSiblingCombinator parseAdjacent()
  {
    Mode token = consume(8);
    if ((token == null) || (((CharToken)token).getValue3() != '+'))
      return null;
    skipWhitespace();
    FrameSource selector = parseComplexSelector();
    if (selector == null)
      return null;
    return new NextSiblingCombinator(selector);
  }

  private void skipWhitespace()
  {
    // Skips at most one token; runs of whitespace tokens are not collapsed.
    if (this.current.isTwelve())
      advance();
  }
}
