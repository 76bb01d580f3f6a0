/*
 * Describes a numbered paragraph by its style, the number string of each level, and its text, and
 * compares two such entries. The previous and next level links and the level index are only stored
 * here for callers.
 */
package app.layout2;

import app.core.StringUtils2;
import java.util.Objects;

final class ListNumbering3
{
	private FieldOptions style;
	private String[] numbers;
	private String text;
	private int levelIndex;
	private FieldInstructionBuilder prevLevel;
	private FieldInstructionBuilder nextLevel;

	ListNumbering3(FieldOptions style, String[] numbers, String text)
	{
		this.style = Objects.requireNonNull(style, "numberingStyle");
		this.numbers = Objects.requireNonNull(numbers, "numbers");
		this.text = Objects.requireNonNull(text, "numberingText");
	}

	private String lastNumber()
	{
		return this.numbers[this.numbers.length - 1];
	}

	final int getDepth()
	{
		// A hidden style has depth 0; otherwise the depth is one less than the number of levels.
		return this.style.isHidden() ? 0 : this.numbers.length - 1;
	}

	final String getText()
	{
		return this.text;
	}

	final boolean isSameSequence(ListNumbering3 other)
	{
		// The styles must be the same instance, and a hidden style always matches. Otherwise the
		// lengths and every level but the last must be equal. The last level compares this entry's
		// resolveValue result with the other entry's raw number, so ["1","2"] matches ["1","3"]
		// when resolveValue("2") returns "3".
		if (this.style != other.style)
		{
			return false;
		}

		if (this.style.isHidden())
		{
			return true;
		}

		if (this.numbers.length != other.numbers.length)
		{
			return false;
		}

		int i = 0;

		for (int j = this.numbers.length; i < j - 1; ++i)
		{
			if (!StringUtils2.equalsNullSafe(this.numbers[i], other.numbers[i]))
			{
				return false;
			}
		}

		return StringUtils2.equalsNullSafe(this.style.resolveValue(this.lastNumber()),
				other.lastNumber());
	}

	final void setPrevLevel(FieldInstructionBuilder level)
	{
		this.prevLevel = level;
	}

	final boolean isContinuationOf(ListNumbering3 other)
	{
		// True only when the style is required and shared, this entry is one level deeper, its
		// last number matches the style name, and the shared prefix agrees. For example, ["1","a"]
		// continues ["1"] if matchesName("a") holds.
		if (!this.style.isRequired())
		{
			return false;
		}

		if ((this.style != other.style) || !this.style.matchesName(this.lastNumber())
				|| (this.numbers.length - 1) != other.numbers.length)
		{
			return false;
		}

		int i = 0;

		for (int j = this.numbers.length; i < j - 1; ++i)
		{
			if (!StringUtils2.equalsNullSafe(this.numbers[i], other.numbers[i]))
			{
				return false;
			}
		}

		return true;
	}

	final boolean isBullet()
	{
		// A hidden style, or a single level whose number matches the style name, counts as a
		// bullet.
		return this.style.isHidden()
				|| (this.numbers.length == 1 && this.style.matchesName(this.numbers[0]));
	}

	final FieldOptions getStyle()
	{
		return this.style;
	}

	final FieldInstructionBuilder getPrevLevel()
	{
		return this.prevLevel;
	}

	final FieldInstructionBuilder getNextLevel()
	{
		return this.nextLevel;
	}

	final int getLevelIndex()
	{
		return this.levelIndex;
	}

	final void setNextLevel(FieldInstructionBuilder level)
	{
		this.nextLevel = level;
	}

	final void setLevelIndex(int i)
	{
		this.levelIndex = i;
	}
}
