/*
 * Sequence of pattern characters with lazily cached text and style runs. Edits such as
 * replaceText, applyOffsets, trimBlank and the case maps build a new sequence in a CellList and
 * return its snapshot, so this instance's elements never change. Text searches run over getText,
 * the joined text values of the elements. applyOffsets, groupRuns, trimBlank, at and getItem cast
 * elements to CharacterKey, so a sequence built from other PatternChar kinds throws
 * ClassCastException there.
 */
package app.layout2;

import app.core.ArrayUtils;
import app.core.CharUtils;
import app.core.ItemList3;
import app.core.Lists;
import app.core.PatternChar;
import app.core.SequenceConstants;
import app.core.StringUtils2;

import java.util.ArrayList;
import java.util.Iterator;

final class ElementSequence implements ItemList3
{
	ElementSequence(ArrayList<PatternChar> elements)
	{
		// Copies the list into a new array, so later changes to the list do not reach this
		// sequence.
		this.elements = elements.toArray(new PatternChar[0]);
	}

	ElementSequence(CharacterKey... elements)
	{
		this.elements = new CharacterKey[elements.length];
		// Copies the varargs array, so the caller cannot change the sequence through it.
		System.arraycopy(elements, 0, this.elements, 0, elements.length);
	}

	/**
	 * Shared result that trimBlank returns when every element is whitespace.
	 */
	static ElementSequence EMPTY = new ElementSequence();
	private PatternChar[] elements;
	/**
	 * runs and text are filled on first use and never cleared. This holds because elements is
	 * assigned only in the constructors.
	 */
	private ArrayList<ControlWordPair> runs;
	private String text;

	static ElementSequence parse(String text)
	{
		return parseWithOptions(text, new RunSource());
	}

	static ElementSequence parseWithOptions(String value, RunSource options)
	{
		// Null text gives null rather than an empty sequence.
		if (value == null)
			return null;

		CellList cells = new CellList(value.length());
		cells.appendText(value, options);
		return cells.snapshot();
	}

	private ElementSequence subsequenceOf(int startIndex, int count)
	{
		return range(startIndex, count);
	}

	@Override
	public final String getText()
	{
		if (this.text == null)
		{
			StringBuilder b = new StringBuilder(this.elements.length);
			for (PatternChar e : this.elements)
			{
				b.append(e.textValue());
			}

			this.text = b.toString();
		}

		return this.text;
	}

	@Override
	public final int size()
	{
		return this.elements.length;
	}

	public final int indexOfFrom(String value, int startIndex)
	{
		return StringUtils2.indexOfFromMode(getText(), value, startIndex, SequenceConstants.DEFAULT_MODE);
	}

	final ElementSequence applyOffsets(int... adjustments)
	{
		CellList output = new CellList();
		for (PatternChar item : this)
		{
			CharacterKey element = (CharacterKey) item;
			RunSource option = (RunSource) element.getScope().copyResolved();
			// Only adjustments[0] and adjustments[1] are deleted from each copied scope. Fewer
			// than two values throws ArrayIndexOutOfBoundsException, and any further values are
			// ignored.
			for (int i = 0; i < 2; i++)
			{
				option.delete(adjustments[i]);
			}

			output.appendChar(element.getCharacter(), option);
		}

		return output.snapshot();
	}

	@Override
	public final ItemList3 copy()
	{
		return subsequenceOf(0, this.elements.length);
	}

	final ElementSequence range(int startIndex, int count)
	{
		// Takes count elements from startIndex into a new list; copy passes the whole range.
		ArrayList<PatternChar> newList = Lists.subListCopy(Lists.asArrayList(this.elements), startIndex, count);
		return new ElementSequence(newList);
	}

	final ElementSequence replaceText(String target, String replacement)
	{
		CellList list = new CellList(this);
		list.replaceAll(target, replacement);
		return list.snapshot();
	}

	final ControlWordPair[] groupRuns()
	{
		if (this.runs == null)
		{
			this.runs = new ArrayList<ControlWordPair>();
			RunSource originalControlWord = null;
			StringBuilder builder = new StringBuilder();
			for (PatternChar item : this.elements)
			{
				CharacterKey chr = (CharacterKey) item;
				// A run closes when compareSets finds that this character's scope differs from the
				// previous one. For "ab" in scope A followed by "c" in scope B, the result is
				// ("ab", A), ("c", B).
				if (originalControlWord != null)
				{
					if (!PropertySet4.compareSets(originalControlWord, chr.getScope(), null))
					{
						Lists.addAndGetIndex(runs, new ControlWordPair(builder.toString(), originalControlWord));
						builder.setLength(0);
					}
				}

				originalControlWord = chr.getScope();
				builder.append(chr.getCharacter());
			}

			// Adds the run still open after the loop. On an empty sequence this is a single run
			// with empty text and a null scope.
			Lists.addAndGetIndex(runs, new ControlWordPair(builder.toString(), originalControlWord));
		}

		// Returns a fresh array on each call, so changing it does not change the cache.
		return this.runs.toArray(new ControlWordPair[0]);
	}

	final ElementSequence trimBlank()
	{
		// An empty sequence is returned as itself, not as EMPTY.
		if (this.elements.length == 0)
		{
			return this;
		}

		// start and end mark the first and last non-whitespace elements. For "  ab " the scan
		// leaves start 2 and end 3, so the result holds "ab".
		int start = -1;
		int end = -1;
		for (int i = 0; i < this.elements.length; i++)
		{
			char character = at(i).getCharacter();
			if (!CharUtils.isWhitespace(character))
			{
				if (start == -1)
				{
					start = i;
					end = i;
				}
				else
				{
					end = i;
				}
			}
		}

		if (start == -1)
			return EMPTY;

		CellList list = new CellList();
		for (int i = start; i <= end; i++)
		{
			list.append(at(i));
		}

		return list.snapshot();
	}

	@Override
	public final Iterator<PatternChar> iterator()
	{
		return ArrayUtils.varargsIterator(this.elements);
	}

	/**
	 * Each element in lower case (PatternChar.asLower, a CharacterKey for CharacterKey elements).
	 */
	final ElementSequence mapFirst()
	{
		CellList output = new CellList(this.elements.length);
		for (PatternChar pair : this.elements)
		{
			output.append((CharacterKey) pair.asLower());
		}

		return output.snapshot();
	}

	/**
	 * Each element in upper case (PatternChar.asUpper, a CharacterKey for CharacterKey elements).
	 */
	final ElementSequence mapSecond()
	{
		CellList output = new CellList(this.elements.length);
		for (PatternChar pair : this.elements)
		{
			output.append((CharacterKey) pair.asUpper());
		}

		return output.snapshot();
	}

	final CharacterKey at(int index)
	{
		return (CharacterKey) this.elements[index];
	}

	@Override
	public final PatternChar getItem(int index)
	{
		return at(index);
	}

	@Override
	public final int indexOf(String value)
	{
		// Positions refer to getText's string, the concatenated text values of the elements.
		return StringUtils2.indexOfMode(getText(), value, SequenceConstants.DEFAULT_MODE);
	}

	@Override
	public final ItemList3 replace(String target, String replacement)
	{
		return replaceText(target, replacement);
	}
}
