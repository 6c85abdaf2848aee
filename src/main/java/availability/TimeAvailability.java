/*
 * Empty component extending maps.BaseComponent that adds no state or behavior.
 */
package availability;

public final class TimeAvailability extends maps.BaseComponent
{
    public TimeAvailability()
    {
        super();
    }
}
