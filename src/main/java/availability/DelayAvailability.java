/*
 * Empty component extending maps.BaseComponent that adds no state or behavior.
 */
package availability;

public final class DelayAvailability extends maps.BaseComponent
{
    public DelayAvailability()
    {
        super();
    }
}
