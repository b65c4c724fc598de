/*
 * Holds ORIENTATION_PLANE, naming the transverse, coronal and sagittal planes plus UNDEFINED.
 */
package net.belvetor.mbat.plugins.registration;

public class Constants {

    public static enum ORIENTATION_PLANE {
        TRANSVERSE, CORONAL, SAGITTAL, UNDEFINED
    }

}
