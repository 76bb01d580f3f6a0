package app.layout2;

/**
 * The switches an HTML import runs with: taken from the load options (see
 * RenderOptions.toOptions) or set by the e-book readers that feed their pages through the
 * importer.
 */
final class RenderFlags {
  /** Forced visible: hidden content is imported too. */
  boolean visible;

  /** Embedded resources only; nothing is fetched from outside. */
  boolean embedded;

  /** Compact (inline) import, without a page of its own. */
  boolean compact;

  /** The import mode of the load options. */
  int mode;

  /** The spacing level of the load options. */
  int level;

  /** Wrapped content is allowed. */
  boolean enabled;

  /** The source formatting is kept as it is. */
  boolean keepFormat;

  /** White space at the ends of blocks is trimmed, as the e-book readers want. */
  boolean trimmed;

  /** The source is parsed as strict XHTML. */
  boolean strict;
}
