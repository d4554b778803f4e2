/*
 * A tile's x and y, Serializable so MapsCodec can send it; equal by both.
 */
package maps;

import java.io.Serializable;

public record TileCoordinate(int x, int y) implements Serializable {
}
