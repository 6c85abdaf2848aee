/*
 * Declares twenty-five color role constants, grouped as primary, club, accent, background,
 * surface, outline and status roles. The enum holds no color values, fields or methods, so any
 * link from a role to an actual color has to be made outside this type.
 */
package digital.riag.appsolution.models.ecom.response

/**
 * Enum defining identifiers for semantic color roles.
 */
enum class ColorType {
    PRIMARY,
    ON_PRIMARY,
    PRIMARY_VARIANT,
    SECONDARY,
    ON_SECONDARY,
    TERTIARY,
    CLUB_PRIMARY,
    ON_CLUB_PRIMARY,
    CLUB_VARIANT,
    CLUB_PRICE,
    ACCENT,
    ON_ACCENT,
    DISCOUNT,
    BACKGROUND,
    ON_BACKGROUND,
    SURFACE,
    ON_SURFACE,
    ON_SURFACE_MUTED,
    ON_SURFACE_SUBTLE,
    OUTLINE,
    OUTLINE_VARIANT,
    SUCCESS,
    ON_SUCCESS,
    ERROR,
    ON_ERROR
}
