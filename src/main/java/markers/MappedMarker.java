package markers;

/**
 * Marks a type that stands for a Java collection type.
 */
public interface MappedMarker {
}
