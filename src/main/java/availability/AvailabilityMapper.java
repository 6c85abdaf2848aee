/*
 * Converts an AvailabilityInfo response into an AvailabilityModel by copying the message unchanged
 * and mapping the response type onto AvailabilityKind.
 */
package availability;

import digital.riag.appsolution.models.response.AvailabilityInfo;

import kotlin.NoWhenBranchMatchedException;

import model.AvailabilityKind;
import model.AvailabilityModel;

public final class AvailabilityMapper extends maps.BaseComponent {
    public static AvailabilityModel toAvailabilityModel(AvailabilityInfo src) {
        AvailabilityKind type;
        String message = src.getMessage();
        // Only LEAD_TIME and UNAVAILABLE are mapped. Any other constant throws
        // NoWhenBranchMatchedException, and a null type throws NullPointerException in the switch.
        switch (src.getType()) {
            case LEAD_TIME:
                type = AvailabilityKind.LEAD_TIME;
                break;
            case UNAVAILABLE:
                type = AvailabilityKind.UNAVAILABLE;
                break;
            default:
                throw new NoWhenBranchMatchedException();
        }
        return new AvailabilityModel(message, type);
    }
}
