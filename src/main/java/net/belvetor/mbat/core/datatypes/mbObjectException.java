package net.belvetor.mbat.core.datatypes;

/**
 * Thrown when an mbObject cannot be handled, e.g. a layer or a registration method given an
 * object type it does not support.
 */
public class mbObjectException extends Exception
{
    /**
     * Exception is Serializable. A fixed id keeps the serialized form readable across builds.
     */
    private static final long serialVersionUID = 1L;

    public mbObjectException(String sMessage)
    {
        super(sMessage);
    }
}
