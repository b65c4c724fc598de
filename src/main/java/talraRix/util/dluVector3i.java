/*
 * Holds an integer 3D point or offset, and adds, subtracts and scales such values component by
 * component, returning a new vector each time without changing the inputs.
 */
package talraRix.util;

public class dluVector3i {
    public int x, y, z;

    public dluVector3i() {}

    public dluVector3i(int x, int y, int z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    /**
     * Each cast truncates toward zero, so 2.7 becomes 2 and -2.7 becomes -2.
     */
    public dluVector3i(dluVector3f vec3f) {
        this.x = (int)vec3f.x; this.y = (int)vec3f.y; this.z = (int)vec3f.z;
    }
    
    public static dluVector3i add(dluVector3i a, dluVector3i b) {
        return new dluVector3i(a.x + b.x, a.y + b.y, a.z + b.z);
    }

    public static dluVector3i subtract(dluVector3i a, dluVector3i b) {
        return new dluVector3i(a.x - b.x, a.y - b.y, a.z - b.z);
    }

    /**
     * Each product is taken in float and then truncated, so x=3 with f=0.5 gives 1.5 and then 1.
     */
    public static dluVector3i multiply(dluVector3i a, float f) {
        return new dluVector3i((int)(a.x * f), (int)(a.y * f), (int)(a.z * f));
    }
}
