/*
 * Marker interface that joins Java's Collection with Kotlin's KMappedMarker.
 */
package regex;

import java.util.Collection;

public interface MutableElementCollection extends Collection, kotlin.jvm.internal.markers.KMappedMarker {
}
