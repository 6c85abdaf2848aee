/*
 * Empty component extending maps.BaseComponent that adds no state or behavior.
 */
package availability;

public final class StockAvailability extends maps.BaseComponent
{
    public StockAvailability()
    {
        super();
    }
}
