/*
 * Keeps a caller-supplied list of named stream entries. Opening an entry finds a stream by path
 * suffix, seeks it to offset 0 and stores it on the HyperlinkInfo; closeAll closes every non-null
 * entry stream.
 */
package app.layout;

import java.util.ArrayList;
import java.util.Iterator;

import app.text.codec.SeekableStream;

class EntryList7 implements Type1Subset
{
	private ArrayList entries;
	@Override
	public void closeEntry(HyperlinkInfo hp)
	{
	}
	@Override
	public void openEntry(HyperlinkInfo hp)
	{
		hp.stream = findEntry(hp.getPath());
	}
	/**
	 * The first entry whose non-null name ends with path wins, so "img/a.png" matches path
	 * "a.png"; null when nothing matches.
	 */
	private ByteStream findEntry(String path)
	{
		Iterator<StreamEntry> iterator = entries.iterator();

		while(iterator.hasNext())
		{
			StreamEntry entry = iterator.next();
			String name = entry.name;

			if(name == null)
				continue;
			else if(!name.endsWith(path))
				continue;

			entry.stream.seek(0L, 0);
			return entry.stream;
		}

		return null;
	}
	public ArrayList getEntries()
	{
		return entries;
	}
	public void setEntries(ArrayList files)
	{
		this.entries = files;
	}
	void closeAll()
	{
		SeekableStream s;

		// setEntries must have supplied a list before this runs.
		for(StreamEntry x : (ArrayList<StreamEntry>)entries)
		{
			s = x.stream;

			if(s != null)
				s.close();
		}
	}
}
