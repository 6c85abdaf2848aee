/*
 * Callback interface that receives one map object as its result.
 */
package maps;

public interface ResultCallback {
    void onResult(mapobjects.MapObject resultInfo);
}
