package app.core;

import java.util.ArrayList;
import java.util.Collections;

/**
 * Collects font sources from the system font folders.
 */
public final class SystemFontLoader extends AbstractLogger {


	/**
	 * Any exception is logged as a warning, and an empty list is returned instead of being
	 * rethrown.
	 */
	public static Iterable<Measurable> loadFonts(ErrorListener logger) {
		try {
			if (Platform.isWindows()) {
				return collectRegisteredFonts();
			} else {
				return collectFontFiles();
			}
		} catch (Exception e) {
			AbstractLogger.logWarning(logger, StringUtils2.format("Error loading font from system folder: {0}", e.getMessage()));
			return new ArrayList<Measurable>();
		}
	}

	/**
	 * @return OS specific platform font folders
	 */
	public static String [] getFontFolders() {
		// Platform codes 0 to 4 each map to their own folder lists. Any other code yields an empty
		// array.
		// Platform numbers Windows 0, Linux 1, OS X 2, Android 3; the folder lists below are
		// numbered Windows 0, OS X 1, Linux 2, OS X library 3, Android 4.
		int platformType = Platform.isWindows() ? 0 : Platform.isAndroid() ? 4 : Platform.isLinux() ? 2 : 1;
		switch (platformType) {
			case 0 : {
				return new String [] { FontLoader.getWindowsFontDir() };
			}
			case 1 : {
				return FontLoader.getMacFontDirs();
			}
			case 2 : {
				return FontLoader.getLinuxFontDirs();
			}
			case 3 : {
				return FontLoader.getMacLibraryFontDirs();
			}
			case 4 : {
				return FontLoader.getAndroidFontDirs();
			}

			default :
				return new String [] {};
		}
	}

	/**
	 * Search for all the font files in the platform font folders
	 * @return the font sources found
	 */
	private static Iterable<Measurable> collectFontFiles() {
		final ArrayList<Measurable> fontSources = new ArrayList<Measurable>();
		final String[] folders = getFontFolders();

		for (String folder : folders) {
			// Empty or missing folders are skipped. Each folder's files are sorted so the order of
			// sources is stable.
			if (StringUtils3.isNotEmpty(folder) && DirectoryUtils.exists(folder)) {
				final ArrayList<String> fontFilesFiles = FontFileScanner.scan(folder, true);
				Collections.sort(fontFilesFiles, StringComparator.INSTANCE);
				for (String srcFile : fontFilesFiles){
					Lists.addAndGetIndex(fontSources,new FileFontSource(srcFile));
				}
			}
		}
		return fontSources;
	}

	private static Iterable<Measurable> collectRegisteredFonts() {
		// Paths are keyed in a ChildList, so duplicate paths give one source.
		ChildList hashMap = new ChildList(false);
		String windir = FontLoader.getWindowsFontDir();
		if (StringUtils3.isNotEmpty(windir) && DirectoryUtils.exists(windir)) {
			final ArrayList<String> registeredFontFiles = FontFileScanner.scan(windir, false);
			for (String srcFile : registeredFontFiles){
				hashMap.put(srcFile,srcFile);
			}
			FontLoader.preload();
			final ArrayList<Measurable> fontSources = new ArrayList<Measurable>();
			for (ChildList.KeyIterator tameConstIterator = hashMap.keys(); tameConstIterator.hasNext();) {
				String srcFile = tameConstIterator.next();
				// Only paths that still exist on disk become sources.
				if (StringUtils3.isNotEmpty(srcFile) && FileStreams.exists(srcFile)) {
					Lists.addAndGetIndex(fontSources,new FileFontSource(srcFile));
				}
			}
			return fontSources;
		} else {
			// A missing Windows font folder yields an empty list without calling preload.
			return new ArrayList<Measurable>();
		}
	}
	
	@Override
	public final Iterable<Measurable> children() {
		return loadFonts(getLogger());
	}
	


}
