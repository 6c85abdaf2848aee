/*
 * Empty component extending maps.BaseComponent that adds no state or behavior.
 */
package availability;

public final class SeasonAvailability extends maps.BaseComponent
{
    public SeasonAvailability()
    {
        super();
    }
}
