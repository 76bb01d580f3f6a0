/*
 * Gathers CSS rules from an HTML-like tree. It walks every node, parses style elements, loads
 * linked stylesheets through the resolver, and follows imports and matching media groups
 * recursively. style, link and base elements are handled in document order, so a base element only
 * affects elements after it. Rules are rebased to the folder of the sheet they came from, page
 * rules are kept apart, and rules that share a selector are merged at the end. The results are
 * read through getRules and getImports after collect.
 */
package app.layout2;

import app.core.ChildList;
import app.core.Lists;
import app.core.StringIndexMap2;
import app.core.StringUtils2;
import app.core.StringUtils3;
import app.core.UniqueSet;
import app.core.UriUtils;
import java.util.ArrayList;
import java.util.Iterator;

final class StyleSheetCollector {
   /**
    * Positions in this array are the case labels in collectLinkElement.
    */
   private static final StringIndexMap2 tagIndex = new StringIndexMap2(new String[]{"style", "link", "base"});
   private ArrayList<PathSet> styleRules;
   private ArrayList<PageRule> styleSheets;
   private ResourceLoader3 resolver;
   private String baseUrl;
   private UniqueSet<String> seenUrls;
   /**
    * Passed to the CSS parser on each parse.
    */
   private int maxDepth;
   /**
    * One parser state is reused for every sheet this collector parses.
    */
   private CssParserState cssParser;

   StyleSheetCollector(String baseUrl, ResourceLoader3 resolver, int maxDepth) {
      this.resolver = resolver;
      this.seenUrls = new UniqueSet<>();
      this.baseUrl = baseUrl;
      if(baseUrl == null) {
         this.baseUrl = "";
      }

      this.maxDepth = maxDepth;
      this.cssParser = new CssParserState();
   }

   private void collectStyleSheetLink(NamedNode element) {
      // type defaults to text/css, so an untyped link passes, while rel must start with
      // stylesheet.
      if(StringUtils3.startsWith(element.replaceValue("type", "text/css"), "text/css") && StringUtils3.startsWith(element.replaceValue("rel", ""), "stylesheet")) {
         // A disabled attribute present with an empty value skips the link.
         if(StringUtils2.equalsNullSafe(element.replaceValue("disabled", null), "")) {
            return;
         }

         String href = OoxmlValues.sanitizeUrl(element.replaceValue("href", ""));
         // The link is loaded only when its media query matches.
         if(href.length() > 0 && CssRuleParser.parseMediaQueryString(element.replaceValue("media", "")).matches()) {
            this.importSheet(this.baseUrl, href);
         }
      }
   }

   private void collectStyleElement(NamedNode element) {
      if(StringUtils3.startsWith(element.replaceValue("type", "text/css"), "text/css")) {
         this.parseCss(element.getValue(), this.baseUrl);
      }

   }

   private void collectLinkElement(NamedNode element) {
      switch(tagIndex.indexOf(element.getTag())) {
      case 0:
         this.collectStyleElement(element);
         break;
      case 1:
         this.collectStyleSheetLink(element);
         break;
      case 2:
         String baseHref = element.replaceValue("href", null);
         if(baseHref != null) {
            // Later relative links and inline styles resolve against this new base.
            this.baseUrl = OoxmlValues.sanitizeUrl(baseHref);
         }
      }

   }

   // visits every descendant of the root in document order
   private void walkTree(NamedNode root) {
      // The walk goes to the first child, else the next sibling, else climbs to the first ancestor
      // below the root that has a next sibling; it stops when the climb reaches the root or null.
      NamedNode node = root.getFirstChild();

      while(node != null) {
         this.collectLinkElement(node);
         NamedNode next = node.getFirstChild();
         if(next == null) {
            next = node.getNext();
            if(next == null) {
               node = node.getParent();

               while(true) {
                  if(node == null || node == root) {
                     next = null;
                     break;
                  }

                  next = node.getNext();
                  if(next != null) {
                     break;
                  }

                  node = node.getParent();
               }
            }
         }

         node = next;
      }

   }

   private void addRules(PathSet sheet, String base) {
      // Relative URLs in the rule resolve against the folder of the sheet the rule came from.
      PathSet rebased = sheet.rebase(base);
      Lists.addAndGetIndex(this.styleRules, rebased);
   }

   private void collectPart(NumberedLevel part, String base) {
      // Level 0 is a style rule, 1 an import, 2 a media group and 3 a page rule; other levels are
      // ignored.
      switch(part.getLevel()) {
      case 0:
         this.addRules((PathSet)part, base);
         break;
      case 1:
         FieldInstruction2 importRule = (FieldInstruction2)part;
         // An import is followed only when its media condition matches.
         if(importRule.getFormatter().matches()) {
            this.importSheet(base, importRule.getName());
         }
         break;
      case 2:
         this.collectGroup((MediaRule)part, base);
         break;
      case 3:
         this.styleSheets.add((PageRule)part);
      }

   }

   private void collectGroup(MediaRule group, String base) {
      // A group whose media does not match contributes none of its rules, nested imports included.
      if(!group.getMedia().matches()) {
         return;
      }
      NumberedLevel[] parts = group.getRules();

      for(NumberedLevel part : parts) {
         this.collectPart(part, base);
      }

   }

   private void parseCss(String css, String base) {
      java.util.List<NumberedLevel> parts = CssRuleParser.parseStylesheet(css, this.maxDepth, this.cssParser);

      for(NumberedLevel part : parts) {
         this.collectPart(part, base);
      }

   }

   private void importSheet(String base, String href) {
      StringUtils3.isNotEmpty(href);
      // The resolved URL is the key for deduplication, so the same sheet reached through different
      // relative paths loads once, and import cycles end.
      String url = UriUtils.resolveAndDecode(base, href);
      if(this.seenUrls.contains(url)) {
         return;
      }
      this.seenUrls.add(url);
      // A null result from the resolver is skipped silently.
      String css = this.resolver.loadText(base, href);
      if(css != null) {
         // The imported sheet's own folder becomes the base for its rules and nested imports.
         this.parseCss(css, UriUtils.getParentPath(url));
      }

   }

   // rules that share a selector are merged into one
   private void mergeRules() {
      // Maps selector text to the rule built so far for that selector.
      ChildList rulesBySelector = new ChildList<>();
      boolean merged = false;
      Iterator<PathSet> rules = this.styleRules.iterator();

      while(rules.hasNext()) {
         PathSet rule = rules.next();
         PathFactory2[] selectors = rule.getEntries();
         int index = 0;

         for(int length = selectors.length; index < length; ++index) {
            PathFactory2 selector = selectors[index];
            String key = selector.getText();
            PathSet existing = (PathSet)rulesBySelector.get(key);
            PathSet combined;
            // For a repeated selector, the new rule's properties are merged into a copy of the
            // earlier rule's properties and the earlier selector entries are kept. For example,
            // rules a,b{x} and a{y} end as a{x merged with y} and b{x}.
            if(existing != null) {
               PropertyMap2 properties = new PropertyMap2(existing.getTree());
               properties.mergeAll(rule.getTree());
               combined = new PathSet(existing.getEntries(), properties.snapshot());
               merged = true;
            } else {
               // A rule with several selectors is split into one single-selector rule per
               // selector.
               PathFactory2[] entries = rule.getEntries().length == 1 ? rule.getEntries() : new PathFactory2[]{selector};
               combined = new PathSet(entries, rule.getTree());
            }

            rulesBySelector.put(key, combined);
         }
      }

      // Without any repeat, the original list stays as collected, so multi-selector rules are not
      // split.
      if(merged) {
         this.styleRules.clear();
         Lists.addAllFrom(this.styleRules, rulesBySelector.values());
      }

   }

   final void collect(NamedNode root) {
      // Rule lists and seenUrls start fresh on each call, so every collect loads its URLs again.
      this.seenUrls = new UniqueSet<>();
      this.styleRules = new ArrayList<>();
      this.styleSheets = new ArrayList<>();
      this.walkTree(root);
      this.mergeRules();
   }

   final ArrayList<PageRule> getImports() {
      return this.styleSheets;
   }

   final ArrayList<PathSet> getRules() {
      return this.styleRules;
   }
}
