/*
 * Empty component extending maps.BaseComponent that adds no state or behavior.
 */
package availability;

public final class ScheduleAvailability extends maps.BaseComponent
{
    public ScheduleAvailability()
    {
        super();
    }
}
