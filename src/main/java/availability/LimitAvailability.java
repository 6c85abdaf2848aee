/*
 * Empty component extending maps.BaseComponent that adds no state or behavior.
 */
package availability;

public final class LimitAvailability extends maps.BaseComponent
{
    public LimitAvailability()
    {
        super();
    }
}
