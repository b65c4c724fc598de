package edu.ucla.loni.ccb.shapeio.spi;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.ServiceLoader;

/**
 * The registry of the shape reader and writer providers. The providers are found with
 * java.util.ServiceLoader from the META-INF/services files named after ShapeReaderSpi and
 * ShapeWriterSpi; javax.imageio.spi.ServiceRegistry takes no other categories than ImageIO's.
 */
public class ShapeIORegistry {
	private static final Class[] CATEGORIES = { ShapeReaderSpi.class, ShapeWriterSpi.class };
	private static ShapeIORegistry _instance;

	private List _providers = new ArrayList();

	private ShapeIORegistry() {
		_register(ShapeIORegistry.class.getClassLoader());
	}

	/**
	 * @return the registry, holding the providers that come with the library.
	 */
	public static synchronized ShapeIORegistry getInstance() {
		if (_instance == null)
			_instance = new ShapeIORegistry();
		return _instance;
	}

	/**
	 * @return the providers of the category (ShapeReaderSpi or ShapeWriterSpi), in the order they
	 * were registered.
	 */
	public synchronized Iterator getServiceProviders(Class category, boolean useOrdering) {
		List providers = new ArrayList();
		for (Iterator i = _providers.iterator(); i.hasNext();) {
			Object provider = i.next();
			if (category.isInstance(provider))
				providers.add(provider);
		}
		return providers.iterator();
	}

	/**
	 * Registers the providers listed on the class path of the current thread's context class
	 * loader that are not registered yet.
	 */
	public synchronized void registerApplicationClasspathSpis() {
		ClassLoader loader = Thread.currentThread().getContextClassLoader();
		_register((loader == null) ? ShapeIORegistry.class.getClassLoader() : loader);
	}

	private void _register(ClassLoader loader) {
		for (int c = 0; c < CATEGORIES.length; c++) {
			for (Iterator i = ServiceLoader.load(CATEGORIES[c], loader).iterator(); i.hasNext();) {
				Object provider = i.next();
				boolean registered = false;
				for (Iterator j = _providers.iterator(); j.hasNext();)
					registered |= j.next().getClass().equals(provider.getClass());
				if (!registered)
					_providers.add(provider);
			}
		}
	}
}
