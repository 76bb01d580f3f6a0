/*
 * Builds one shared graph of DOCX reading components when the class loads, and hands it out
 * through static getters and factory methods. The static initializer creates the components in
 * dependency order, then uses setters to close the cycles, so readers built before the body
 * dispatcher receive it afterwards. Each factory returns a new object on every call, but gives it
 * the same shared registry, style store, dispatchers and section target.
 */
package app.layout2;

import app.core.OpcPackage;
import app.core.OpcPackage2;
import app.core.OpcPart;

final class ServiceLocator {

	private static SectionPropertyHandler sectionHandler;
	private static RunRegistry registry;
	private static TimerService timerService;
	private static BodyElementDispatcher2 bodyDispatcher2;
	private static StyleStore styleStore;
	private static LayoutWriter layoutWriter;
	private static SectionTarget sectionTarget;
	private static TrackedChangeHandler trackedChangeHandler;
	private static ElementDispatcher2 elementDispatcher2;
	private static AltChunkRevisionHandler altChunkRevisionHandler;
	private static StylesPartReader stylesPartReader;
	private static FieldRunFactory fieldRunFactory;
	private static GroupCollector groupCollector;

	static {
		sectionHandler = new SectionPropertyHandler();
		registry = new RunRegistry();
		timerService = new TimerService();

		// The form field handler is not kept in a field; its only holder is the run reader built
		// below.
		FormFieldHandler formFieldHandler = new FormFieldHandler();
		HyperlinkReader hyperlinkReader = new HyperlinkReader();
		SmartTagReader smartTagReader = new SmartTagReader();
		bodyDispatcher2 = new BodyElementDispatcher2(hyperlinkReader,
				smartTagReader);

		// The hyperlink and smart tag readers exist before the body dispatcher that takes them, so
		// their back reference to it can only be set here, after it is constructed.
		hyperlinkReader.setHandler(bodyDispatcher2);
		smartTagReader.setHandler(bodyDispatcher2);
		FieldResultInserter fieldResultInserter = new FieldResultInserter(
				bodyDispatcher2);

		styleStore = new StyleStore(registry, sectionHandler);
		layoutWriter = new LayoutWriter(registry, styleStore);

		sectionTarget = new SectionTarget(layoutWriter, bodyDispatcher2,
				sectionHandler);

		// The section target depends on the layout writer, body dispatcher and section handler, so
		// it is made after them. These four calls then hand it back to the dispatcher, style
		// store, registry and section handler, which were all built before it existed.
		bodyDispatcher2.setTableHandler(sectionTarget);
		styleStore.bindSectionTarget(sectionTarget);
		registry.registerSectionTarget(sectionTarget);

		sectionHandler.setSectionTarget(sectionTarget);

		// The DOCX paragraph (w:p) reader: the pPr through the style store, the rest through the
		// body dispatcher.
		SetOfValue ctx = new SetOfValue(styleStore, bodyDispatcher2);
		trackedChangeHandler = new TrackedChangeHandler(ctx);
		elementDispatcher2 = new ElementDispatcher2(ctx);
		VmlShapeParser vmlShapeParser = new VmlShapeParser();

		// Every collaborator of the run reader, including the local form field, field result and
		// VML shape objects, must already exist at this point.
		altChunkRevisionHandler = new AltChunkRevisionHandler(
				elementDispatcher2, registry, ctx, formFieldHandler,
				fieldResultInserter, hyperlinkReader, sectionTarget,
				vmlShapeParser);
		stylesPartReader = new StylesPartReader(styleStore, registry);
		fieldRunFactory = new FieldRunFactory(styleStore, registry,
				vmlShapeParser);
		groupCollector = new GroupCollector(elementDispatcher2, styleStore,
				trackedChangeHandler);
	}

	static RaLoader createRaLoader(ScoreLayoutBase scoreLayout) {

		return new RaLoader(scoreLayout, registry, bodyDispatcher2,
				sectionTarget);
	}

	/**
	 * Each call pairs the given part with a new empty package, document, load options and
	 * numbering state, while the readers come from the shared set.
	 */
	static PackageLoader createDefaultPackageLoader(OpcPart part) {

		return new PackageLoader(new OpcPackage2(), part, new Document(1),
				new LoadOptions(), new NumberingState(), stylesPartReader,
				elementDispatcher2, fieldRunFactory, sectionHandler);
	}

	/**
	 * The body builder that reads the theme-only document part (a default package
	 * loader over a fresh document).
	 */
	static AbstractBodyBuilder createThemeInput(OpcPart part) {

		return createDefaultPackageLoader(part);
	}

	/**
	 * The 4 and 3 variants also pass a parse context; the 2 and 1 variants at the end of the class
	 * pass none.
	 */
	static CustomXmlMarkup createCustomXmlMarkup4(ParseContext context) {

		return new CustomXmlMarkup(bodyDispatcher2, 4, context);
	}

	static CustomXmlMarkup createCustomXmlMarkup3(ParseContext context) {

		return new CustomXmlMarkup(bodyDispatcher2, 3, context);
	}

	static SdtParser createSdtParser4(ParseContext context) {

		return new SdtParser(bodyDispatcher2, 4, context);
	}

	static SdtParser createSdtParser3(ParseContext context) {

		return new SdtParser(bodyDispatcher2, 3, context);
	}

	/**
	 * Builds a glossary parser over the caller's package, part, node list, options and numbering
	 * state, using the same shared readers as createPackageLoader.
	 */
	static GlossaryDocumentParser createGlossaryParser(OpcPackage opcPackage,
			OpcPart opcPart, NodeList2 nodeCollection, LoadOptions loadOptions,
			NumberingState numberingState) {

		return new GlossaryDocumentParser(opcPackage, opcPart, nodeCollection,
				loadOptions, numberingState, stylesPartReader,
				elementDispatcher2, fieldRunFactory, sectionHandler);
	}

	static PackageLoader createPackageLoader(OpcPackage opcPackage,	OpcPart opcPart, Document node, LoadOptions options,
			NumberingState numberingState) {

		return new PackageLoader(opcPackage, opcPart, node, options,
				numberingState, stylesPartReader, elementDispatcher2,
				fieldRunFactory, sectionHandler);
	}

	static TimerService getTimerService() {
		return timerService;
	}

	static TrackedChangeHandler getTrackedChangeHandler() {
		return trackedChangeHandler;
	}

	static GroupCollector getGroupCollector() {
		return groupCollector;
	}

	static AltChunkRevisionHandler getAltChunkRevisionHandler() {
		return altChunkRevisionHandler;
	}

	static ElementDispatcher2 getElementDispatcher() {
		return elementDispatcher2;
	}

	/** The DOCX run reader (w:r and the run-level elements it knows). */
	static AltChunkRevisionHandler getRunReader() {
		// Returns the same object as getAltChunkRevisionHandler.
		return altChunkRevisionHandler;
	}

	/** The DOCX block-level content reader (paragraphs, tables, block-level controls). */
	static ElementDispatcher2 getContentParser() {
		// Returns the same object as getElementDispatcher.
		return elementDispatcher2;
	}

	static StyleStore getStyleStore() {
		return styleStore;
	}

	static RunRegistry getRegistry() {
		return registry;
	}

	static CustomXmlMarkup createCustomXmlMarkup2() {

		return new CustomXmlMarkup(bodyDispatcher2, 2);
	}

	static CustomXmlMarkup createCustomXmlMarkup1() {

		return new CustomXmlMarkup(bodyDispatcher2, 1);
	}

	static SdtParser createSdtParser2() {

		return new SdtParser(bodyDispatcher2, 2);
	}

	static SdtParser createSdtParser1() {

		return new SdtParser(bodyDispatcher2, 1);
	}
}
