/*
 * Blurs an image by splitting its pixels into four channel arrays of 0..255 values in the
 * constructor, then blurring each channel in blur and packing the results into a new
 * DocumentConverter. Each channel gets three box-blur passes whose widths come from boxSizes, and
 * together they approximate a Gaussian of the given radius. One box blur is a horizontal
 * sliding-window average followed by a vertical one, with pixels beyond an edge taken as copies of
 * the edge pixel. Every pixel array is row-major, indexed as width * y + x.
 */
package app.layout;

import app.core.Color2;


class BoxBlurFilter {
	private final int width;
	private final int height;
	private final int[] alpha;
	private final int[] red;
	private final int[] green;
	private final int[] blue;

	public BoxBlurFilter(DocumentConverter image) {
		this.width = image.getWidth();
		this.height = image.getHeight();
		int[] pixels = new int[width * height];
		
		for (int x = 0; x < width; x++) {
			for (int y = 0; y < height; y++) {
				Color2 c = image.getPixel(x, y);
				// Masking keeps only the low eight bits, so each component lies in 0..255 before
				// packing.
				int a = c.getAlpha() & 0xff;
				int r = c.getRed() & 0xff;
				int g = c.getGreen() & 0xff;
				int b = c.getBlue() & 0xff;
				int argb = (a << 24) | (r << 16) | (g << 8) | b;
				pixels[width * y + x] = argb;
			}
		}

		this.alpha = new int[width * height];
		this.red = new int[width * height];
		this.green = new int[width * height];
		this.blue = new int[width * height];
		for (int i = 0; i < pixels.length; i++) {
			// The long mask stops the sign bit from making alpha negative: the int is
			// sign-extended, but only bits 24 to 31 survive, so alpha 255 yields 255 rather than
			// -1.
			alpha[i] = (int) ((0xff000000L & pixels[i]) >> 24);
			red[i] = (0x00ff0000 & pixels[i]) >> 16;
			green[i] = (0x0000ff00 & pixels[i]) >> 8;
			blue[i] = 0x000000ff & pixels[i];
		}
	}

	private void blurPass(int[] src, int[] dst, int radius) {
		// For radius 3 the widths are 5 or 7, so the passes below use per-pass radii of 2 or 3,
		// since a box of width w reaches (w - 1) / 2 pixels on each side.
		int[] boxes = boxSizes(radius, 3);
		// Results alternate between the two arrays: src to dst, dst back to src, then src to dst,
		// so the last pass leaves its result in dst.
		blurChannel(src, dst, width, height, (boxes[0] - 1) / 2);
		blurChannel(dst, src, width, height, (boxes[1] - 1) / 2);
		blurChannel(src, dst, width, height, (boxes[2] - 1) / 2);
	}

	private void blurChannel(int[] in, int[] out, int width, int height, int radius) {
		// Copying first lets the horizontal pass read from out and write into in; the vertical
		// pass then reads in and writes the finished result to out.
		for (int i = 0; i < in.length; i++) {
			out[i] = in[i];
		}
		
		horizontalPass(out, in, width, height, radius);
		verticalPass(in, out, width, height, radius);
	}

	private int[] boxSizes(int stdDev, int numPasses) {
		// Integer division happens before the square root: for stdDev 3 and three passes, 12 * 9 /
		// 3 + 1 = 37, whose root truncates to 6, which is then made odd as 5.
		int widthIdeal = (int) Math.sqrt((12 * stdDev * stdDev / numPasses) + 1);
		if (widthIdeal % 2 == 0) {
			widthIdeal --;
		}
		int widthLower = widthIdeal;
		int widthUpper = widthIdeal + 2;
		
		// mIdeal sets how many leading passes get the lower width; for stdDev 3 it is (108 - 75 -
		// 60 - 9) / (-24) = 1.5, with lower width 5 and upper width 7.
		double mIdeal = (double) (12 * stdDev * stdDev - numPasses*widthLower*widthLower - 4*numPasses*widthLower - 3*numPasses) / 
				(-4*widthLower - 4);
		double m = PowerMath.round(mIdeal);
		int[] boxSizes = new int[numPasses];
		for (int i = 0; i < numPasses; i++) {
			boxSizes[i] = i < m ? widthLower : widthUpper; 
		}
		return boxSizes;
	}
	
	private void horizontalPass(int[] in, int[] out, int width, int height, int radius) {
		// Each output is the sum over a window of 2 * radius + 1 pixels, multiplied by this
		// reciprocal.
		double iarr = 1.0 / (radius+radius+1);
		for (int h = 0; h < height; h ++) {
			int ti = h * width;
			int li = ti;
			int ri = ti + radius;
			int firstPixel = in[ti];
			int lastPixel = in[ti+width-1];
			
			// Seeds the window as if centred one pixel before the row start: radius + 1 clamped
			// copies of the first pixel plus the first radius real pixels. Each step below adds
			// the pixel entering on the right and drops the one leaving on the left.
			int val = (radius + 1) * firstPixel;
			for (int i = 0; i < radius; i ++) {
				if ((ti+i) > (in.length - 1)) {
					break;
				}
				val += in[ti+i];
			}
			
			// Near the left edge the leaving pixel is a clamped copy of the first pixel; for
			// radius 1 and the row 10, 20, 30 the seed is 30, and the outputs are 40 / 3 and then
			// 60 / 3 = 20.
			for (int i = 0; i <= radius; i ++) {
				if (ri > in.length - 1 || ti > out.length - 1) {
					break;
				}
				val += in[ri] - firstPixel;
				out[ti] = (int)PowerMath.round(val * iarr);
				ri ++;
				ti ++;
			}
			
			// Interior pixels, where the window has real pixels on both sides.
			for (int i = radius + 1; i < (width - radius); i ++) {
				if (ri > in.length - 1 || li > out.length - 1 || ti > out.length - 1) {
					break;
				}
				val += in[ri] - in[li];
				ri ++;
				out[ti] = (int) PowerMath.round(val * iarr);
				ti ++;
				li ++;
			}
			
			// Near the right edge the entering pixel is a clamped copy of the last pixel; in the
			// row above, 60 + 30 - 10 = 80 gives about 26.7 for the last pixel.
			for (int i = width - radius; i < width; i ++) {
				if (li > in.length - 1 || ti > out.length - 1) {
					break;
				}
				val += lastPixel - in[li];
				out[ti] = (int) PowerMath.round(val * iarr);
				li ++;	
				ti ++;
			}
		}
	}
	
	private void verticalPass(int[] in, int[] out, int width, int height, int radius) {
		double iarr = 1.0 / (radius+radius+1);
		for (int w = 0; w < width; w ++) {
			int ti = w;
			int li = ti;
			// Same sliding window as horizontalPass, run down each column, so every index step is
			// width.
			int ri = ti + radius * width;
			int firstPixel = in[ti];
			int lastPixel = in[ti + width * (height - 1)];
			
			int val = (radius + 1) * firstPixel;
			for (int i = 0; i < radius; i ++) {
				if ((ti + i * width) > (in.length - 1)) {
					break;
				}
				val += in[ti + i * width];
			}
			
			for (int i = 0; i <= radius; i ++) {
				if (ri > in.length - 1) {
					break;
				}
					
				val += in[ri] - firstPixel;
				out[ti] = (int) PowerMath.round(val * iarr);
				ri += width;
				ti += width;
			}
			
			for (int i = radius + 1; i < (height - radius); i ++) {
				if (ri > in.length - 1 || li > in.length - 1) {
					break;
				}
					
				val += in[ri] - in[li];
				out[ti] = (int) PowerMath.round(val * iarr);
				li += width;
				ri += width;
				ti += width;
			}
			
			for (int i = height - radius; i < height; i ++) {
				if (li > in.length - 1) {
					break;
				}
					
				val += lastPixel - in[li];
				out[ti] = (int) PowerMath.round(val * iarr);
				li += width;
				ti += width;
			}
		}
	}
	
	public DocumentConverter blur(int radius) {
		int[] outAlpha = new int[width * height];
		int[] outRed = new int[width * height];
		int[] outGreen = new int[width * height];
		int[] outBlue = new int[width * height];
		int[] argb = new int[width * height];

		blurPass(alpha, outAlpha, radius);
		blurPass(red, outRed, radius);
		blurPass(green, outGreen, radius);
		blurPass(blue, outBlue, radius);

		for (int i = 0; i < outAlpha.length; i ++) {
			// Clamping to 0..255 before packing keeps a channel from spilling into its neighbour's
			// bits.
			outAlpha[i] = outAlpha[i] > 255 ? 255 : outAlpha[i];
			outRed[i] = outRed[i] > 255 ? 255 : outRed[i];
			outGreen[i] = outGreen[i] > 255 ? 255 : outGreen[i];
			outBlue[i] = outBlue[i] > 255 ? 255 : outBlue[i];
			outAlpha[i] = outAlpha[i] < 0 ? 0 : outAlpha[i];
			outRed[i] = outRed[i] < 0 ? 0 : outRed[i];
			outGreen[i] = outGreen[i] < 0 ? 0 : outGreen[i];
			outBlue[i] = outBlue[i] < 0 ? 0 : outBlue[i];
			argb[i] = outAlpha[i] << 24 | outRed[i] << 16 | outGreen[i] << 8 | outBlue[i];
		}
		
		// Results go into a new image of the same size, and the source image is not written.
		DocumentConverter dst = new DocumentConverter(width, height);
		for (int x = 0; x < width; x++) {
			for (int y = 0; y < height; y++) {
				int pixel = argb[width * y + x];
				int a = (int) ((0xff000000L & pixel) >> 24);
				int r = (0x00ff0000 & pixel) >> 16;
				int g = (0x0000ff00 & pixel) >> 8;
				int b = 0x000000ff & pixel;
				Color2 c = Color2.argb(a, r, g, b);
				dst.setPixel(x, y, c);
			}
		}
		
		return dst;
	}

}
