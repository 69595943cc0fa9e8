/*
 * The renderer's size function sz: turns a length in design units (dp) into pixels by one factor,
 * the display density for the dream.
 */
package unnamed;

public final class ScaleFunction {
    public final float factor;

    public ScaleFunction(float factor) {
        this.factor = factor;
    }

    public Float invoke(float designUnits) {
        return designUnits * factor;
    }
}
