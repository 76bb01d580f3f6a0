package app.font.cff;

import app.layout.ByteStream;
import app.layout.Point;
import app.layout.Rect3;
import app.layout.Size;

import java.io.ByteArrayOutputStream;

/**
 * An image placed at a location with a size. The type is read from the image data (see
 * ImageFactory.detectFormat): 2 and 3 are metafiles that a visitor may turn into drawing layers,
 * the others are raster images.
 */
public class PlacedShape extends Layer {
	private final Point location;
	private final Size size;
	private byte[] imageData;
	private ShapeColor color;

	public PlacedShape(Point location, Size size, byte[] imageData) {
		this.location = location;
		this.size = size;
		this.imageData = imageData;
	}

	/**
	 * An image whose data is the whole content of stream, whatever its position.
	 */
	public static PlacedShape fromStream(Point location, Size size, ByteStream stream) {
		ByteArrayOutputStream data = new ByteArrayOutputStream();
		long position = stream.getPosition();
		stream.setPosition(0L);
		byte[] chunk = new byte[8192];
		int count;
		while ((count = stream.read(chunk, 0, chunk.length)) > 0) {
			data.write(chunk, 0, count);
		}
		stream.setPosition(position);
		return new PlacedShape(location, size, data.toByteArray());
	}

	public int getType() {
		return ImageFactory.detectFormat(this.imageData);
	}

	public Point getLocation() {
		return this.location;
	}

	public Size getSize() {
		return this.size;
	}

	public Rect3 getBounds() {
		return new Rect3(this.location.getX(), this.location.getY(), this.size.getWidth(), this.size.getHeight());
	}

	public byte[] getImageData() {
		return this.imageData;
	}

	public void setImageData(byte[] imageData) {
		this.imageData = imageData;
	}

	public ShapeColor getColor() {
		return this.color;
	}

	public void setColor(ShapeColor color) {
		this.color = color;
	}

	@Override
	public void paint(TableCell visitor) {
		visitor.visitGlyph(this);
	}
}
