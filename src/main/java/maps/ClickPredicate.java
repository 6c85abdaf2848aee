/*
 * Single-method interface that tests a map object and returns true or false.
 */
package maps;

public interface ClickPredicate {
    boolean test(mapobjects.MapObject overlay);
}
