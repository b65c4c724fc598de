package talraRix.util;

public class dluVector3f {
    public float x, y, z;

    public dluVector3f() {}

    public dluVector3f(float x, float y, float z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public dluVector3f(dluVector3i vec3i) {
        this.x = vec3i.x; this.y = vec3i.y; this.z = vec3i.z;
    }

    /**
     * Scales the vector in place to length 1. A zero vector is left as it is.
     */
    public void normalize() {
        // For (3, 4, 0) the length is 5, so the vector becomes (0.6, 0.8, 0).
        float length = (float)Math.sqrt(x * x + y * y + z * z);
        if (length == 0.0f)
            return;
        x /= length; y /= length; z /= length;
    }
}
