package app.layout2;

final class LineShapeWriter
{
	/**
	 * Coordinates are x1, y1, x2, y2 in points. For example, x1 = 50 and x2 = 10 give left 10,
	 * width 40, and an inverted x axis.
	 */
	static void writeLineGeometry(FontFaceParser extPr, double[] coordinates)
	{
		// Prepare the fields that define the position and size of the shape.
		extPr.setValue2(4129, Math.min(coordinates[0], coordinates[2]));
		extPr.setValue2(4130, Math.min(coordinates[1], coordinates[3]));
		extPr.setValue2(4131, Math.abs(coordinates[0] - coordinates[2]));
		extPr.setValue2(4132, Math.abs(coordinates[1] - coordinates[3]));

		// Determine if the shape is inverted on the different axis.
		boolean invertX = coordinates[0] > coordinates[2];
		boolean invertY = coordinates[1] > coordinates[3];

		// Write a field that describes how the shape is flipped (or inverted), if it is.
		Integer value = null;
		// Flip value: 1 for x only, 2 for y only, 3 for both. Nothing is written when neither axis
		// is inverted.
		if (invertX && invertY)
		{
			value = 3;
		}
		else
		{
			if (invertX)
			{
				value = 1;
			}
			else
			{
				if (invertY)
				{
					value = 2;
				}
			}
		}

		if (value != null)
		{
			extPr.setValue2(4096, value);
		}
	}

	static void writeLineShape(OdtImportContext context, ContentNode4 parent, RunSource cellProps, String absOffset)
	{
		// Store the current element name
		ValueReader rootElement = context.getCurrentElement();
		// Captured before writeLineBody moves through the attributes, after which getName()
		// reports attribute names. processChildren needs the element name.
		String elementType = rootElement.getName();

		// Initialize a shape instance
		ShapeBase shape = new ChartPart(context.getDocument());

		// Format the shape with properties from its containing cell
		if (cellProps != null)
		{
			cellProps.copyAllInto(shape.getRunProperties());
		}

		FontFaceParser extPr = new FontFaceParser();

		FontFaceParser drawingOptions = new FontFaceParser();
		drawingOptions.setValue2(4155, 20);

		// Read all child nodes from the line and their styles
		writeLineBody(context, drawingOptions, absOffset);

		// Process the graphic style properties on the line element
		FrameParser.applyGraphicData(context, extPr);

		// Apply the graphic style to the shape
		shape.setPropertyTable(extPr);

		// Format the shape with the properties read from the line element
		drawingOptions.copyAllInto(shape.getPropertyTable());

		// Process the children of the line element
		context.processChildren(context, elementType, drawingOptions);

		// Add the line to the output if the parent accepts it
		if (parent.canInsertChild(shape))
		{
			parent.appendChild(shape);
		}
	}

	/** 
	 Reads the attributes of the line element and writes the line geometry.
	 
	 @param context The context for this operation.
	 @param drawingOptions The options for the line drawing.
	 @param absOffset The offset for the row and column indices at which the frame is located on the grid.
	*/
	private static void writeLineBody(OdtImportContext context, FontFaceParser drawingOptions, String absOffset)
	{
		// Clear previous style name since its not known yet
		context.setStyleName(null);

		// Retrieve the current element for intial values
		ValueReader shapePartElement = context.getCurrentElement();

		// Coordinates missing from the element stay 0.
		double[] coordinates = new double[4];

		// Process the style properties for the line element
		context.processAllChildren(shapePartElement, drawingOptions, absOffset);

		// Go through the attributes of the element
		while (shapePartElement.moveToNextAttribute())
		{
			// Process shape styles and then read coordinates
			if (!context.processCommonElement(context, drawingOptions, absOffset))
			{
				readCoordinate(shapePartElement, coordinates);
			}
		}

		// Prepare the writing of the line geometry.
		writeLineGeometry(drawingOptions, coordinates);
	}

	/** 
	 Read the line's coordinate values from the attributes.
	 
	 @param docReader The document reader.
	 @param coordinates The line's coordinate values.
	*/
	static void readCoordinate(ValueReader docReader, double[] coordinates)
	{
		// Get the position value in points
		double positionValue = LengthParser.toPoints(docReader.getValue());

		// Check if the "x1" attribute is encountered
		if ("x1".equals(docReader.getName()))
		{
			coordinates[0] = positionValue;
		}
			// Check if the "y1" attribute is encountered
		else if ("y1".equals(docReader.getName()))
		{
			coordinates[1] = positionValue;
		}
			// Check if the "x2" attribute is encountered
		else if ("x2".equals(docReader.getName()))
		{
			coordinates[2] = positionValue;
		}
			// Check if the "y2" attribute is encountered
		else if ("y2".equals(docReader.getName()))
		{
			coordinates[3] = positionValue;
		}
	}
}
