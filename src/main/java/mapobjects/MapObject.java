package mapobjects;

/**
 * An object shown on a map, as the map's click filter and result callback receive it.
 */
public interface MapObject {
}
