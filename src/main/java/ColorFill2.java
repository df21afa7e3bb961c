/**
 * Source of the colour a ColorFill paints with.
 */
public interface ColorFill2 {
    int getColor();
}
