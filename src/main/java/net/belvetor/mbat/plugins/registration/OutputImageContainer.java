package net.belvetor.mbat.plugins.registration;

import java.awt.Graphics;
import java.awt.image.BufferedImage;

/**
 * Package-private constructors let only this package create instances.
 */
public class OutputImageContainer extends ComponentImage {

	OutputImageContainer() {
	}

	OutputImageContainer(int interpolationQuality) {
		super(interpolationQuality);
	}

	/**
	 * Draw overlay image. Only the scaled image is copied; the other
	 * arguments are not used.
	 * 
	 * @param width
	 *            width of the output image
	 * @param height
	 *            height of the output image
	 * @param lp
	 *            landmark points of the original image
	 * @param drawLandmarks
	 *            not used
	 * @return Overlay image.
	 */
	public BufferedImage overlayImages(int width, int height, LandmarkPoints lp, boolean drawLandmarks) {

		// The output takes its size and type from the scaled image, not from width and height;
		// scaledImage must already be set or this throws.
		BufferedImage bufImg = new BufferedImage(scaledImage.getWidth(), scaledImage.getHeight(), scaledImage.getType());

		Graphics g = bufImg.createGraphics();
		g.drawImage(scaledImage, 0, 0, null);
		// Releases the graphics context; the returned copy is independent of scaledImage's pixel
		// buffer.
		g.dispose();

		return bufImg;
	}

}
