/*
 * Empty component extending maps.BaseComponent that adds no state or behavior.
 */
package availability;

public final class WarningAvailability extends maps.BaseComponent
{
    public WarningAvailability()
    {
        super();
    }
}
