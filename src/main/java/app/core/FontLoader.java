/*
 * Provides static helpers for per-thread locale handling, stream loading with a timeout, resource
 * reading and font directory lists. pushLocale and popLocale keep a stack for each thread, so a
 * caller can change the locale through ThreadLocaleRegistry and restore it later. loadStream
 * either opens the target through FileStreams or fetches it as a URL on a one-thread pool,
 * following HTTP redirects, and copies the bytes into a rewound Buffer2.
 */
package app.core;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URL;
import java.net.URLConnection;
import java.net.UnknownHostException;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

public class FontLoader
{
	static 
	{
		// initialize the current locale and the en-NZ culture up front
		ThreadLocaleRegistry.getLocale();
		CultureInfo.getCultureByName("en-NZ");
	}

	private static final ThreadLocal<ReverseStack<CultureInfo>> threadLocaleStacks = new ThreadLocal<>();

	/**
	 * Pairs with popLocale, which restores the most recently pushed locale. Each thread has its
	 * own stack.
	 */
	public static void pushLocale()
	{
		// Each thread gets its own stack, created lazily on that thread's first push.
		ReverseStack<CultureInfo> stack = threadLocaleStacks.get();
		if (stack == null) {
			stack = new ReverseStack<>();
			threadLocaleStacks.set(stack);
		}

		// Saves the locale now in force, so a later popLocale brings it back.
		stack.push(ThreadLocaleRegistry.getLocale());
	}

    public static String getLanguage2()
    {
        return ThreadLocaleRegistry.getLocale()
            .getLocale().getLanguage();
    }

    public static CultureInfo getLocale()
    {
        return ThreadLocaleRegistry.getLocale();
    }
    
    public static String getLocaleId()
    {
        return ThreadLocaleRegistry.getLocale().getRegionName();
    }

	private FontLoader()
	{

	}

	public static ByteSink2 loadStreamDefault(String uri)
	{
		return loadStream(uri, 5000);
	}

	public static ByteSink2 loadStream(String uri, final int wait)
	{
		try
		{
			// Only this branch goes over the network; any other string goes straight to
			// FileStreams.open.
			if (UriUtils.hasDriveSpec(uri))
			{
				uri = UriUtils.encodeIfNeeded(uri.replace("\n", ""));

				FileUri fileUri = new FileUri(uri);
				final URL url = fileUri.toUrl();
				InputStream connectionResult = null;
				Buffer2 buffer = new Buffer2();
				ExecutorService threadPool = null;
				Future<InputStream> waiter = null;
				// Settles who owns the opened stream. Whichever of the worker or the caller's
				// cleanup sets the flag first wins, so a stream that opens after a timeout is
				// closed and not leaked.
				final AtomicBoolean claimed = new AtomicBoolean();
				try
				{
					threadPool = Executors.newFixedThreadPool(1);

					Callable<InputStream> connectTask = new Callable<InputStream>()
					{
						private InputStream openStream()
							throws IOException{
							if (isUnresolvedHost(url))
							{
								throw new UnknownHostException();
							}


							URLConnection connection = openConnection(null, url, wait);

							if (connection instanceof HttpURLConnection)
							{
								return followRedirects((HttpURLConnection)connection);
							}
							else
							{
								return connection.getInputStream();
							}

						}

						@Override
						public InputStream call() throws IOException
						{
						   InputStream stream = openStream();
						   // If the caller has already given up and claimed the flag, nobody will
						   // read this stream, so the worker closes it and returns null.
						   if (claimed.compareAndSet(false, true))
						   {
						      return stream;
						   }
						   stream.close();
						   return null;
						}

					};

					waiter = threadPool.submit(connectTask);

					// Throws TimeoutException after wait ms, or ExecutionException that wraps the
					// worker's IOException; both are logged and rethrown.
					connectionResult = waiter.get(wait, TimeUnit.MILLISECONDS);

					if (connectionResult != null)
					{
						StreamCopier.copyFrom(connectionResult, buffer);
					}
				}
				catch (Exception ex)
				{
					LogConfig.logWarningError(ex);
					throw ex;

				}
				finally
				{
					if (threadPool != null)
					{
						// shutdownNow interrupts a worker that is still running, so the pool
						// thread can end once the task stops.
						threadPool.shutdownNow();
					}

					if (connectionResult != null)
					{
						connectionResult.close();
					}
					else if (waiter != null && !claimed.compareAndSet(false, true))
					{
						try
						{
							InputStream late = waiter.get();
							if (late != null)
							{
								late.close();
							}
						}
						catch (Exception ignored)
						{}
					}

				}
				buffer.seek(0);
				return buffer;
			}
			else
			{
				return FileStreams.open(uri);
			}
		}
		catch (Throwable thrown)
		{
			// Rethrows checked and unchecked failures alike without wrapping; sneakyThrow never
			// returns, so the throw only satisfies the compiler.
			throw sneakyThrow(thrown);
		}
	}

	public static CultureInfo setLocale(CultureInfo locale)
	{
		ThreadLocaleRegistry.setLocale(locale);
		return locale;
	}

	/**
	 * Opens a resource relative to the given class.
	 */
	public static InputStream openResource(String resourceName, java.lang.Class classContext)
	{
		return ResourceLoader.openResource(resourceName, classContext);
	}

	public static CultureInfo parseLocale(String value)
	{
		CultureInfo result = newLocale(value);
		ThreadLocaleRegistry.setLocale(result);
		return result;
	} 

	public static CultureInfo newLocale(String value)
	{
		return new CultureInfo(value);
	}

	private static boolean allowUnknown = false;

	static ByteSink2 loadDefaultResource(String resourceName)
	{
		return ResourceLoader.readResource(resourceName,
			ArrayOps.class);
	}
	
	public static ByteSink2 loadStreamFor(String resourceName,
		Class classContext)
	{
		return ResourceLoader.readResource(resourceName, classContext);
	}

	public static boolean tryLocale(String localeId,
		ArrayAccessor<CultureInfo> result)
	{
		try
		{
			// An IllegalArgumentException from the constructor becomes a false result with null
			// stored, so callers can probe ids without handling exceptions.
			CultureInfo locale = new CultureInfo(localeId, !allowUnknown);
			result.set(locale);
			return true;
		}
		catch (IllegalArgumentException ex)
		{
			result.set(null);
			return false;
		}
	}
	private static InputStream followRedirects(HttpURLConnection connection2)
	throws IOException
	{
		HttpURLConnection connection = connection2;
		int statusCode = connection.getResponseCode();
		// Follows each 3xx response that has a non-empty Location; a 3xx without one ends the loop
		// and that response's stream is returned. new URL(location) has no base, so a relative
		// Location throws MalformedURLException.
		while (statusCode >= 300 && statusCode < 400)
		{
			String location = connection.getHeaderField("Location");
			if (StringUtils3.isNotEmpty(location))
			{
				URL newUrl = new URL(location);
				// Each hop disconnects the previous connection and uses a fixed 5000 ms timeout,
				// not the caller's wait.
				connection = (HttpURLConnection)openRedirect(connection, newUrl);
				statusCode = connection.getResponseCode();
			}
			else
			{
				break;
			}
		}
		return connection.getInputStream();
	}
	private static URLConnection openRedirect(HttpURLConnection conn, URL target)
	throws IOException
	{
		return openConnection(conn, target, 5000);
	}

	private static URLConnection openConnection(HttpURLConnection conn,
		URL target, int wait)
	throws IOException
	{
		if (conn != null)
		{
			conn.disconnect();
		}
		// Sets the same timeout for connecting and reading, and connects here so that connection
		// errors come up inside the worker's call.
		URLConnection newConn = target.openConnection();
		newConn.setRequestProperty("User-Agent", "Mozilla/4.0 (compatible; MSIE 5.01; Windows NT 5.0)");
		newConn.setConnectTimeout(wait);
		newConn.setReadTimeout(wait);
		newConn.connect();
		return newConn;
	}

	private static boolean isUnresolvedHost(URL url)
	{
		// URLs with neither an explicit nor a default port, such as file URLs, skip the lookup and
		// count as resolved.
		if (url.getPort() < 0 && url.getDefaultPort() < 0)
			return false;
		int port = (url.getPort() > 0) ? url.getPort() :
			url.getDefaultPort();
		InetSocketAddress socketAddress = new InetSocketAddress(
			url.getHost(), port);
		return socketAddress.isUnresolved();
	}

	public static String[] getMacFontDirs()
	{
		return new String[]{macUserFontDir(),
			"/Library/Fonts",
			"/System/Library/Fonts/",
			"/System Folder/Fonts/",
			"/Network/Library/Fonts/"};
	}
	private static String macUserFontDir()
	{
		String result = "";
		String dir = System.getProperty("user.home");
		if (StringUtils3.isNotEmpty(dir))
		{
			result = PathUtils.resolvePath(
				PathUtils.resolvePath(dir, "Library"), "Fonts");
		}
		return result;
	}

	private static String macHomeFontDir()
	{
		String result = "";
		// Reads the HOME environment variable, whereas macUserFontDir reads the user.home system
		// property.
		String dir = System.getenv("HOME");
		if (StringUtils3.isNotEmpty(dir))
		{
			result = PathUtils.resolvePath(
				PathUtils.resolvePath(dir, "Library"), "Fonts");
		}
		return result;
	}

	public static String[] getMacLibraryFontDirs()
	{
		return new String[]{macHomeFontDir(),
			"/Library/Fonts",
			"/System/Library/Fonts/"};
	}

	private static String linuxLocalFontDir()
	{
		String result = "";
		String dir = System.getProperty("user.home");
		if (StringUtils3.isNotEmpty(dir))
		{
			result = PathUtils.resolvePath(dir, ".local/share/fonts");
		}
		return result;
	}

	private static String linuxUserFontDir()
	{
		String result = "";
		String dir = System.getProperty("user.home");
		if (StringUtils3.isNotEmpty(dir))
		{
			result = PathUtils.resolvePath(dir, ".fonts");
		}
		return result;
	}

	public static String[] getLinuxFontDirs()
	{
		return new String[]{
			linuxUserFontDir(),
			linuxLocalFontDir(),
			"/usr/share/fonts",
			"/usr/local/share/fonts",
			"/usr/X11R6/lib/X11/fonts",
			getJavaFontDir()};
	}

	public static String getWindowsFontDir()
	{
		String result = "";
		try
		{
			// Any exception, such as a SecurityException from getenv, is swallowed and leaves the
			// empty result.
			String windowsDir = System.getenv("WINDIR");
			if (StringUtils3.isNotEmpty(windowsDir))
			{
				result = PathUtils.resolvePath(windowsDir, "Fonts");
			}
		}
		catch (Exception ex)
		{}
		return result;
	}

	public static void preload()
	{
	}

	private static String getJavaFontDir()
	{
		String dir = System.getProperties().getProperty("java.home");
		if (StringUtils3.isNotEmpty(dir))
		{
			String result = PathUtils.resolvePath(
				PathUtils.resolvePath(dir, "lib"), "fonts");
			return result;
		}
		return StringUtils2.EMPTY;
	}

	static String[] getAndroidFontDirs()
	{
		return new String[]{"/system/fonts", "/system/font", "/data/fonts"};
	}

	public static void popLocale()
	{

		// Must follow a pushLocale on the same thread; without one, stack is null and this throws
		// NullPointerException.
		ReverseStack<CultureInfo> stack = threadLocaleStacks.get();
		stack.size();

		CultureInfo locale = stack.pop();

		ThreadLocaleRegistry.setLocale(locale);

	}

	// rethrows checked exceptions without declaring them
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T
	{
		throw (T) thrown;
	}
}
