/*
 * Keeps label strings in texts and a keyed record table in runs, held in step so that position i
 * of each belongs to the same label. Labels arrive as record values read through the special range
 * and then resolved by updateLabels, or as text from insertItem and appendLabels. applyLabels
 * turns the texts back into name-table entries and writes the table.
 */
package app.layout2;

import app.core.DataReader;
import app.core.Lists;
import app.core.PrimitiveWriter;
import app.core.UriUtils;

final class ListLabels
{
	private java.util.ArrayList<String> texts = new java.util.ArrayList<String>();
	private FileHeaderRecordFactory runs = new FileHeaderRecordFactory();

	ListLabels()
	{
	}

	ListLabels(FileInformationBlock fib, DataReader dataStm)
	{
		// Word95-format files are left with no labels.
		if (FileInformationBlock.isWord95(fib.nFib))
			return;

		IntPair range = fib.wordSpecialInfo.specialRange;
		// A zero length in the range means there is nothing to read.
		if (range.second == 0)
			return;

		runs.writeTo(dataStm, range);
	}

	final String getLabel(int depth)
	{
		if (depth >= texts.size())
			return null;

		return texts.get(depth);
	}

	final void removeLabel(int depth)
	{
		if (texts.size() == 0)
			return;

		runs.removeAt(depth);
		texts.remove(depth);
	}

	final void insertItem(int depth, LabelItem label)
	{
		runs.put(depth, new FileHeaderRecord2());
		Lists.addAndGetIndex(texts, label.getLabel());
	}

	final void updateLabels(NameTable nameFactory, String baseUrl)
	{
		for (int i = 0; i < runs.size(); i++)
		{
			FileHeaderRecord2 run = runs.get(i);
			int code = run.getValue();
			String text = nameFactory.findName(code);

			Lists.addAndGetIndex(texts, UriUtils.resolveRelative(baseUrl, text));
		}
	}

	final void appendLabels(ListLabels template, int from)
	{
		if (template.texts.size() == 0)
			return;

		FileHeaderRecord2 rec;
		for (int i = 0; i < template.texts.size(); i++)
		{
			int addr = template.runs.keyAt(i);

			rec = new FileHeaderRecord2();

			// Template keys are shifted by from, so key 2 with from 10 lands at key 12.
			runs.put(addr + from, rec);
			Lists.addAndGetIndex(texts, template.getLabel(i));
		}
	}

	final void applyLabels(FileInformationBlock fib, NameTable nameTable, PrimitiveWriter dataStm)
	{
		if (texts.size() == 0)
			return;

		for (int i = 0; i < runs.size(); i++)
		{
			FileHeaderRecord2 rec = runs.get(i);
			rec.setValue(nameTable.addNameEntry(5, texts.get(i)));
		}

		// The start offset is taken before writing and the length after, so the range spans
		// exactly what writePlcf emits.
		fib.wordSpecialInfo.specialRange.first = (int) dataStm.getStream().position();
		runs.writePlcf(dataStm);
		fib.wordSpecialInfo.specialRange.second = (int) (dataStm.getStream().position() - fib.wordSpecialInfo.specialRange.first);
	}

	final FileHeaderRecordFactory getRuns()
	{
		return runs;
	}
}
