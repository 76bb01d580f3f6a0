/*
 * Reads an OPF package document in its constructor and keeps the results for the getters. While
 * walking the children of package it builds a manifest map from id to resolved href plus a
 * lowercased href to media-type map. It also collects spine idrefs in order without repeats and
 * gathers Dublin Core metadata. After the walk, each spine id is mapped through the manifest to
 * form the spine href list. isHtml and isXhtml later look up the media-type map, which is filled
 * only by the constructor.
 */
package app.layout2;

import app.core.Lists;
import app.core.MapUtil;
import app.core.PathUtils;
import app.core.StringIndexMap2;
import app.core.StringUtils2;
import app.core.StringUtils3;
import app.core.TokenReader;
import app.core.UniqueSet;
import app.core.UriUtils;
import app.core.ArrayAccessor;
import java.util.ArrayList;
import java.util.HashMap;

final class OpfParser {
	/**
	 * The switch cases below use positions in this list: 0 to 2 for package children, 3 to 5 for
	 * item attributes and 6 to 12 for metadata elements. Reordering the names changes which case
	 * runs.
	 */
	private static final StringIndexMap2 KNOWN_NAMES = new StringIndexMap2("manifest", "spine", "metadata",
            "href", "id", "media-type", "title", "creator", "contributor", "subject", "description", "publisher",
            "date");

	/**
	 * Keys are lowercased hrefs and values are lowercased media types.
	 */
	private HashMap<String, String> mimeTypes;
	private String date;
	private String publisher;
	private String description;
	private String subject;
	private String creator;
	private String title;
	private ArrayList<String> spineHrefs;

	OpfParser(TokenReader reader, String fileName, String baseUri, EventHandler handler) {
		mimeTypes = new HashMap<>();

		// The root element must be in the OPF namespace, or an IllegalStateException is thrown.
		checkNamespace(reader, fileName, "http://www.idpf.org/2007/opf");

		HashMap<String, String> manifestHrefs = new HashMap<>();
		ArrayList<String> spineIds = new ArrayList<>();

		while(reader.moveToNextChild("package")) {
			int idx = KNOWN_NAMES.indexOf(reader.getLocalName());

			// Any index other than 0, 1 or 2 matches no case, so other children of package are
			// skipped.
			switch (idx) {
			case 0: // manifest
				checkNamespace(reader, fileName, "http://www.idpf.org/2007/opf");

				while(reader.moveToNextChild("manifest")) {
                    // Manifest children other than item in the OPF namespace are skipped without a
                    // check.
                    if ("item".equals(reader.getLocalName()) && "http://www.idpf.org/2007/opf".equals(reader.getNamespaceUri()))
                    {
                        String itemHref = null;
                        String itemId = null;
                        String itemMediaType = null;

                        while (reader.moveToNextAttribute()) {
                            // Every item attribute must have the empty namespace, or an
                            // IllegalStateException is thrown.
                            checkNamespace(reader, fileName, "");
                            int itemIdx = KNOWN_NAMES.indexOf(reader.getLocalName());

                            switch (itemIdx) {
                            case 3: // href
                                itemHref = reader.getValue();
                                break;
                            case 4: // id
                                itemId = reader.getValue();
                                break;
                            case 5: // media-type
                                itemMediaType = reader.getValue();
                                break;
                            }
                        }

                        // An item with an empty or absent id or href stops parsing with an
                        // exception. A missing media-type is allowed.
                        if (!StringUtils3.isNotEmpty(itemId) || !StringUtils3.isNotEmpty(itemHref)) {
                            throw new IllegalStateException("The content file is invalid.");
                        }

                        // A repeated id is reported through the handler and parsing goes on. The
                        // first href for that id is kept.
                        if (manifestHrefs.containsKey(itemId)) {
                            String reportMessage = StringUtils2.format("Content file '{0}' already contains an element with id '{1}'.", fileName, itemId);
                            reportError(reportMessage, handler);
                        } else {
                            // The href is resolved against baseUri only when baseUri is non-empty.
                            // It is normalized in both cases.
                            if (StringUtils3.isNotEmpty(baseUri)) {
                                itemHref = PathUtils.resolvePath(baseUri, itemHref);
                            }

                            itemHref = UriUtils.normalize(itemHref);
                            MapUtil.add(manifestHrefs, itemId, itemHref);

                            String lowerHref = StringUtils2.toLowerCase(itemHref);
                            // When two items lead to the same lowercased href, the media type of
                            // the first one is kept.
                            if (!mimeTypes.containsKey(lowerHref)) {
                                MapUtil.add(mimeTypes, lowerHref, StringUtils2.toLowerCase(itemMediaType));
                            }

                        }
                    }
                }
				break;
			case 1: // spine
                checkNamespace(reader, fileName, "http://www.idpf.org/2007/opf");
                // Keeps spine order while dropping repeats. For example, idrefs a, b, a become a,
                // b.
                UniqueSet<String> seenSpineIds = new UniqueSet<>();

                while (reader.moveToNextChild("spine")) {
                    String spineIdref = null;

                    // A spine child that is not itemref leaves spineIdref null, so the check below
                    // drops it.
                    if ("itemref".equals(reader.getLocalName())) {
                        checkNamespace(reader, fileName, "http://www.idpf.org/2007/opf");

                        while (reader.moveToNextAttribute()) {
                            checkNamespace(reader, fileName, "");
                            if ("idref".equals(reader.getLocalName())) {
                                spineIdref = reader.getValue();
                                // Scanning stops at the first idref, so any attributes after it
                                // are not namespace-checked.
                                break;
                            }
                        }
                    }

                    if (StringUtils3.isNotEmpty(spineIdref) && !seenSpineIds.contains(spineIdref)) {
                        Lists.addAndGetIndex(spineIds, spineIdref);
                        seenSpineIds.add(spineIdref);
                    }
                }
                break;
            case 2: // metadata
                checkNamespace(reader, fileName, "http://www.idpf.org/2007/opf");

                while (reader.moveToNextChild("metadata")) {
                    // Only elements in the Dublin Core namespace are read. Others in metadata are
                    // skipped.
                    if ("http://purl.org/dc/elements/1.1/".equals(reader.getNamespaceUri())) {
                        String metaValue = reader.readElementText();
                        int itemIdx = KNOWN_NAMES.indexOf(reader.getLocalName());

                        switch (itemIdx) {
                        case 6: // title
                            title = metaValue;
                            break;
                        // Creator and contributor values are both joined into creator. For
                        // example, "A" and then "B" give "A, B".
                        case 7:
                        case 8:
                            creator = joinValues(creator, metaValue);
                            break;
                        case 9: // subject
                            subject = joinValues(subject, metaValue);
                            break;
                        case 10: // description
                            // Title, description, publisher and date keep only the last value
                            // seen.
                            description = metaValue;
                            break;
                        case 11:
                            publisher = metaValue;
                            break;
                        case 12: // date
                            date = metaValue;
                            break;
                        }
                    }
                }
            }
		}

		spineHrefs = new ArrayList<>(spineIds.size());

        // Spine ids with no manifest entry are dropped. For example, spine a, b with only b in the
        // manifest gives a list holding b's href.
        for (String spineId : spineIds) {
            ArrayAccessor<String> hrefHolder = new ArrayAccessor<>(null);
            boolean contains = MapUtil.applyIfPresent(manifestHrefs, spineId, hrefHolder);
            String href = hrefHolder.get();

            if (contains) {
                Lists.addAndGetIndex(spineHrefs, href);
            }
        }
	}

	/**
	 * Compares the reader's current namespace with the expected one and throws
	 * IllegalStateException naming the file on a mismatch.
	 */
	private static void checkNamespace(TokenReader reader, String fileName, String namespace)
    {
        if (!StringUtils2.equalsNullSafe(reader.getNamespaceUri(), namespace))
        {
            throw new IllegalStateException(StringUtils2.format("The file {0} contains an element with an invalid namespace.", fileName));
        }
    }

    /**
     * Does nothing when no handler is given, so duplicate ids then pass without notice.
     */
    private static void reportError(String message, EventHandler handler)
    {
        if (handler != null)
        {
            FormatMapper wrapper = new FormatMapper(1, 25, message);
            handler.handle(wrapper);
        }
    }

    /**
     * Appends after ", " only when existing is non-empty. Otherwise newValue is returned as it is.
     */
    private static String joinValues(String existing, String newValue)
    {
        if (StringUtils3.isNotEmpty(existing))
        {
            existing += ", " + newValue;
            return existing;
        }
        else
        {
            return newValue;
        }
    }

    final String getCreator() {
		return creator;
	}

	final String getDescription() {
		return description;
	}

	final String getSubject() {
		return subject;
	}

	final String getTitle() {
		return title;
	}

	/**
	 * The map keys are lowercased, but href is looked up as passed, so callers must lowercase it
	 * for a match. An unknown href gives false.
	 */
	private boolean isMediaType(String href, String expectedType)
    {
        ArrayAccessor<String> mediaTypeHolder = new ArrayAccessor<String>(null);
        boolean contains = MapUtil.applyIfPresent(mimeTypes, href, mediaTypeHolder);
        String mediaType = mediaTypeHolder.get();

        if (contains)
        {
            return StringUtils2.equalsNullSafe(mediaType, expectedType);
        }
        else
        {
            return false;
        }
    }

    final boolean isHtml(String href) {
        return isMediaType(href, "text/html");
    }

    final boolean isXhtml(String href) {
        return isMediaType(href, "application/xhtml+xml");
    }

    final String getDate() {
		return date;
	}

	final String getPublisher() {
		return publisher;
	}

	/**
	 * Returns the list built in the constructor, not a copy, in spine order.
	 */
	final ArrayList<String> getSpineHrefs() {
		return spineHrefs;
	}
}
