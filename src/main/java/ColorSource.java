/**
 * Source of the colour a ColorFill paints with.
 */
public interface ColorSource {
    int getColor();
}
