/*
 * Imports one ODF style element. The family attribute picks which rule object to create, the
 * element's attributes fill in its names, and its child property elements are routed to importers
 * that match the rule type. The finished rule is then added to the style container. Presentation
 * and drawing-page families are reported as unsupported and skipped, and an unknown family throws.
 * All three steps share one name table, so family, attribute and child element names are told
 * apart by index range.
 */
package app.layout2;

import app.core.Casts;
import app.core.StringIndexMap2;
import app.core.StringUtils2;
import app.core.StringUtils3;
import app.core.TokenReader;

final class StyleImporter2 {
	/**
	 * Indexes 0-11 are child elements, 12-23 are family values and 24-34 are attribute names. The
	 * switches below depend on this order, so inserting a name shifts every later case.
	 */
	private static final StringIndexMap2 STYLE_NAMES = new StringIndexMap2("text-properties", "paragraph-properties", "section-properties", "table-properties", "table-column-properties", "table-row-properties", "table-cell-properties", "graphic-properties", "chart-properties", "ruby-properties", "drawing-page-properties", "map", "text", "paragraph", "section", "table", "table-column", "table-row", "table-cell", "graphic", "chart", "ruby", "presentation", "drawing-page", "family", "master-page-name", "default-outline-level", "parent-style-name", "data-style-name", "auto-update", "class", "list-level", "list-style-name", "next-style-name", "percentage-data-style-name");
	
	private static NamedRule createStyle(OdtImportContext accessor, String familyName) {
		NamedRule style;
		// Only indexes 12 to 23 are valid families; a family value that matches a child or
		// attribute name, such as map, falls to the default and throws.
		switch(StyleImporter2.STYLE_NAMES.indexOf(familyName)) {
			case 12: {
				style = new ListLevelRule();
				break;
			}
			case 13: {
				style = new ShapeState();
				break;
			}
			case 14: {
				style = new LayoutItem();
				break;
			}
			case 15: {
				style = new ContentItem();
				break;
			}
			case 16: {
				style = new AttributeHandler();
				break;
			}
			case 17: {
				style = new StyledItem();
				break;
			}
			case 18: {
				style = new ContentHolderLayout();
				break;
			}
			case 19: {
				style = new PageMargins();
				break;
			}
			case 20: {
				style = new ShapeContextHolder();
				break;
			}
			case 21: {
				style = new NodeState();
				break;
			}
			case 22: 
			case 23: {
				accessor.reportUnsupported(1, StringUtils2.format("\'style:style\' and \'style:default-style\' elements are not imported when their \'style:family\' attribute is equal to: \'{0}\'.", familyName));
				return null;
			}
			default: {
				throw new IllegalStateException(StringUtils2.format("Unknown style family \'{0}\'.", familyName));
			}
		}

		return style;
	}

	static void importStyle(OdtImportContext accessor, boolean horizontal) {
		TokenReader element = accessor.getCurrentElement();
		String nodeName = element.getName();
		NamedRule style = StyleImporter2.createStyle(accessor, element.getAttribute("family", null));
		// Null means the family was reported as unsupported, so no attributes or children are read
		// and no rule is added.
		if(style == null) {
			return;
		}

		// Properties come from the element's own attributes first; importSubElements then walks
		// the children.
		StyleImporter2.importProperties(accessor, nodeName, style);
		StyleImporter2.importSubElements(accessor, nodeName, style);
		accessor.getStyleContainer().addRule(style, accessor.isFirstPageFlag(), horizontal);
	}

	private static void importProperties(OdtImportContext accessor, String nodeName, NamedRule style) {
		ValueReader reader = accessor.getCurrentElement();
		reader.moveToElement();
		while(reader.moveToNextAttribute()) {
			// Attributes that parseStyleName recognises are consumed there, and only the rest
			// reach the switch.
			if(!OdtImportContext.parseStyleName(reader, style)) {
				String value = reader.getValue();
				switch(StyleImporter2.STYLE_NAMES.indexOf(reader.getName())) {
					case 24: {
						style.setFamily(value);
						break;
					}
					case 25: {
						style.setMasterPageName(OdfStyleUtil.normalizeName(value));
						break;
					}
					case 26: {
						if((style instanceof ShapeState)) {
							// default-outline-level applies only to ShapeState rules; a non-empty
							// value is stored minus one, so level 1 becomes 0.
							if(StringUtils3.isNotEmpty(value)) {
								((ShapeState)style).setAngle(reader.getIntValue() - 1);
							}

							break;
						}
						else {
							break;
						}
					}
					case 27: {
						style.setParentStyleName(OdfStyleUtil.normalizeName(value));
						break;
					}
					case 28: {
						style.setDataStyleName(OdfStyleUtil.normalizeName(value));
						break;
					}
					// auto-update, class, list-level, list-style-name, next-style-name and
					// percentage-data-style-name are reported as unsupported and not stored.
					case 29: 
					case 30: 
					case 31: 
					case 32: 
					case 33: 
					case 34: {
						accessor.reportUnsupportedNode(256, false, nodeName);
						break;
					}
					// Any other attribute, including one that matches a child element or family
					// name, is reported as unexpected.
					default: {
						accessor.reportUnexpectedAttribute(nodeName, reader.getName());
						break;
					}
				}
			}
		}
	}

	private static void importSubElements(OdtImportContext accessor, String nodeName, NamedRule style) {
		TokenReader reader = accessor.getCurrentElement();
		// Each child's name picks an importer, which runs only when the rule is of the matching
		// type; otherwise that child is passed over.
		while(reader.hasMoreAttributes(nodeName)) {
			switch(StyleImporter2.STYLE_NAMES.indexOf(reader.getName())) {
				case 0: {
					// Unlike the other cases, text-properties calls its importer for every rule
					// type, with the rule cast to ListLevelRule.
					TextPropertiesImporter.importTextProperties(accessor, Casts.castOrNull(style, ListLevelRule.class));
					break;
				}
				case 1: {
					ShapeState shapeState = Casts.castOrNull(style, ShapeState.class);
					if(shapeState != null) {
						ShapePropertyImporter.importShapeProps(accessor, shapeState);
					}

					break;
				}
				case 2: {
					LayoutItem section = Casts.castOrNull(style, LayoutItem.class);
					if(section != null) {
						SectionPropertiesReader.convertSectionProperties(accessor, section);
					}

					break;
				}
				case 3: {
					ContentItem table = Casts.castOrNull(style, ContentItem.class);
					if(table != null) {
						TablePropertyImporter.importTable(accessor, table);
					}

					break;
				}
				case 4: {
					AttributeHandler column = Casts.castOrNull(style, AttributeHandler.class);
					if(column == null) {
						break;
					}
				
					TablePropertyImporter.importColumn(accessor, column);
					break;
				}
				case 5: {
					StyledItem row = Casts.castOrNull(style, StyledItem.class);
					if(row != null) {
						TablePropertyImporter.importRow(accessor, row);
					}

					break;
				}
				case 6: {
					ContentHolderLayout cell = Casts.castOrNull(style, ContentHolderLayout.class);
					if(cell != null) {
						TablePropertyImporter.importCell(accessor, cell);
					}

					break;
				}
				case 7: {
					// graphic-properties serves two rule types, graphic rules and paragraph
					// (ShapeState) rules, and each has its own importer.
					if((style instanceof PageMargins)) {
						GraphicPropertiesImporter.importGraphic(accessor, ((PageMargins)style));
					}
					else if((style instanceof ShapeState)) {
						ShapePropertyImporter.importShapeStyle(accessor, ((ShapeState)style));
					}

					break;
				}
				case 8: {
					ShapeContextHolder chart = Casts.castOrNull(style, ShapeContextHolder.class);
					if(chart != null) {
						ChartPropertiesReader.readChartProperties(accessor, chart);
					}

					break;
				}
				case 9: {
					NodeState ruby = Casts.castOrNull(style, NodeState.class);
					if(ruby != null) {
						ruby.setDepth(StyleValueMapper.shadowStyleFromName(accessor.getCurrentElement().getAttribute("ruby-align", null)));
						ruby.setCaption(accessor.getCurrentElement().getAttribute("ruby-position", null));
					}

					// Ruby position is reported as an unsupported detail even when it has just
					// been stored.
					accessor.reportUnsupportedDetail(256, false, "style:ruby-properties", "style:ruby-position");
					break;
				}
				case 10: 
				case 11: {
					accessor.reportUnsupportedNode(256, true, nodeName);
					break;
				}
				// Unknown children, including names from the family or attribute ranges, are
				// skipped rather than reported.
				default: {
					reader.skip();
					break;
				}
			}
		}
	}
}
