/*
 * Reads the core-properties XML part of a workbook and copies the text of each recognized child
 * element into the document's BookProperties. readCoreProperties first advances the reader one
 * event and checks that it landed on a coreProperties element start. It then walks the children,
 * sending each known local name to its setter and skipping everything else. Any exception ends the
 * walk silently, and values already set are kept.
 */
package app.layout;

import app.core.TokenReader;

import app.text.codec.DateTimeUtils;

class CorePropertiesReader {

	private WorkbookReader document = null;

	CorePropertiesReader(WorkbookReader document) {
		this.document = document;
	}
	
	/**
	 * The reader is advanced one event before the test, so the caller's position is consumed even
	 * when the check fails. Event type 1 is treated as an element start here, as in the child loop
	 * below.
	 */
	private boolean isCorePropertiesPart(TokenReader sr) {
		sr.next();
		return sr.getEventType() == 1 && "coreProperties".equals(sr.getLocalName());
	}
	
	void readCoreProperties(TokenReader sr) {
		if (!isCorePropertiesPart(sr)) {
			return;
		}

		// An empty coreProperties element has no children, so the properties object is never
		// fetched or changed.
		if (sr.isEmpty()) {
			return;
		}
		
		BookProperties coreProperties = document.context.getDocumentProperties();
		
		sr.moveToContent();
		try {
			while (sr.readChildOf("coreProperties")) {
				sr.moveToContent();
				// Non-element events and unrecognized names fall through to skipElement; a matched
				// element jumps past it with continue because getElementText has already consumed
				// it.
				if (sr.getEventType() == 1) {
					if ("title".equals(sr.getLocalName())) {
						coreProperties.setTitle(sr.getElementText());
						continue;
					}
					if ("creator".equals(sr.getLocalName())) {
						coreProperties.setCreator(sr.getElementText());
						continue;
					}
					if ("subject".equals(sr.getLocalName())) {
						coreProperties.setSubject(sr.getElementText());
						continue;
					}
					if ("description".equals(sr.getLocalName())) {
						// Description text is read with whitespace preserved so spaces and line
						// breaks survive, and the previous setting is put back so later elements
						// are read the usual way.
						boolean ps = sr.isPreserveSpace();
						sr.setPreserveSpace(true);
						coreProperties.setDescription(sr.getElementText());
						sr.setPreserveSpace(ps);
						continue;
					}
					if ("lastModifiedBy".equals(sr.getLocalName())) {
						coreProperties.setLastModifiedBy(sr.getElementText());
						continue;
					}
					if ("keywords".equals(sr.getLocalName())) {
						coreProperties.setKeywords(sr.getElementText());
						continue;
					}
					if ("category".equals(sr.getLocalName())) {
						coreProperties.setCategory(sr.getElementText());
						continue;
					}
					if ("version".equals(sr.getLocalName())) {
						coreProperties.setVersion(sr.getElementText());
						continue;
					}
					if ("contentType".equals(sr.getLocalName())) {
						coreProperties.setContentType(sr.getElementText());
						continue;
					}
					if ("contentStatus".equals(sr.getLocalName())) {
						coreProperties.setContentStatus(sr.getElementText());
						continue;
					}
					if ("revision".equals(sr.getLocalName())) {
						String revision = sr.getElementText();
						// Empty revision text leaves any earlier revision value in place.
						if (!StringUtil.isEmpty(revision)) {
							coreProperties.setRevision(revision);
						}
						continue;
					}
					if ("lastPrinted".equals(sr.getLocalName())) {
						String lastPrinted = sr.getElementText();
						// Empty date text is skipped rather than parsed; if parseUtc throws on
						// malformed text, the catch below ends the loop and the remaining elements
						// are not read.
						if (lastPrinted.length() > 0) {
							coreProperties.setLastPrinted(DateTimeUtils.parseUtc(lastPrinted));
						}
						continue;
					}
					if ("created".equals(sr.getLocalName())) {
						String created = sr.getElementText();
						if (created.length() > 0) {
							coreProperties.setCreated(DateTimeUtils.parseUtc(created));
						}
						continue;
					}
					if ("modified".equals(sr.getLocalName())) {
						String modified = sr.getElementText();
						if (modified.length() > 0) {
							coreProperties.setModified(DateTimeUtils.parseUtc(modified));
						}
						continue;
					}
					if ("language".equals(sr.getLocalName())) {
						coreProperties.setLanguage(sr.getElementText());
						continue;
					}
				}

				sr.skipElement();
			}
		} catch (Exception e) {
			// ignore exception
		}
	}
	
}
