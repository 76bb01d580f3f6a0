package app.layout;

import app.core.Color2;

import app.font.cff.FillStyle;
import app.layout.DrawingFont;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

final class DataLabelLayout {
/**
 * Measures the direct label of a data point and stores the unrotated size of
 * the label in its format. The returned size is the bounding box of the
 * rotated label.
 */
static Size measureLabel(
      Canvas2 canvas, ScaleInfo scale, ElementNode2 element_parent, SpacingKind cell)
   {
   PageView builder = element_parent.getContext();
   CellFormat format = cell.getShadowFormat();
      
   if (!format.isActive())
      return Size.empty();
      
   //-- Apply the scale of the axis the label belongs to
   boolean upright = false;
      
   // Scale type 0 applies the horizontal scaling and any other type the vertical. The commit
   // happens only when the vertical flag was already set and the bar is not reversed. drawLabel
   // repeats this step and must stay in step with it.
   if (scale.getType() == 0)
      {
      upright = builder.getChildren().horizontalScaled;
      builder.getChildren().applyHorizontalScale();
      }
   else
      {
      upright = builder.getChildren().verticalScaled;
      builder.getChildren().applyVerticalScale();
      //-- Commit the scale changes if the vertical bar is not reversed
      if(!builder.getVerticalBar().isReversed() && upright == true)
         builder.getChildren().commit();
      }

   //Create a bounding rectangle for each label
   double dWidth = builder.getWidth() * 0.2f;
   double dHeight = builder.getHeight() * 0.5f;

   //Rotated labels
   double dRotation = format.getPrecision();

   // Java's % keeps the sign of the dividend, so 135 becomes 45, -100 becomes -10, and any
   // multiple of 90 becomes 0.
   dRotation = dRotation % 90;

   if (format.getPrecision() != 0)
      {
      // The angle is built from the full precision, not the reduced dRotation. At 135 degrees the
      // band test sees 45 and the width uses |cos 135| = 0.707.
      double dAngle = ((double)format.getPrecision() * Math.PI )/ 180.0;

      // Near-vertical angles and exact multiples of 90 (including 180) use the height limit as the
      // width limit. At 60 degrees the width limit is 0.2 * width * 0.866; at 30 degrees it is 0.2
      // * width * cos 30.
      if (Math.abs(dRotation) > 86 || dRotation == 0)
         {
         dWidth = dHeight;
         }
      else if (Math.abs(dRotation) > 55)
         dWidth = (builder.getWidth() * 0.2f) * Math.abs( Math.sin(dAngle) );
      else
         dWidth = (builder.getWidth() * 0.2f) * Math.abs( Math.cos(dAngle) );
      }
      
   //-- If the label is hidden, force the width to be a huge number to prevent 
   //    the label from word wrapping
   if(!format.isVisible())
      dWidth = 10000;
      
   Size size_stop = new Size((float)dWidth, (float)dHeight);

   ChartSource Display = null;
       
   //-- Retrieve the appropriate format properties for the point
   boolean antialias = builder.isAntialias();
   DrawingFont group = format.getContext().getGroup();
   format.getContext().getColor();
   // The indent and font scale are used as horizontal and vertical alignment codes.
   int iHoriz = format.getIndent();
   int iVert = format.getFontScale();

   boolean boolean_matched_negative = false;
   boolean boolean_matched_positive = false;
   boolean boolean_date_format = false;

   //-- Retrieve the number format of the label
   String pattern = format.getNumberFormat();
   boolean boolean_format = format.isSourceLinked();

   //-- Retrieve the formatted category label
   String text;

   if (format.isAutoWidth())
      {
      text = LabelFormatter.format(builder.getLocale(), cell.getFormatSource(), 
         cell.getFormula(), cell.getFormulaFlag(), builder.getConfig());

      boolean_date_format = LabelFormatter.isPositiveMatch(
         cell.getFormatSource(), cell.getFormula());
      }
   else
      {
      text = LabelFormatter.format(builder.getLocale(), 
         cell.getFormatSource(), pattern, boolean_format, builder.getConfig());
      }


   ScaleInfo value_scale = ScaleUtil.getValueScale(scale);
      
   //-- Retrieve the parent series name
   String Series = element_parent.getLabel();

   //Retrieve scale information
   double value =  cell.getValue();
   // Exactly one branch applies. A non-linear scale multiplies by 10 to the format's scale, so 2.5
   // with scale 3 becomes 2500.
   if(value_scale.isLinear())
      value = value_scale.toLinear(value);

   if(!value_scale.isLinear())
      value = value * Math.pow(10, value_scale.getFormat().getScale());

   Double number = value;
      
   //-- Format the point value
   String label_str = "";
   if (format.isAutoWidth())
      {
      label_str = LabelFormatter.format(builder.getLocale(), number, 
         cell.getFormulaText(), cell.isNegative(), builder.getConfig());
      boolean_matched_positive = LabelFormatter.isPositiveMatch(value, 
         cell.getFormulaText());
      boolean_matched_negative = LabelFormatter.isNegativeMatch(value, 
         cell.getFormulaText());
      }
   else
      {
      label_str = LabelFormatter.format(builder.getLocale(), number, pattern, 
         boolean_format, builder.getConfig());
      boolean_matched_positive = LabelFormatter.isPositiveMatch(value, pattern);
      boolean_matched_negative = LabelFormatter.isNegativeMatch(value, pattern);
      }

   // A literal format replaces the formatted value text.
   if(cell.isFormatLiteral())
      label_str = BuilderResults.formatLiteral(cell.getFormatCode());

   //-- Retrieve the Y Value string
   String secondary = LabelFormatter.format(builder.getLocale(), 
      cell.getSecondaryValue(), pattern, boolean_format, builder.getConfig());

   // In auto width mode the secondary value uses the cell's own format instead of the label
   // pattern.
   if (format.isAutoWidth())
      {
      secondary = LabelFormatter.format(builder.getLocale(), 
         cell.getSecondaryValue(), cell.getSecondaryFormat(), 
         cell.isSecondaryFlag(), builder.getConfig());
      }
   String separator = format.getSeparatorText();

   //-- Clear the stored label text unless the owner of the format is active
   if (format.getOwner() == null || !format.getOwner().active)
      format.setFormatText(null);

   IntSize measured = IntSize.empty();

   //-- Line formatted labels
   if (format.getFormatString() == null)
      {
      // Items are appended in a fixed order: series, category, value, secondary value. The
      // separator is prefixed only when text already precedes the item. For example, with a
      // separator, "S" then "Cat" gives items "S" and ", Cat".
      format.getValidation().clear();

      Color2 label_color;
      if ((boolean_matched_positive && format.isBoolean()) || 
         (boolean_date_format && format.isDate()))
         label_color = Color2.TRANSPARENT;
      else if (boolean_matched_negative && format.isBoolean())
         label_color = Color2.RED;
      else
         label_color = format.getContext().getColor();

      String label = "";

      //-- Store the series name as a label string
      if (format.isFormula())
         {
         label = "" + Series;
         format.getValidation().addItem(Series, 
            format.getContext().getGroup(), label_color, 
            format.getContext().getTextStyle(), 2);
         }

      //-- Store the category name as a label string
      if (format.isDate())
         {
         if (!StringUtil.areEqual(label, ""))
            {
            label = label + separator + text;
            format.getValidation().addItem(
               separator + text, format.getContext().getGroup(), 
               label_color, format.getContext().getTextStyle(), 2);
            }
          else
            {
            label = label + text;
            format.getValidation().addItem(
               text, format.getContext().getGroup(), 
               label_color, format.getContext().getTextStyle(), 2);
            }
         }

      //-- Store the value as a label string
      if (format.isBoolean())
         {
         if (!StringUtil.areEqual(label, ""))
            {
            label = label + separator + label_str;
            format.getValidation().addItem(
               separator + label_str, format.getContext().getGroup(), 
               label_color, format.getContext().getTextStyle(), 2);
            }
         else
            {
            label = label + label_str;
            format.getValidation().addItem(
               label_str, format.getContext().getGroup(), 
               label_color, format.getContext().getTextStyle(), 2);
            }
         }

      if (format.isNegative())
         {
         if (!StringUtil.areEqual(label, ""))
            {
            label = label + separator + secondary;
            format.getValidation().addItem(separator + secondary, 
               format.getContext().getGroup(), label_color, 
               format.getContext().getTextStyle(), 2);
            }
         else
            {
            label = label + secondary;
            format.getValidation().addItem(secondary, 
               format.getContext().getGroup(), label_color, 
               format.getContext().getTextStyle(), 2);
            }
         }

      format.setFormatText(label);

      LabelLayout.isEmptyText(label);

      //-- If the text is not scientific or percent, compute the label layout
      if (!format.isPercent() && !format.isScientific())
         {
         //-- Replace the label items by a single item holding the whole label
         format.getValidation().clear();
         format.getValidation().addItem(label, format.getContext().getGroup(), 
            format.getContext().getColor(), format.getContext().getTextStyle(), 
            2);

         //-- Create a new text layout object for computing the placement of 
         //    individual text items
         RenderState justification = new RenderState();
         justification.setLeft(TextRenderer.toAlignment(iHoriz));
         justification.setTop(TextRenderer.toAlignment(iVert));

         //-- Constrain the layout computation by the text rectangle
         Rect3 stop = new Rect3((float)0, (float)0, 
            (float)size_stop.getWidth(), (float)size_stop.getHeight());
         TextLayout layout = new TextLayout(stop, justification, 
            format.getValidation(), format.getContext().getGroup(), 
            LabelLayout.isEmptyText(label));

         //-- Store a flag specifying how to compute relative sizes
         layout.ownerFlag = format.getOwnerFlag();
         layout.renderEnabled = builder.getRenderContext().isEnabled();
         Rect3 bounds = layout.measure(
            format.getContext().getBuilder().getCanvas(), 
            builder.isAntialias());
         // Adding 0.5 before truncation rounds the non-negative extents to the nearest pixel.
         measured = new IntSize((int)(bounds.getWidth() + 0.5), 
            (int)(bounds.getHeight() + 0.5));
         }
      //-- Compute the layout for a single text object to allow rotated 
      //    labels
      else
         {
         measured = TextRenderer.measureText(
            format.getContext().getBuilder().getCanvas(), label, 255, 
            group, size_stop, iHoriz, iVert, format.getKindCode(), antialias);
         }
      }
       
   //-- Markup formatted labels
   else if(format.hasValidations())
      {
      String label_str2 = "";
      for (int i = 0; i < format.getValidation().getCount(); i++)
         {
         // Names are changed in place, so later measuring and drawing see the substituted text.
         // Only the first tag kind found, in the listed order, is substituted per item.
         Display = format.getValidation().getItem(i);
         //-- Replace the first tag found in the item
         if (Display.getName().indexOf("[SERIES NAME]") >= 0)
            {
            String label = StringUtil.replace(Display.getName(), 
               "[SERIES NAME]", Series);
            Display.setName(label);
            }
         else if (Display.getName().indexOf("[CATEGORY NAME]") >= 0)
            {
            String label = StringUtil.replace(Display.getName(), 
               "[CATEGORY NAME]", text);
            Display.setName(label);
            }
         else if (Display.getName().indexOf("[VALUE]") >= 0)
            {
            String label = StringUtil.replace(Display.getName(), 
               "[VALUE]", label_str);
            Display.setName(label);
            }
         else if (Display.getName().indexOf("[XVALUE]") >= 0)
            {
            String label = StringUtil.replace(Display.getName(), 
               "[XVALUE]", text);
            Display.setName(label);
            }
         else if (Display.getName().indexOf("[YVALUE]") >= 0)
            {
            String label = StringUtil.replace(Display.getName(), 
               "[YVALUE]", label_str);
            Display.setName(label);
            }
         label_str2 = label_str2 + Display.getName();
         }

      //-- Create a new text layout object for computing the placement of 
      //    individual text items
      RenderState alignment = new RenderState();
      alignment.setLeft(1);
      alignment.setTop(1);

      //-- Constrain the layout computation by the text rectangle
      Rect3 stop1 = new Rect3((float)0, (float)0,
         (float)size_stop.getWidth(), (float)size_stop.getHeight());
      TextLayout layout1 = new TextLayout(stop1, alignment, 
         format.getValidation(), format.getContext().getGroup(), 
         LabelLayout.isEmptyText(label_str2));

      //-- Store a flag specifying how to compute relative sizes
      layout1.ownerFlag = format.getOwnerFlag();
      layout1.renderEnabled = builder.getRenderContext().isEnabled();
      Rect3 bounds1 = layout1.measure(
         format.getContext().getBuilder().getCanvas(), 
         builder.isAntialias());  
      measured = new IntSize((int)(bounds1.getWidth() + 0.5), 
         (int)(bounds1.getHeight() + 0.5));
      }
      
   //-- Computed formatted labels
   else
      {
      String label_str2 = "";
      label_str2 = format.getFormatString();
      boolean empty = StringUtil.areEqual(label_str2, "");
      // Returns before format.labelSize is stored, so any size from a previous measurement stays
      // in place. No border padding is added.
      if (empty)
         return new Size((float)0, (float)0);
      // Only the first tag kind found, in this order, is substituted.
      if (label_str2.indexOf("[SERIES NAME]") >= 0)
         label_str2 = StringUtil.replace(
            label_str2, "[SERIES NAME]", Series);
      else if (label_str2.indexOf("[CATEGORY NAME]") >= 0)
         label_str2 = StringUtil.replace(
            label_str2, "[CATEGORY NAME]", text);
      else if (label_str2.indexOf("[VALUE]") >= 0)
         label_str2 = StringUtil.replace(
            label_str2, "[VALUE]", label_str);
      else if (label_str2.indexOf("[XVALUE]") >= 0)
         label_str2 = StringUtil.replace(
            label_str2, "[XVALUE]", text);
      else if (label_str2.indexOf("[YVALUE]") >= 0)
         label_str2 = StringUtil.replace(
            label_str2, "[YVALUE]", label_str);

      if (format.isPercent() || format.isScientific())
         {
         measured = TextRenderer.measureText(
            format.getContext().getBuilder().getCanvas(), label_str2, 255, 
            format.getContext().getGroup(), size_stop, format.getIndent(), 
            format.getFontScale(), format.getKindCode(), builder.isAntialias());
         }
      else
         {
         measured = TextRenderer.measureSimpleText(
            canvas, label_str2, 0, group, size_stop, iHoriz, iVert, 
            builder.isAntialias());
         }
      }      
   
   //adjust the size for the fixed mode border rendering
   Size measure = new Size(measured.getWidth(), measured.getHeight());
   // Padding is added on every side. A 40 x 12 text with borderPadding 2 becomes 44 x 16, which
   // drawLabel removes again when building text_bounds.
   measure.setWidth(measure.getWidth() + LabelFormatter.borderPadding * 2);
   measure.setHeight(measure.getHeight() + LabelFormatter.borderPadding * 2);

   //Store the unrotated size of the label
   format.labelSize = new IntSize((int)(measure.getWidth()+0.5),
      (int)(measure.getHeight()+0.5));

   //Calculate the height and width of the rotated rectangle
   double dAngle = ((double)format.getPrecision()* Math.PI )/ 180.0;

   // Bounding box of the label rotated by the full precision angle: w = W|cos a| + H|sin a|, h =
   // W|sin a| + H|cos a|. A 44 x 16 label at 30 degrees gives w = 38.1 + 8 = 46 and h = 22 + 13.9
   // = 36.
   int w = (int)(measure.getWidth() * Math.abs( Math.cos(dAngle) ) + 
      measure.getHeight() * Math.abs( Math.sin(dAngle) ) + 0.5);
   int h = (int)(measure.getWidth() * Math.abs( Math.sin(dAngle) ) + 
      measure.getHeight() * Math.abs( Math.cos(dAngle) ) + 0.5);
   return new Size(w, h);
   }
/**
 * Draws the box plot of the element and lays out the direct labels of its
 * outlier, extreme, quartile, median and average points.
 * @return a list of label entries for drawLabels
 */
@SuppressWarnings({ "unchecked", "rawtypes" })
static ArrayList layoutLabels(
		Canvas2 canvas, ElementNode2 element_parent, Rect2 rect, float d_x, 
		double d_zoom, int i_data_series){
	
	//-- Retrieve generic element properties
	int i_index = element_parent.getState();
	int i_slot = element_parent.getOrdinal();
	PageView builder = element_parent.getContext();
	ChildSet children = builder.getChildren();
			
	int i_count = children.getCount();	 
	ArrayList layout = new ArrayList();

	//-- Cancel the layout process if there are no tabs
	if(element_parent.getTabsRef().getCount() == 0)
		return layout;

	//-- Retrieve the scale information to use for the axis
	ScaleInfo scale;
	ScrollBar axis;
	if(i_index == 1){
		scale = builder.getHorizontalBar();
		axis = builder.getFooterBar();
		// The element count is replaced by the slot count for the footer (1) or side (2) bar.
		i_count = children.computeSlotCount(1, i_slot);
	}else{
		scale = builder.getVerticalBar();
		axis = builder.getSideBar();
		i_count = children.computeSlotCount(2, i_slot);
	}
			
	//-- Get all the data points from the data series into an array list
	ArrayList data_points;
	int i_number_of_points = 0;
	data_points = (ArrayList) element_parent.getRunQueue().getPoints();
	
	//Remove the data points of type 3
	for(int i = data_points.size()-1; i >= 0; i--)
		if(((SpacingKind)data_points.get(i)).getValueType() == 3)
			data_points.remove(i);
			
	//Sort the data points in ascending order of value
	Collections.sort(data_points, new Comparator() {
		public int compare(Object a, Object b) {
			return Double.compare(((SpacingKind)a).getValue(), ((SpacingKind)b).getValue());
		}
	});
	i_number_of_points = data_points.size();
	//-- Create a double array for the data points
	double d_values[] = new double[i_number_of_points];

	//-- Get the sum of all the data values
	double d_data_sum = 0;
	for(int i = 0; i < data_points.size(); i++){
		d_values[i] = ((SpacingKind)data_points.get(i)).getValue();
		d_data_sum = d_data_sum + d_values[i];
	}

	//-- Calculate the average of all the data values
	double d_avg;
	d_avg = d_data_sum/i_number_of_points;

	//-- Set up all the variables used to determine the 1st and 3rd quartiles
	final double ONE_QUARTER = .25;
	final double THREE_QUARTER = .75;
	final double INTERQUARTILE_RANGE_MULTIPLE = 1.5;
	final double MEDIAN_VAL = .5;
	double d_median = 0;
	// At least one point must remain after the type 3 filter, because d_values[0] needs it. With
	// none left, the average above is also NaN.
	double d_min = d_values[0];
	double d_max = d_values[i_number_of_points - 1];
	double d_lower_quartile = 0;
	double d_upper_quartile = 0;
	double inner_low_fence_val = 0;
	double inner_high_fence_val = 0;
	double interquartile_range = 0;
	int i_lower_quartile = 0;
	int i_upper_quartile = 0;
	int i_median = 0;
			
	/******************************************************************
   *This block of code calculates the upper and lower quartiles in
   *the case that there are less than 4 data elements
	*******************************************************************/
   if(i_number_of_points < 4)
      {

      //Find the value of the first quartile
      i_lower_quartile = i_number_of_points/4;
      d_lower_quartile = (double)d_values[i_lower_quartile];

      //Find the value of the median
      if((i_number_of_points%2) ==  0)
         i_median = i_number_of_points/2;
      else
         i_median = ( i_number_of_points/2);
      d_median = (double)d_values[i_median];

      //Find the value of the third quartile
      i_upper_quartile = i_number_of_points - i_lower_quartile - 1;
      d_upper_quartile = (double)d_values[i_upper_quartile];
      }

	/******************************************************************
   *This block of code calculates the upper and lower quartiles in
   *the case that there are 4 or more data elements
	*******************************************************************/
   else
      {

      //This boolean is used to control how the first and third quartiles
      //are calculated based on the index mode of the element's label style
      boolean boo_graphing_algorithm = true;
      // Index mode 0 uses plain interpolation. Any other mode moves Q1 up and Q3 down by half the
      // step between the two neighbouring values. With d[1] = 4 and d[2] = 8 at rank 1.0, Q1 is 4
      // in mode 0 and 6 otherwise.
      if(element_parent.getListener().getIndexMode() == 0)
         boo_graphing_algorithm = true;
      else
         boo_graphing_algorithm = false;

      //Calculate the first quartile
      double i_temp_slot = ((ONE_QUARTER)*(i_number_of_points + 1)) - 1;
      i_lower_quartile = (int)i_temp_slot;
      if(boo_graphing_algorithm == true)
         d_lower_quartile = (double)(d_values[i_lower_quartile] + ((i_temp_slot - i_lower_quartile)*(d_values[i_lower_quartile + 1] - d_values[i_lower_quartile])));
      else
         d_lower_quartile = (double)(d_values[i_lower_quartile] + ((i_temp_slot - i_lower_quartile)*(d_values[i_lower_quartile + 1] - d_values[i_lower_quartile])) + ((d_values[i_lower_quartile + 1] - d_values[i_lower_quartile])/2));

      //Calculate the median
      i_temp_slot = ((MEDIAN_VAL*(i_number_of_points + 1)) - 1);
      i_median = (int)i_temp_slot;
      d_median = (double)(d_values[i_median] + ((i_temp_slot - i_median)*(d_values[i_median + 1] - d_values[i_median])));

      //Calculate the upper quartile (third quartile)
      i_temp_slot = (THREE_QUARTER*(i_number_of_points + 1.0)) - 1.0;
      i_upper_quartile = (int)i_temp_slot;
      if(boo_graphing_algorithm == true)
         d_upper_quartile = (double)(d_values[i_upper_quartile] + ((i_temp_slot - i_upper_quartile)*(d_values[i_upper_quartile + 1] - d_values[i_upper_quartile])));
      else
         d_upper_quartile = (double)(d_values[i_upper_quartile] + ((i_temp_slot - i_upper_quartile)*(d_values[i_upper_quartile + 1] - d_values[i_upper_quartile])) - ((d_values[i_upper_quartile + 1] - d_values[i_upper_quartile])/2));
      }
	
	/******************************************************************
   *This block of code calculates the fences used to find the 
   *outliers of the data set
	*******************************************************************/
   interquartile_range = INTERQUARTILE_RANGE_MULTIPLE*(d_upper_quartile - d_lower_quartile);

   inner_low_fence_val = d_upper_quartile + interquartile_range;
   inner_high_fence_val = d_lower_quartile - interquartile_range;
	
	//-- Apply the anchor and the zoom of the axis settings
	if(axis.isPolar()){
		LabelLayout.scaleAnchor(axis.getAnchorY());
		}else{
		axis.getAnchorY();
		}
	
  	if(axis.isPolar())
		axis.applyZoom(d_zoom);

	//-- Find the index of the element on its axis
	i_index = children.findIndex(
		element_parent, i_index, new int[]{i_slot});
		
	//-- Check for situations where the requested axis is not present
	if(i_index == -1)
		return layout;

			
	float offset = element_parent.getOffset()/100.0f;
	float spacing = element_parent.getSpacing()/100.0f;
	rect.getWidth();
		
	//-- Identify the index of the element in its parent
	int i_element_index = element_parent.indexInParent();

	//-- Retrieve the measurement of the vertical axis
	double axis_size;
	// Values map linearly to y = d_x - height * value / axis_size. axis_size must be nonzero.
	// Example: height 200, axis_size 50, value 10, d_x 300 gives y = 260, so larger values sit
	// higher.
	axis_size = axis.getPrimaryLength() - axis.getBaseValue();

	float v_loc_min = d_x - (float)(rect.getHeight()*(d_min/axis_size));
	float v_loc_lower_quartile = d_x - (float)(rect.getHeight()*(d_lower_quartile/axis_size));
	float v_loc_median = d_x - (float)(d_median/axis_size * rect.getHeight());
	float v_loc_upper_quartile = d_x - (float)(d_upper_quartile/axis_size * rect.getHeight());
	float v_loc_max = d_x - (float)(d_max/axis_size * rect.getHeight());
	float v_loc_average = d_x - (float)(d_avg/axis_size * rect.getHeight());

	//-- Compute the width of the series
	float v_span = rect.getWidth();

	//-- Compute the size of each tab
	float slot_size = v_span/((float)i_count - offset*(i_count-1))/(spacing+1.0f);

	//-- Compute the size of the spacing between categories
	float category_gap;
	category_gap = 0.0f;

	// A single slot gets no category gap.
	if(i_count > 1)
		category_gap = 0.1f*slot_size;

	slot_size = slot_size-category_gap;
	// Centres the row of slots in rect. With the numbers above, (300 - 180 + 6.7) / 2 = 63.3
	// before the slot at i_index is offset by 66.7 per index.
	float element_bottom = (rect.getWidth() - (float)i_count*slot_size + 
		category_gap)/2.0f;
	float hPos = element_bottom + (category_gap+slot_size)*i_index + 
		rect.getX();

	// The first point of the unfiltered run queue supplies the colour and text format of the whole
	// plot, so the queue must not be empty.
	SpacingKind data_point = (SpacingKind)element_parent.getRunQueue().getPoint(0);

	/******************************************************************
   *This block of code creates the boxplot and the vertical lines
	*******************************************************************/
	float h_loc_middle = hPos + slot_size/2.0f;
	LabelStyle label_props = element_parent.getListener();

	//Darken the paragraph color of the first data point for the box plot
	Color2 darkened_color = new DarkenFilter().darken(
		data_point.getParaFormat().getColor());
		
	FillStyle color_fill = new FillStyle(darkened_color);

	//Establish the formatting of the box
	Rect3 bounds = new Rect3(hPos, 
		v_loc_upper_quartile, slot_size, 
		v_loc_lower_quartile-v_loc_upper_quartile);
	data_point.getTextFormat().setBounds(bounds);
	
	//Draw the boxplot
	canvas.fillRect(color_fill, bounds.getX(), bounds.getY(), 
		bounds.getWidth(), bounds.getHeight());

	//Line size for the horizontal lines showing max and min
	float line_size = slot_size*0.3f/2.0f;

	//Draw the horizontal line that shows the minimum value
	canvas.drawLine(color_fill, h_loc_middle - line_size, 
		v_loc_min, h_loc_middle + line_size, 
		v_loc_min);

	//Draw the horizontal line that shows the maximum value
	canvas.drawLine(color_fill, h_loc_middle - line_size, 
		v_loc_max, h_loc_middle + line_size, 
		v_loc_max);

	//Draw the vertical line that extends from the box to the min value
	canvas.drawLine(color_fill, h_loc_middle, 
		v_loc_lower_quartile, h_loc_middle, 
		v_loc_min);

	//Draw the vertical line that extends from the box to the max value
	canvas.drawLine(color_fill, h_loc_middle, 
		v_loc_upper_quartile, h_loc_middle, 
		v_loc_max);

	//Draw the horizontal line that indicates the median value of the points
	canvas.drawLine(color_fill, bounds.getX(), 
		v_loc_median, bounds.getRight(), 
		v_loc_median);
		
	//Draw a cross marking the average data value
	if(label_props.hasLeaderLines()){
		canvas.drawLine(color_fill, h_loc_middle-4.0f,
			v_loc_average-4.0f, 
			h_loc_middle+4.0f, 
			v_loc_average+4.0f);
		canvas.drawLine(color_fill, h_loc_middle-4.0f,
			v_loc_average+4.0f, 
			h_loc_middle+4.0f, 
			v_loc_average-4.0f);
		}		

	Size measure = Size.empty();
	Rect3.reset();
		
	/******************************************************************
   *This block of code creates direct labels for the outlier and 
   *other inner data points
	*******************************************************************/
		
	if(label_props.hasPoints() || label_props.hasEmphasis()){
		// The first and last points are excluded here and labelled separately below. That happens
		// even when neither points nor emphasis is enabled.
		for(int i = 1; i < i_number_of_points-1; i++){
			double d_data_value, temp_position;
			d_data_value = d_values[i];
			boolean outlier = false;

			//Check the point against the fences
			if(d_data_value > inner_low_fence_val || 
					d_data_value < inner_high_fence_val)
				outlier = true;

			//Check to see if the point is an outlier
			if(outlier == true){
				//Check to see if the user has selected to emphasize these points
				if(element_parent.getListener().hasEmphasis()){
					temp_position = d_data_value/axis_size;
					float v_loc = d_x - (float)(rect.getHeight()*temp_position);

					//Draw a 4 by 4 marker at the point's position
					Rect3 marker = new Rect3(
						h_loc_middle - 2.0f,
						v_loc - 2.0f, 4.0f,
						4.0f);
					canvas.drawMarker(
						color_fill, marker);
						
					//Apply the text format bounds for points outside the box
					if((d_data_value < d_lower_quartile) || (d_data_value > d_upper_quartile)){
						data_point.getTextFormat().setBounds(marker);
						}

					SpacingKind cell = (SpacingKind)data_points.get(i);

					//Measure label
					measure = measureLabel( canvas, scale, 
						element_parent, cell);

					//Set label's position on the output medium
					Rect3 position = new Rect3(
						marker.getRight(), 
						marker.getCenterY() - measure.getHeight()/2.0f, 
						measure.getWidth(), measure.getHeight());

					//-- Queue the label for drawing
					if (cell.getShadowFormat().isActive())
						ListUtil.add(layout, new Object[] {
							element_parent, cell, position, scale, null});
					}
				}else if(label_props.hasPoints() || 
					 (i == i_number_of_points-1 && i == 0)){
				//Skip the points holding the minimum or maximum data value
				if(d_data_value != d_min && d_data_value != d_max){
					//Draw a 4 by 4 marker at the point's position
					temp_position = d_data_value/axis_size;
					float v_loc = d_x - (float)(rect.getHeight()*temp_position);
					Rect3 marker = new Rect3(
						h_loc_middle - 2.0f,
						v_loc - 2.0f, 4.0f,
						4.0f);
					canvas.drawMarker(
						color_fill, marker);

					//Apply the text format bounds for points outside the box
					if((d_data_value < d_lower_quartile) || (d_data_value > d_upper_quartile)){
						data_point.getTextFormat().setBounds(marker);
						}

					SpacingKind cell = (SpacingKind)data_points.get(i);

					//Measure label
					measure = measureLabel( canvas, scale, 
						element_parent, cell);

					//Set label's position on the output medium
					Rect3 position = new Rect3(
						marker.getRight(), 
						marker.getCenterY() - measure.getHeight()/2.0f, 
						measure.getWidth(), measure.getHeight());

					//-- Queue the label for drawing
					if (cell.getShadowFormat().isActive())
						ListUtil.add(layout, new Object[] {
							element_parent, cell, position, scale, null});
					}
				}
			}
		}
			
		//-- Label the first data point
		SpacingKind cell = (SpacingKind)data_points.get(0);

		//Measure label
		measure = measureLabel( canvas, scale, 
			element_parent, cell);

		// The first point's label sits right of the minimum cap, centred on it, and is pushed up
		// by any overflow below the baseline d_x. A bottom of 310 with d_x = 300 moves it up by
		// 10. The maximum label gets no such clamp.
		Rect3 stop = new Rect3(h_loc_middle + line_size, 
			v_loc_min - measure.getHeight()/2.0f,
			measure.getWidth(), measure.getHeight());

		//Make sure the tab does not extend below the baseline
		if(stop.getBottom() > d_x)
			stop.setY(stop.getY() - (stop.getBottom() - d_x));

		if (cell.getShadowFormat().isActive())
			ListUtil.add(layout, new Object[] {
				element_parent, cell, stop, scale, null});
				
		//-- Label the last data point
		cell = (SpacingKind)data_points.get(
			data_points.size()-1);

		//Measure label
		measure = measureLabel( canvas, scale, 
			element_parent, cell);

		stop = new Rect3(
			h_loc_middle + line_size, 
			v_loc_max - measure.getHeight()/2.0f,
			measure.getWidth(), measure.getHeight());

		if (cell.getShadowFormat().isActive())
			ListUtil.add(layout, new Object[] {
				element_parent, cell, stop, scale, null});

		/******************************************************************
		*This block of code creates the direct labels for the quartiles,
		*the median and the average value
		*******************************************************************/

		//Create a snapshot that applies the chart formatting to the added points
		CanvasSnapshot data_capture = new CanvasSnapshot(
			builder.getRenderContext());
		data_capture.initChart(builder.getContext());

		NumberUtil4 series = builder.getContext().getSeries().get(i_element_index);
		Container2 properties = series.getPointList();
		int i_tab_count = element_parent.getTabsRef().getCount();
					
		//Determine the slot count of the series
		int i_slot_modifier = 0;
		if(properties != null)
			{
			if(properties.getSlotCount() != 0)
				i_slot_modifier = properties.getSlotCount();
			else
				i_slot_modifier = i_tab_count;
			}
		else
			i_slot_modifier = i_tab_count;

		//Create a dummy series holding the 4 values to label
		DataSeries2 data_series_dummy = new 
			DataSeries2(builder, element_parent);
		data_series_dummy.createPoint(d_lower_quartile);				
		data_series_dummy.createPoint(d_median);
		data_series_dummy.createPoint(d_upper_quartile);
		data_series_dummy.createPoint(d_avg);

		//Add the new points to the run queue of the element
		for(int i = 0; i < data_series_dummy.getCount()+i_tab_count-
					i_slot_modifier; i++){						
			//Set the value of the point
			((SpacingKind)data_series_dummy.getPoint(i)).setValue(
				((SpacingKind)data_series_dummy.getPoint(i)).getValue());						
			//Add the point to the data run
			element_parent.getRunQueue().add(
				(SpacingKind)data_series_dummy.getPoint(i));
			}

		// Order must match the createPoint calls above: Q1, median, Q3, average. The loop below
		// also treats the last entry as the average.
		float stop_value[] = {v_loc_lower_quartile, 
			v_loc_median, v_loc_upper_quartile, v_loc_average};
			
		//Loop through the additional points in the data series
		for(int i = 0; i < data_series_dummy.getCount(); i++){
			SpacingKind dummy_point = (SpacingKind)
				data_series_dummy.getPoint(i);
			//-- Capture the point override
			data_capture.applyDataPointFormat(series, dummy_point, 
				i_tab_count + i);
			
			//Measure label
			measure = measureLabel( canvas, scale, element_parent, dummy_point);

			//Set label's position on the output medium
			stop = new Rect3(bounds.getRight(), 
				stop_value[i] - measure.getHeight()/2.0f, 
				measure.getWidth(), measure.getHeight());
			//Check for non-empty labels
			if(!dummy_point.getShadowFormat().isActive())
				continue;

			//The average label is only shown with its marker
			else if(i == data_series_dummy.getCount()-1){
				if(!label_props.hasLeaderLines())
					continue;

				stop.setX(h_loc_middle);
				}

			//-- Store the point for drawing once the other layout operations 
			//   have completed
			ListUtil.add(layout, new Object[] {
				element_parent, dummy_point, stop, scale, null});
			}
			
	return layout;
	}

/**
 * DEFINITION
 *  The function that draws a series of pre-layed out data point labels onto the
 *  provided canvas
 *
 * ARGUMENTS
 *  canvas: The canvas object used for drawing the chart
 *  layout: The ArrayList of datapoint labels and their associated layout for
 *          direct on the canvas.  It should be the same type that was returned
 *          from a call to layoutLabels() at an earlier time.
 */
static void drawLabels(
  Canvas2 canvas, PageView builder, ArrayList layout)
   {
   // Each entry must have the layout from layoutLabels: element, cell, rectangle, scale.
   for (int i = 0; i < layout.size(); i++)
      {
      Object[] x = (Object[])layout.get(i);
      drawLabel(canvas,       (ScaleInfo)x[3], 
         (ElementNode2)x[0], (SpacingKind)x[1], (Rect3)x[2]);
      }
   }
/**
 * DEFINITION
 *  Function that draws a label onto the provided canvas.
 *
 * ARGUMENTS
 *  canvas: The canvas to draw the label onto.
 *  scale: The scale of the axis the label belongs to
 *  element_parent: The element that owns the provided point
 *  point: The point that we want to label
 *  bounds: The pre-computed bounding rectangle of where the label should be
 *          placed
 */
static void drawLabel(
  Canvas2 canvas, ScaleInfo scale, 
  ElementNode2 element_parent, SpacingKind cell, Rect3 bounds)
   {
   PageView builder = element_parent.getContext();
   //-- Check for hidden tabs
   CellFormat format = cell.getShadowFormat();
   // Returns before saveState, so nothing needs restoring.
   if(!format.isActive())
      return;
		
   //-- Enforce the bounds of the tab as calculated
   Rect3[] frame = new Rect3[1];
   frame[0] = bounds;

   builder.clampToBounds(frame);
		
   bounds = new Rect3((float)frame[0].getX(), 
   (float)frame[0].getY(), (float)frame[0].getWidth(), 
   (float)frame[0].getHeight());

   //-- Store current graphics state       
   GraphicsState state = canvas.saveState();
		
   //-- Switch the canvas to mode 4 for animated labels
   if(LabelFormatter.isAnimated(
      element_parent, cell, format, bounds))
      {
      if(canvas.getRenderMode() != 4)
         canvas.setRenderMode(4, false);
      }

   //-- Center the stored label size on the bounds
   float Cx = bounds.getX() + bounds.getWidth()/2.0f;
   float Cy = bounds.getY() + bounds.getHeight()/2.0f;

   bounds = new Rect3(
     Cx-(float)format.labelSize.getWidth()/2.0f, 
     Cy-(float)format.labelSize.getHeight()/2.0f,
     (float)format.labelSize.getWidth(), 
     (float)format.labelSize.getHeight());
		
   //-- Compensate for rotated text
   boolean needs_rotation = false;
   if (format.getPrecision() != 0)
      {
      needs_rotation = true;
      // Rotation is about the label centre. Rectangles drawn afterwards are shifted by -(int)Cx,
      // -(int)Cy, so truncation can leave them up to one pixel off centre.
      canvas.translate(Cx, Cy);
      canvas.rotate(-format.getPrecision());
      }

   //-- Apply the scale of the axis the label belongs to
   boolean upright = false;

   if (scale.getType() == 0)
      {
      upright = builder.getChildren().horizontalScaled;
      builder.getChildren().applyHorizontalScale();
      }
   else
      {
      upright = builder.getChildren().verticalScaled;
      builder.getChildren().applyVerticalScale();
      //-- Commit the scale changes if the vertical bar is not reversed
      if(!builder.getVerticalBar().isReversed() && upright == true)
         builder.getChildren().commit();
      }

   /**********************************************
   * Draw all of the different text items
   ***********************************************/
         
   //-- Retrieve a collection of  the constant label components
   //   These components only have to be computed once
   String label_str = null;
   String label_str2 = null;
      
   boolean boolean_matched_positive = false;
   boolean boolean_matched_negative = false;
   boolean boolean_date_format = false;

   //-- Retrieve the number format of the label
   String pattern = format.getNumberFormat();
   boolean boolean_format = format.isSourceLinked();
       
   //-- Retrieve the formatted category label
   String text;

   if (format.isAutoWidth())
      {
      text = LabelFormatter.format(builder.getLocale(), 
         cell.getFormatSource(), cell.getFormula(), 
         cell.getFormulaFlag(), builder.getConfig());

      boolean_date_format = LabelFormatter.isPositiveMatch(
         cell.getFormatSource(), cell.getFormula());
      }
   else
      {
      text = LabelFormatter.format(builder.getLocale(), 
         cell.getFormatSource(), pattern, boolean_format, builder.getConfig());
      }

   ScaleInfo value_scale = ScaleUtil.getValueScale(scale);
      
   //-- Retrieve the parent series name
   String Series = element_parent.getLabel();

   //-- Retrieve a scale and settings
   double value =  cell.getValue();
   if(value_scale.isLinear())
      value = value_scale.toLinear(value);

   if(!value_scale.isLinear())
      value = value * Math.pow(10, value_scale.getFormat().getScale());

   Double number = value;

   //-- Retrieve a formatted version of the value string
   if (format.isAutoWidth())
      {
      label_str = LabelFormatter.format(builder.getLocale(), 
         number, cell.getFormulaText(), 
         cell.isNegative(), builder.getConfig());
      boolean_matched_positive = LabelFormatter.isPositiveMatch(
         value, cell.getFormulaText());
      boolean_matched_negative = LabelFormatter.isNegativeMatch(
         value, cell.getFormulaText());
      }
   else
      {
      label_str = LabelFormatter.format(builder.getLocale(), 
         number, pattern, boolean_format, builder.getConfig());
      boolean_matched_positive = LabelFormatter.isPositiveMatch(value, pattern);
      boolean_matched_negative = LabelFormatter.isNegativeMatch(value, pattern);
      }

   if(cell.isFormatLiteral())
      label_str = BuilderResults.formatLiteral(cell.getFormatCode());

   //-- Retrieve the Y Value string
   String secondary = LabelFormatter.format(builder.getLocale(), 
      cell.getSecondaryValue(), pattern, boolean_format, 
      builder.getConfig());
         
   if (format.isAutoWidth())
      {
      secondary = LabelFormatter.format(builder.getLocale(), 
         cell.getSecondaryValue(), cell.getSecondaryFormat(), 
         cell.isSecondaryFlag(), builder.getConfig());
      }
   String separator = format.getSeparatorText();

   //-- The default LINE format
   DrawingFont group = format.getContext().getGroup();
   Color2 color = format.getContext().getColor();
   int iHoriz = format.getIndent();
   int iVert = format.getFontScale();

   //Draw the Borders
   Size size_borders = new Size(
   format.getPrimary(), format.getSecondary());

   // A border is handled only when both border dimensions are positive.
   if(format.getContext().borderSize.getWidth() > 0 && format.getContext().borderSize.getHeight() > 0)
      {
      //Draw the WYSIWYG Fixed Mode rectangle
      Rect3 bounds_border = new Rect3(
         (float)bounds.getX(), 
         (float)bounds.getY(),
         (float)bounds.getWidth(),
         (float)bounds.getHeight());
         
      // Fixed mode moves the border's left edge right and narrows it by the same amount, keeping
      // its right edge in place.
      if (format.isFixed())
         {
         bounds_border.setX(bounds_border.getX() + 
            (int)(size_borders.getWidth() + LabelFormatter.borderPadding * 2));
         bounds_border.setWidth(bounds_border.getWidth() - 
            (int)(size_borders.getWidth() + LabelFormatter.borderPadding * 2));
         }
         
      if(needs_rotation)
      {
      bounds_border.setX(bounds_border.getX() - (int)Cx);
      bounds_border.setY(bounds_border.getY() - (int)Cy);
      }

      //Check for a border alignment exception
      if(format.getBorderAlignment() == 0)
         {
         //Set the rectangle formatting state
         format.getContext().getCellRect().applyBounds(bounds_border);
         format.getContext().getPadding().setBounds(bounds_border);
         }
      else 
         LabelFormatter.drawBorder(
            canvas, format, bounds_border);
      }

   if(needs_rotation)
      {
      bounds.setX(bounds.getX() - (int)Cx);
      bounds.setY(bounds.getY() - (int)Cy);
      }

   // Text is inset by borderPadding on each side, matching the padding measureLabel added.
   Rect2 text_bounds = new Rect2(
      (int)bounds.getX() + LabelFormatter.borderPadding, 
      (int)bounds.getY() + LabelFormatter.borderPadding,
      (int)bounds.getWidth() - LabelFormatter.borderPadding * 2, 
      (int)bounds.getHeight() - LabelFormatter.borderPadding * 2);

   //-- Clear the stored label text unless the owner of the format is active
   if (format.getOwner() == null || !format.getOwner().active)
      format.setFormatText(null);

   //-- Line formatted labels
   if (format.getFormatString() == null)
      {
      // The validation is rebuilt on every draw. After the layout draw below it is cleared again,
      // so it stays empty for non-percent, non-scientific labels.
      format.getValidation().clear();

      Color2 label_color;
      if ((boolean_matched_positive && format.isBoolean()) || 
         (boolean_date_format && format.isDate()))
         label_color = Color2.TRANSPARENT;
      else if (boolean_matched_negative && format.isBoolean())
         label_color = Color2.RED;
      else
         label_color = format.getContext().getColor();
      label_str2 = "";
      if (format.isFormula())
         {
         label_str2 = "" + Series;
         format.getValidation().addItem(Series, 
            format.getContext().getGroup(), label_color, 
            format.getContext().getTextStyle(), 2);
         }
      if (format.isDate())
         {
         if (!StringUtil.areEqual(label_str2, ""))
            {
            label_str2 = label_str2 + separator + text;
            format.getValidation().addItem(
               separator + text, format.getContext().getGroup(), 
               label_color, format.getContext().getTextStyle(), 2);
            }
         else
            {
            label_str2 = label_str2 + text;
            format.getValidation().addItem(
               text, format.getContext().getGroup(), 
               label_color, format.getContext().getTextStyle(), 2);
            }
         }
      if (format.isBoolean())
         {
         if (!StringUtil.areEqual(label_str2, ""))
            {
            label_str2 = label_str2 + separator + label_str;
            format.getValidation().addItem(
               separator + label_str, 
               format.getContext().getGroup(), 
               label_color, format.getContext().getTextStyle(), 2);
            }
         else
            {
            label_str2 = label_str2 + label_str;
            format.getValidation().addItem(
               label_str, format.getContext().getGroup(), 
               label_color, format.getContext().getTextStyle(), 2);
            }
         }
      if (format.isNegative())
         {
         if (!StringUtil.areEqual(label_str2, ""))
            {
            label_str2 = label_str2 + separator + secondary;
            format.getValidation().addItem(
               separator + secondary, format.getContext().getGroup(), 
               label_color, format.getContext().getTextStyle(), 2);
            }
         else
            {
            label_str2 = label_str2 + secondary;
            format.getValidation().addItem(
               secondary, format.getContext().getGroup(), 
               label_color, format.getContext().getTextStyle(), 2);
            }
         }

      //-- Store a copy of the label text
      format.setFormatText(label_str2);

      boolean empty = LabelLayout.isEmptyText(label_str2);

      //-- If the text is not scientific or percent, compute the label layout
      if(!format.isPercent() && !format.isScientific())
         {
         //-- Create a new text layout object for computing the placement of 
         //    individual text items
         RenderState justification = new RenderState();
         justification.setLeft(TextRenderer.toAlignment(format.getIndent()));
         justification.setTop(TextRenderer.toAlignment(format.getFontScale()));

         //-- Constrain the layout computation by the text rectangle
         TextLayout layout = new TextLayout(
            text_bounds, justification, format.getValidation(), 
            format.getContext().getGroup(), empty);

         //-- Store a flag specifying how to compute relative sizes
         layout.ownerFlag = format.getOwnerFlag();
         layout.renderEnabled = builder.getRenderContext().isEnabled();
         layout.draw(canvas, builder.isAntialias());

         format.getValidation().clear();
         }
      //-- Compute the layout for a single text object to allow rotated 
      //   labels
      else
         TextRenderer.drawText(
            canvas, text_bounds, label_str2, 255, 
            format.getContext().getGroup(), format.getContext().getColor(), 
            format.getIndent(), format.getFontScale(), 
            format.getKindCode(), format.isRotatedFlag());
      }

   //-- Markup formatted labels
   else if(format.hasValidations())
      {
      //-- Create a new text layout object for computing the placement of 
      //    individual text items
      RenderState alignment = new RenderState();
      alignment.setLeft(TextRenderer.toAlignment(format.getIndent()));
      alignment.setTop(TextRenderer.toAlignment(format.getFontScale()));

      TextLayout layout1 = new TextLayout(text_bounds, 
         alignment, format.getValidation(), 
         format.getContext().getGroup(), format.getLabelFlag());

      //-- Store a flag specifying how to compute relative sizes
      layout1.ownerFlag = format.getOwnerFlag();
      layout1.renderEnabled = builder.getRenderContext().isEnabled();
      layout1.draw(canvas, builder.isAntialias());
      }
      
   //-- Computed formatted labels
   else
      {
      label_str2 = format.getFormatString();
      boolean empty = StringUtil.areEqual(label_str2, "");
         
      if (!empty)
         {
         if (label_str2.indexOf("[SERIES NAME]") >= 0)
            label_str2 = StringUtil.replace(label_str2, "[SERIES NAME]", Series);
         else if (label_str2.indexOf("[CATEGORY NAME]") >= 0)
            label_str2 = StringUtil.replace(label_str2, "[CATEGORY NAME]", text);
         else if (label_str2.indexOf("[VALUE]") >= 0)
            label_str2 = StringUtil.replace(label_str2, "[VALUE]", label_str);
         else if (label_str2.indexOf("[XVALUE]") >= 0)
            label_str2 = StringUtil.replace(label_str2, "[XVALUE]", text);
         else if (label_str2.indexOf("[YVALUE]") >= 0)
            label_str2 = StringUtil.replace(label_str2, "[YVALUE]", label_str);

         // In the computed branch a date or positive match switches to the default colour, without
         // the isBoolean or isDate check used by the line branch.
         if ((boolean_date_format) || (boolean_matched_positive))
            color = Color2.TRANSPARENT;

         if(!format.isPercent() && !format.isScientific())
            {
            //-- Create a new paint state object
            PaintState paint_state = new 
               PaintState(PaintState.genericDefault());
            paint_state.setHorizontalAlignment(
               TextRenderer.toAlignment(iHoriz));
            paint_state.setVerticalAlignment(
               TextRenderer.toAlignment(iVert));
									
            ColorFill fill = new ColorFill(
               color);
								 
            //-- Fix the size of the rectangle for rotated text
            if(Math.abs(format.getPrecision()) == 90)
               text_bounds.setHeight(text_bounds.getHeight()+1);
            boolean empty2 = LabelLayout.isEmptyText(label_str2);
            ArrayList captions_cat = 
               LabelLayout.splitCaptions(
                  label_str2, format.isRotatedFlag(),
                  format.getOwnerFlag(), false);
               
            // With no captions from splitCaptions the string is drawn directly into text_bounds.
            if(captions_cat.size() > 0)
               {
               GraphicsState inner_state = canvas.saveState();
               Rect3 loc1 = new Rect3(
                  text_bounds.getX(), text_bounds.getY(), 
                  text_bounds.getWidth(), text_bounds.getHeight());
               if (format.getPrecision() != 0)
                  {
                  float Cx1 = loc1.getX() + loc1.getWidth()/2.0f;
                  float Cy1 = loc1.getY() + loc1.getHeight()/2.0f;
							       
                  // The box is centred on the origin with width and height exchanged, for any
                  // nonzero precision, and is then drawn after translating to its centre and
                  // rotating.
                  loc1 = new Rect3(-loc1.getHeight()/2.0f, -loc1.getWidth()/2.0f, loc1.getHeight(), loc1.getWidth());
                        
                  canvas.translate(Cx1, Cy1);
                  canvas.rotate(-format.getPrecision());
                  }
               ItemCollection2 collection = 
                  new ItemCollection2();
               LabelOptions format1 = 
                  new LabelOptions();
               LabelLayout.fillCollection(captions_cat, collection, 
                  group, color, format1);
       
               //-- Create a new text layout object for computing the placement of 
               //    individual text items
               RenderState justification = new RenderState();
               justification.setLeft(TextRenderer.toAlignment(
                  format.getIndent()));
               justification.setTop(TextRenderer.toAlignment(
                  format.getFontScale()));
                  
               TextLayout layout1 = new TextLayout(
                  loc1, justification, collection, group, empty2);

               //-- Store a flag specifying how to compute relative sizes
               layout1.ownerFlag = format.getOwnerFlag();
               layout1.renderEnabled = builder.getRenderContext().isEnabled();
               layout1.draw(canvas, builder.isAntialias());
               canvas.restoreState(inner_state);
               }
            else
               {
               canvas.drawString(label_str2, group, fill, text_bounds, paint_state);
               }
            }
         else
            {
            TextRenderer.drawText(
               canvas, text_bounds, label_str2, 255, 
               format.getContext().getGroup(), 
               format.getContext().getColor(), 
               format.getIndent(), format.getFontScale(), 
               format.getKindCode(), format.isRotatedFlag());
            }
         }
      }

   canvas.restoreState(state);
   }
}
