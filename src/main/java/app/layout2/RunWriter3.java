/*
 * Writes text runs as WordprocessingML run content through the context's revision-aware writer.
 * writeRubyPreamble opens each run: it writes the run properties and records whether the run is
 * inserted or deleted. writeAnnotation closes the run by ending the inline element and clearing
 * those flags. writeRubyText splits the text with a pattern whose numbered groups mark special
 * characters. Each match becomes instruction text, a note reference, a separator, a tab, a break
 * or a hyphen. Field characters use the same open/close pair through writeFieldChar and
 * finishFieldChar.
 */
package app.layout2;

import app.layout2.NumberFormatHelper;
import app.core.Pattern2;
import app.core.RegexMatcher;
import app.core.SequenceConstants;
import app.core.StringUtils2;
import app.core.StringUtils3;

final class RunWriter3 extends RubyWriter
{
    /**
     * Shared by all instances; writeRubyText reads groups 1 to 10 of each match.
     */
    private static Pattern2 pattern=new Pattern2("",0);

    private RevisionAnnotationWriter writer;

    /**
     * Value 0 writes footnote references; any other value writes endnote references.
     */
    private int noteKind = 0;

    private WordMlWriter context;

    private boolean inDeletedText;

    private boolean inInstrText;

    RunWriter3(WordMlWriter context)
    {
        this.context = context;
        // The cast requires the context's writer to be a RevisionAnnotationWriter.
        this.writer = (RevisionAnnotationWriter) context.getWriter();
    }

    private void writeSymbol(char ch, int fontSize)
    {
        // a vertical tab carries a clear value only when a size is given
        String clear = ch == 0xb && fontSize != 0 ? StyleValueNames
                .alignmentModeName(fontSize) : null;
        // A vertical tab with no size writes a bare element with no attributes; every other break
        // writes its type and, for vertical tabs, the clear value.
        if (ch == 0xb && fontSize == 0)
        {
            writer.setLinkTitle("", null);
        } else
        {
            writer.writeElement("", "w:type", StyleValueNames.breakName(ch,
                    false), "w:clear", clear);
        }
    }

    private void writeTab()
    {
        writer.setLinkTitle("w:tab", null);
    }

    private void writeNoteRef()
    {
        String tag = noteKind == 0 ? "w:footnoteRef" : "w:endnoteRef";
        writer.setLinkTitle(tag, null);
    }

    private void writeInstrText(String text)
    {
        // Text that isNotEmpty rejects writes nothing.
        if(!StringUtils3.isNotEmpty(text))
        {
            return;
        }
        String tag="";
        // With the filter on, deleted text uses w:delInstrText and other text uses w:instrText;
        // with it off, deleted text uses w:delText.
        if(context.isFilterEnabled())
        {
            if (inDeletedText)
            {
                tag = "w:delInstrText";
            } else
            {
                tag = "w:instrText";
            }
        }else 
        {
            if(inDeletedText)
            {
                tag="w:delText";
            }else
            {
                if(writer.isNested())
                {
                    tag="";
                }else
                {
                    tag="";
                }
            }
        }
        writer.setLinkTitle(tag, text);
    }

    @Override
    final void writeAnnotation(RunSource runProps)
    {
        // The run element is ended before the flags are cleared, so the next run starts with both
        // flags false until writeRunProperties sets them.
        writer.endInlineElement();
        if (inInstrText)
        {
            inInstrText = false;
        }
        if (inDeletedText)
        {
            inDeletedText = false;
        }
    }

    @Override
    final void writeRubyPreamble(TextRunBase2 run)
    {
        RunSource props = run.getRunProps();
        // The properties are replaced by the merged override only in compat mode, and only when
        // the char style has a root parent.
        if(context.isCompatMode())
        {
            if(run.getCharStyle()!=null)
            {
                if(run.getCharStyle().hasRootParent())
                {
                    props=MergeUtil.applyStyleOverride(run,1);
                }
            }
        }
        writeRunProperties(props, props);
    }

    @Override
    final void writeRubyText(TextRunBase2 run)
    {
        String text = run.getText();
        // Runs with property 885 are written whole by writeRuby and skip the character handling
        // below.
        if (run.getRunProps().containsKey(885))
        {
            writeRuby(this.context, run);
            return;
        }
        if (StringUtils3.isNotEmpty(text))
        {
            // Text that starts with the character code 1 writes nothing.
            if (text.charAt(0) != 1)
            {
                boolean startsWithWordChar = StringUtils3.isWordChar(text.charAt(0));
                boolean useSymbolChars = run.getRunProps().containsKey(230);
                // With property 230 and a word character first, every character becomes its own
                // run holding a font/char element, its code padded by formatIntPad4; e.g. a
                // three-character text writes three runs.
                if (startsWithWordChar && useSymbolChars)
                {
                    for (int i = 0; i < text.length(); i++)
                    {
                        writeRubyPreamble(run);
                        writer.writeElement(
                                "",
                                "w:font",
                                run.getRunProps().getEastAsiaFontName(),
                                "w:char",
                                NumberFormatHelper.formatIntPad4(text
                                        .charAt(i)));
                        writeAnnotation(run.getRunProps());
                    }

                } else
                {
                    writeRubyPreamble(run);
                    // One run is opened for the whole text, and each match adds one element inside
                    // it.
                    for (RegexMatcher matcher : pattern.matchAll(text))
                    {
                        // Group 10 is tested first, so instruction text wins over every other
                        // group in the same match.
                        String instrText = matcher.groups()
                                .get(10).getGroup();
                        if (StringUtils3.isNotEmpty(instrText))
                        {
                            writeInstrText(instrText);
                        } else
                        {
                            if (StringUtils3
                                    .isNotEmpty(matcher
                                            .groups().get(1).getGroup()))
                            {
                                writeNoteRef();
                            } else
                            {
                                String tag;
                                if (StringUtils3
                                        .isNotEmpty(matcher
                                                .groups().get(2).getGroup()))
                                {
                                    tag = "w:separator";
                                } else
                                {
                                    if (StringUtils3
                                            .isNotEmpty(matcher
                                                    .groups().get(3)
                                                    .getGroup()))
                                    {
                                        tag = "w:continuationSeparator";
                                    } else
                                    {
                                        if (StringUtils3
                                                .isNotEmpty(matcher
                                                        .groups().get(4)
                                                        .getGroup()))
                                        {
                                            tag = "w:annotationRef";
                                        } else
                                        {
                                            if (StringUtils3
                                                    .isNotEmpty(matcher
                                                            .groups().get(5)
                                                            .getGroup()))
                                            {
                                                // Tabs and symbols write their own element and skip
                                                // the shared setLinkTitle at the end.
                                                writeTab();
                                                continue;
                                            }
                                            if (StringUtils3
                                                    .isNotEmpty(matcher
                                                            .groups().get(6)
                                                            .getGroup()))
                                            {
                                                tag = "";
                                            } else
                                            {
                                                String symbol = matcher
                                                        .groups().get(7)
                                                        .getGroup();
                                                if (StringUtils3.isNotEmpty(symbol))
                                                {
                                                    writeSymbol(symbol
                                                            .charAt(0), run
                                                            .getRunProps()
                                                            .getFontSize());
                                                    continue;
                                                }
                                                if (StringUtils3
                                                        .isNotEmpty(matcher
                                                                .groups().get(9)
                                                                .getGroup()))
                                                {
                                                    // When this contains check fails, the current run is
                                                    // closed and a new one opened before the soft hyphen
                                                    // is written.
                                                    if (!StringUtils2
                                                            .contains(text,
                                                                    ControlChars.charUs,
                                                                    SequenceConstants.FIVE))
                                                    {
                                                        writeAnnotation(run
                                                                .getRunProps());
                                                        writeRubyPreamble(run);
                                                    }
                                                    tag = "w:softHyphen";
                                                } else
                                                {
                                                    if (!StringUtils3
                                                            .isNotEmpty(matcher
                                                                    .groups()
                                                                    .get(8)
                                                                    .getGroup()))
                                                    {
                                                        // A match with none of the tested groups writes
                                                        // nothing.
                                                        continue;
                                                    }
                                                    // Same as for the soft hyphen, checked with
                                                    // ControlChars.charRs: when the check fails, the run
                                                    // is closed and reopened before the no-break hyphen.
                                                    if (!StringUtils2
                                                            .contains(
                                                                    text,
                                                                    ControlChars.charRs,
                                                                    SequenceConstants.FIVE))
                                                    {
                                                        writeAnnotation(run
                                                                .getRunProps());
                                                        writeRubyPreamble(run);
                                                    }
                                                    tag = "w:noBreakHyphen";
                                                }
                                            }
                                        }
                                    }
                                }
                                // Writes one element per match, using the tag chosen above.
                                writer.setLinkTitle(tag, null);
                            }
                        }
                    }

                    // Closes the single run opened before the loop.
                    writeAnnotation(run.getRunProps());
                }
            }
        }
    }

    /**
     * Opens the run that holds a field character and writes the field node's run properties;
     * finishFieldChar closes it.
     */
    final void writeFieldChar(int kind, FieldNode2 item)
    {
        RunSource props = item.getRunProps();
        writeRunProperties(props, props);
    }

    /** Closes the run opened by writeFieldChar. */
    final void finishFieldChar(int kind)
    {
        // Null is passed because writeAnnotation does not read its argument.
        writeAnnotation(null);
    }

    final void setNoteKind(int noteKind)
    {
        this.noteKind = noteKind;
    }

    final void writeRun(TextRun2 runs)
    {
        writeRubyText(runs);
    }

    final boolean writeRunProperties(RunSource rpr, IndexedStore3 run)
    {
        // Insertion and move-to marks set inInstrText; deletion and move-from marks set
        // inDeletedText, which writeInstrText reads to choose the deleted-text tags.
        inInstrText = rpr.hasInsertion()
                || rpr.hasMoveTo();
        inDeletedText = rpr.hasDeletion()
                || rpr.hasMoveFrom();
        writer.setStyle(writer.isNested() ? ""
                : "");
        // The result comes from the shared layout singleton that writes the properties.
        return TextBoxLayoutSingleton.getInstance().writeRunPart(rpr,
                run, false, context);
    }

    final void writeHyperlink(TextRun2 run)
    {
        // Hyperlink text goes through the same path as an ordinary run.
        writeRubyText(run);
    }
}
