package net.belvetor.mbat.plugins.search.ccdb;

/**
 * Fault the CCDB 2D image service declares for both of its operations.
 */
public class Exception_v1_2 extends org.apache.axis.AxisFault {
    /**
     * Being an AxisFault, this is also a RemoteException to callers.
     */
    public Exception_v1_2() {
    }

    public Exception_v1_2(String message) {
        super(message);
    }
}
