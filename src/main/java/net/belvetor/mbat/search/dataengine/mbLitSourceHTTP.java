package net.belvetor.mbat.search.dataengine;

/**
 * A literature source whose result page is addressed by an HTTP query.
 */
public abstract class mbLitSourceHTTP extends mbLitSourceBase {
}
