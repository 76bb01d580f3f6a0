package app.core;

/** 
 * HsvColor
 * 
 * Structure for transforming between RGB and HSV color spaces.
 * 色彩亮度調整
 * 
 */
public final class HsvColor {
	private int alpha;
	private float hue;
	private float saturation;
	private float brightness;
	
	/** 
	    * Initializes a new instance of the HsvColor structure.
	    * @param alpha The 8-bit alpha value for the color.
	    * @param hue The hue value for the color.
	    * @param saturation The saturation value for the color.
	    * @param brightness The brightness value for the color.
	    */
	public HsvColor(int alpha, float hue, float saturation, float brightness){
		this.alpha = alpha;                                                    //建構子內容為參數值指定給欄位值
		// Hue, saturation and brightness are all held on a 0..255 scale. Alpha is stored
		// unclamped.
		this.hue = MathUtil.clampFloat(hue, 0,255);
		this.saturation=MathUtil.clampFloat(saturation, 0,255);
		this.brightness=MathUtil.clampFloat(brightness, 0,255);               //將參數 'brightness' 值的範圍固定在 (0, 255) 之間(含 0 和 255)
	}
	
	/** 
	    * Creates a new instance of the HsvColor class.
	    * @param color The RGB source color.
	    */
	public HsvColor(Color2 color){
		this.alpha = color.getAlpha();
		this.hue = 0;                      //初始化欄位內容
		this.saturation = 0;
		this.brightness = 0;               //此建構子內容為 RGB 要轉換成 HSV 的公式
		
		float r=color.getRed();
		float g=color.getGreen();
		float b=color.getBlue();

		// the maximum of RGB
		float max = Math.max(r, Math.max(g, b));//取得 r, g, b 之中的最大值
		// if the maximum value is 0, immediately return pure black.
		if (max <=0){
			return;
		}
		
		// min of (r, g, b)
		float min = Math.min(r, Math.min(g, b));//取得 r, g, b 之中的最小值
		
		// 計算色彩範圍 difference between max and min
		float diff = max - min;
		
		// if there is no difference between the maximum and minimum range, the hue is 0
		if (max > min){
			if (g == max){                                  // 如果最大值為 G
				// if the maximum value is G: [(B-R) / (MAX-MIN)] * 60 + 120
				this.hue = ((b - r) / diff) * 60 + 120;
			}else if (b == max){                            //如果最大值為 B
				// if the maximum value is B: [(R-G) / (MAX-MIN)] * 60 + 240
				this.hue = ((r - g) / diff) * 60 + 240;
			}else{                                          // 如果最大值為 R
				// if the maximum value is R: [(G-B) / (MAX-MIN)] * 60
				this.hue = (((g - b) / diff) * 60);
				// In the red branch a larger blue makes (g-b) negative, so 360 is added to keep
				// the hue in 0..360.
				if (b > g){
					this.hue += 360;
				}
			}
			
			if (this.hue < 0){// the hue value should be positive only
				this.hue += 360;
			}
		}else{
			this.hue = 0;
		}
		// Scales hue from degrees (0..360) to the 0..255 range used by the other fields, since
		// 255/360 = 0.7083333. Example: pure green at 120 degrees becomes 85.
		this.hue *= 0.7083333F;
		// Saturation is the spread as a fraction of the max channel, on a 0..255 scale. Example:
		// r=200, g=100, b=0 gives 200/200*255 = 255.
		this.saturation = (diff / max) * 255;
		// Brightness is the largest channel, already in 0..255.
		this.brightness = max;
	}
	
	/** 
	    * Increases or decreases the brightness of a color.
	    * @param color The color to modify.
	    * @param amount The factor to add or remove to the brightness of the <i>color</i>.
	    * Positive values increase the brightness; negative values decrease it.
	    * @return The modified color. 
	    */
	public static Color2 adjustBrightness(Color2 color, float amount){
		HsvColor hsvColor = new HsvColor(color);
		hsvColor.brightness += amount;                                 //將取得參數值 amount 加入欄位值實體物件的欄位值 brightness
		// Brightness is clamped after adding, so 250 + 20 gives 255 and 10 - 30 gives 0.
		hsvColor.brightness = MathUtil.clampFloat(hsvColor.brightness, 0, 255);
		return hsvColor.toRgb();                                       //直接回傳執行後的結果 toRgb()
	}
	
	/** 
	    * Converts the current HSV color to RGB.
	    * @return A RGB source to be used for drawing.
	    */
	public final Color2 toRgb(){
		double r, g, b;
		double x, y, z;
		
		b = g = r = this.brightness;
		if (this.saturation != 0){
			double max = this.brightness;
			// dif is the spread between the largest and smallest channel. Example: saturation 255
			// and brightness 200 give dif 200 and min 0.
			double dif = this.saturation * this.brightness / 255.0F;
			double min = max - dif;
			
			// Turns the stored 0..255 hue back into degrees. Example: 85 becomes 120.
			double h = this.hue * 360.0F / 255.0F;
			if (h < 60.0){
				r = max;
				g = h * dif / 60.0 + min;
				b = min;
			}else if (h < 120.0){
				r = -(h - 120.0) * dif / 60.0 + min;
				g = max;
				b = min;
			}else if (h < 180.0){
				r = min;
				g = max;
				b = (h - 120.0) * dif / 60.0 + min;
			}else if (h < 240.0){
				r = min;
				g = -(h - 240.0) * dif / 60.0 + min;
				b = max;
			}else if (h < 300.0){
				r = (h - 240.0) * dif / 60.0 + min;
				g = min;
				b = max;
			}else if (h <= 360.0){
				r = max;
				g = min;
				b = -(h - 360.0) * dif / 60.0 + min;
			}else{
				r = 0;
				g = 0;
				b = 0;
			}
		}
		
		x = MathUtil.clampDouble(r, 0.0, 255.0);

		y = MathUtil.clampDouble(g, 0.0, 255.0);

		z = MathUtil.clampDouble(b, 0.0, 255.0);
		
	    return  new Color2(this.alpha, MathUtil.roundToInt(x), MathUtil.roundToInt(y), MathUtil.roundToInt(z));
	}
	
	/** 
	    * Gets the brightness value for the color.
	    */
	public final float getBrightness(){   //獲取欄位值 brightness
		return brightness;
	}
	
	/** 
	    * Obtains the value of saturation.
	    * @return value of saturation. 
	    */
	public final float getSaturation(){
	    return this.saturation;
	}

	/** 
	    * Obtains the value of hue.
	    * @return value of the hue.
	    */
	public final float getHue(){
	    return this.hue;
	}
	
	/** 
	    * Obtains the alpha value.
	    * @return alpha value
	    */
	public final int getAlpha(){   //取得 alpha 值
	    return this.alpha;
	}

	/**
	 * No clamp is applied here. Out-of-range channels are clamped per channel in toRgb.
	 */
	public final void setBrightness(float brightness) {
		this.brightness = brightness;
	}
}
