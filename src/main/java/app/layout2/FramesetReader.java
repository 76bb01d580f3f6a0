/*
 * Turns an HTML frameset into a tree of Config objects and sets the root as the document format.
 * buildFrameset splits the cols list, or else rows, into sizes and pairs each size in order with
 * the next frame or frameset child. For each pair it applies the size, then recurses into a
 * frameset or reads a frame's attributes; reading a frame loads its src through the resource
 * loader against the base URL.
 */
package app.layout2;

import app.core.Casts;
import app.core.CoordinateCodec;
import app.core.StringIndexMap2;
import app.core.StringUtils2;

final class FramesetReader
{
	/**
	 * Serves as both the tag lookup (0 frame, 1 frameset) and the scrolling lookup (2 yes, 3 no, 4
	 * auto).
	 */
	private static final StringIndexMap2 scrollingKeys = new StringIndexMap2("frame", "frameset", "yes", "no", "auto");
	private Document owner;
	private String baseUrl;
	private ResourceLoader urlResolver;

	FramesetReader(Document document, String baseUrl, ResourceLoader resourceLoader)
	{
		owner = document;
		this.baseUrl = baseUrl;
		urlResolver = resourceLoader;
	}

	/**
	 * Margins default to 0; frameborder 1 sets mode 1 and a limit encoded from 4.5. Scrolling
	 * values yes, no and auto give start index 1, 2 and 0; any other or absent value leaves it as
	 * is.
	 */
	private void applyFrameAttributes(HtmlElement element, Config config)
	{
		config.setTitle(element.getAttributes().getValueOrDefault("title", ""));
		config.setName(element.getAttributes().getValueOrDefault("name", ""));
		config.setCount(element.getAttributes().getIntAttribute("marginwidth", 0));
		config.setLength(element.getAttributes().getIntAttribute("marginheight", 0));

		if (element.getAttributes().getIntAttribute("frameborder", 0) == 1)
		{
			config.setMode(1);
			config.setLimit(CoordinateCodec.encode(4.5d));
		}

		// True only for the exact value "noresize".
		config.setVisibleFlag("noresize".equals(element.getAttributes().getValueOrDefault("noresize", "")));
		int scrollingIndex = scrollingKeys.indexOf(element.getAttributes().getValueOrDefault("scrolling", ""));

		if (scrollingIndex != 2)
		{
			if (scrollingIndex != 3)
			{
				if (scrollingIndex == 4)
				{
					config.setStartIndex(0);
				}
			}
			else
			{
				config.setStartIndex(2);
			}
		}
		else
		{
			config.setStartIndex(1);
		}

		String sanitizedUrl = OoxmlValues.sanitizeUrl(element.getAttributes().getValueOrDefault("src", ""));

		if (!StringUtils2.equalsNullSafe(sanitizedUrl, ""))
		{
			config.setLabel(sanitizedUrl);
			config.setData(urlResolver.loadRaw(baseUrl, sanitizedUrl));
		}
	}

	private void buildFrameset(HtmlElement element, Config config)
	{
		String[] sizes = new String[0];
		String sizeList = element.getAttributes().getValueOrDefault("cols", "");

		// cols wins over rows: frequency 1 for cols, 0 for rows.
		if (!StringUtils2.equalsNullSafe(sizeList, ""))
		{
			config.setFrequency(1);
			sizes = StringUtils2.splitChar(sizeList, ',');

		}
		else
		{
			sizeList = element.getAttributes().getValueOrDefault("rows", "");

			if (!StringUtils2.equalsNullSafe(sizeList, ""))
			{
				config.setFrequency(0);
				sizes = StringUtils2.splitChar(sizeList, ',');
			}
		}

		// With neither list there is a single "*" size, so only the first frame child is used.
		if (sizes.length == 0)
		{
			sizes = new String[]
			{
					"*"
			};
		}

		int length = sizes.length;
		int sizeIndex = 0;
		int childIndex = 0;

		while (sizeIndex < length)
		{
			String size = sizes[sizeIndex];
			HtmlElement frame = null;
			int nextChild = childIndex;

			// Skips non-frame children, and the search resumes after the last match. When frames
			// run out the remaining sizes are dropped; frames beyond the size count are ignored.
			while (nextChild < element.getChildNodes().getCount() && frame == null)
			{
				HtmlElement candidate = Casts.castTo(element.getChildNodes().getNode(nextChild), HtmlElement.class);

				if (candidate != null && ("frame".equals(candidate.getTagName()) || "frameset".equals(candidate.getTagName())))
				{
					frame = candidate;
				}

				nextChild++;
			}

			childIndex = nextChild;

			if (frame == null)
			{
				return;
			}

			Config frameConfig = new Config();
			config.getStore().add(frameConfig);
			applyFrameSize(size, frameConfig);
			int tagIndex = scrollingKeys.indexOf(frame.getTagName());

			if (tagIndex != 0)
			{
				if (tagIndex == 1)
				{
					buildFrameset(frame, frameConfig);
				}
			}
			else
			{
				applyFrameAttributes(frame, frameConfig);
			}

			sizeIndex++;
		}
	}

	/**
	 * Parsed types 3 and 4 give weight 1 and type 5 (CssPercentValue) weight 2, each with the
	 * number truncated to an int level, so 33.7 gives 33. Anything else, including a null parse,
	 * gives weight 3 with no level.
	 */
	private static void applyFrameSize(String size, Config config)
	{
		CssValue parsedValue = CssRuleParser.parseValueString(StringUtils2.trim(size));

		if (parsedValue != null)
		{
			int type = parsedValue.getType();

			if (type == 3)
			{
				config.setWeight(1);
				config.setLevel((int) ((CssLengthValue) parsedValue).getNumber());
				return;
			}
			else if (type == 4)
			{
				config.setWeight(1);
				config.setLevel((int) ((LengthValue) parsedValue).getNumber());
				return;
			}
			else if (type == 5)
			{
				config.setWeight(2);
				config.setLevel((int) ((CssPercentValue) parsedValue).getNumber());
				return;
			}
		}

		config.setWeight(3);
	}

	final void buildFrames(HtmlElement element)
	{
		element.getTagName();
		Config config = new Config();
		buildFrameset(element, config);
		owner.setDocumentFormat(config);
	}
}
