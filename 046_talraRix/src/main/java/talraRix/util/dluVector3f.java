package talraRix.util;

/**
 * A vector of three floats, the float twin of dluVector3i.
 */
public class dluVector3f {
    public float x, y, z;

    public dluVector3f() {}
}
