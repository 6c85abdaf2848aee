/*
 * Empty component extending maps.BaseComponent that adds no state or behavior.
 */
package availability;

public final class RegionAvailability extends maps.BaseComponent
{
    public RegionAvailability()
    {
        super();
    }
}
