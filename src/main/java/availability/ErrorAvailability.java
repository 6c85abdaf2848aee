/*
 * Empty component extending maps.BaseComponent that adds no state or behavior.
 */
package availability;

public final class ErrorAvailability extends maps.BaseComponent
{
    public ErrorAvailability()
    {
        super();
    }
}
