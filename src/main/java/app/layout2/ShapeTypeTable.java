/*
 * Maps integer shape types to names loaded once from a bundled text resource, and to
 * FontFaceParser objects parsed from those names on demand. Both tables are static. The name table
 * is loaded lazily with double-checked locking on a volatile field, and the parsed cache is
 * guarded by its own lock.
 */
package app.layout2;

import app.core.ByteSink2;
import app.core.FontLoader;
import app.core.IntKeyDictionary;
import app.layout2.NumberFormatHelper;
import app.core.StringUtils3;

final class ShapeTypeTable
{
	private static volatile IntKeyDictionary<String> shapeNames;
	
	private static Object shapeNamesLock = new Object();
	private static IntKeyDictionary<FontFaceParser> shapeCache = new IntKeyDictionary<FontFaceParser>();
	private static Object shapeCacheLock = new Object();
	
	
	/**
	 * Reads the run of trailing digits, so "shape202" looks up 202. A string with no trailing
	 * digits, including an empty one, yields null.
	 */
	static String parseShapeName(String data)
	{
		int startIdx;
		for (startIdx = data.length() - 1; startIdx >= 0 && Character.isDigit(data.charAt(startIdx)); startIdx--);
		
		startIdx++;
		
		if (startIdx < data.length())
			return getShapeName(NumberFormatHelper.parseIntTrim(data.substring(startIdx)));
		
		return null;
	}
	
	private static IntKeyDictionary<String> getShapeNames()
	{
		if (shapeNames == null)
		{
			synchronized (shapeNamesLock)
			{
				if (shapeNames == null)
					shapeNames = loadShapeNames();
			}
		}
		
		return shapeNames;
	}
	
	private static IntKeyDictionary<String> loadShapeNames()
	{
		IntKeyDictionary<String> names;
			ByteSink2 stream = FontLoader.loadStreamFor("Aspose.Words.Resources.ShapeTypes.txt", Document.class);
				
			try
				{
					LineStreamReader reader = new LineStreamReader(stream);
					
					try
					{
						names = new IntKeyDictionary<String>(220);
						
						String line;
						// Keys follow line order starting at -2, so the first line is type -2 and
						// the third is type 0.
						int key = -2;
						
						while ((line = reader.readLine()) != null)
						{
							names.add(key++, line);
						}
					}
					finally
					{
						reader.close();
					}
				}
				finally
				{
					if (stream != null)
						stream.close();
				}

		
		return names;
	}
	
	static FontFaceParser getShapeInfo(int shapeType)
	{
		FontFaceParser info;
		
		
		try
		{
			synchronized (shapeCacheLock)
			{
				info = shapeCache.get(shapeType);
				
				if (info == null)
				{
					if (shapeCache.containsKey(shapeType))
						info = shapeCache.get(shapeType);
					else
					{
						// A null entry is stored before resolving. A type whose name is empty, or
						// whose resolution throws, stays cached as null, and later calls return
						// null without retrying.
						shapeCache.set(shapeType, null);
						
						String mml = getShapeName(shapeType);
						if (StringUtils3.isNotEmpty(mml))
						{
							info = new StringSourceFactory().resolve(mml);
							shapeCache.set(shapeType, info);
						}
					}
				}
			}
		}
		catch (Exception e)
		{
			throw new RuntimeException(e);
		}
		
		return info;
	}
	
	static String getShapeName(int shapeType)
	{
		return (String)getShapeNames().get(shapeType);
	}
}
