package edu.ucla.loni.contourio.spi;

import edu.ucla.loni.ccb.shapeio.spi.ShapeIORegistry;

/**
 * The registry of the contour reader and writer providers, found like the shape providers from
 * the META-INF/services files named after ContourReaderSpi and ContourWriterSpi.
 */
public class CIORegistry extends ShapeIORegistry {
	private static CIORegistry _instance;

	private CIORegistry() {
		super(new Class[] { ContourReaderSpi.class, ContourWriterSpi.class });
	}

	/**
	 * Synchronized so that concurrent first calls create only one registry instance.
	 */
	public static synchronized CIORegistry getInstance() {
		if (_instance == null)
			_instance = new CIORegistry();
		return _instance;
	}
}
