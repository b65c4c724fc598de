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
	/**
	 * Created lazily by getInstance under the class lock, so every caller shares one registry and
	 * one provider list.
	 */
	private static ShapeIORegistry _instance;

	private final Class[] _categories;
	private List _providers = new ArrayList();

	/**
	 * @param categories the provider classes whose META-INF/services files are read
	 */
	protected ShapeIORegistry(Class[] categories) {
		_categories = categories;
		// Runs from the constructor; this works because the _providers field initializer has
		// already run, so the list exists before the first registration.
		_register(getClass().getClassLoader());
	}

	/**
	 * @return the registry, holding the providers that come with the library.
	 */
	public static synchronized ShapeIORegistry getInstance() {
		if (_instance == null)
			_instance = new ShapeIORegistry(new Class[] { ShapeReaderSpi.class, ShapeWriterSpi.class });
		return _instance;
	}

	/**
	 * @return the providers of the category (ShapeReaderSpi or ShapeWriterSpi), in the order they
	 * were registered.
	 */
	public synchronized Iterator getServiceProviders(Class category, boolean useOrdering) {
		// A fresh list is built on each call, so the returned iterator never sees later
		// registrations and cannot be broken by them.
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
		// A thread may have no context class loader, and ServiceLoader is then given the
		// registry's own loader.
		_register((loader == null) ? getClass().getClassLoader() : loader);
	}

	private void _register(ClassLoader loader) {
		for (int c = 0; c < _categories.length; c++) {
			// ServiceLoader creates each provider only when next() is called; a bad services entry
			// throws ServiceConfigurationError, which leaves this loop with earlier providers
			// already added.
			for (Iterator i = ServiceLoader.load(_categories[c], loader).iterator(); i.hasNext();) {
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
