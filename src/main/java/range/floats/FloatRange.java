/*
 * Closed float range from 0 to a given end, with the equality, hashing and containment rules of a
 * closed interval.
 */
package range.floats;

import kotlin.ranges.ClosedFloatingPointRange;

public final class FloatRange implements ClosedFloatingPointRange {

	public final float start;
        public final float endInclusive;

        public FloatRange(float endInclusive) {
            this.start = 0F;
            this.endInclusive = endInclusive;
        }
        /**
         * Any two empty ranges compare equal, e.g. FloatRange(-1) and FloatRange(-5); non-empty
         * ones must match both bounds by float ==.
         */
        public final boolean equals(Object other) {
            if (other instanceof FloatRange) {
                if (!this.isEmpty() || !((FloatRange)other).isEmpty()) {
					FloatRange range = (FloatRange)other;
					if (this.start != range.start || this.endInclusive != range.endInclusive) {
						return false;
					}
                }
				return true;
            }
            return false;
        }
        public final int hashCode() {
            // Empty ranges share hash -1, which keeps hashing consistent with equals treating them
            // all alike.
            if (this.isEmpty()) {
                return -1;
            }
            return this.getStart().hashCode() * 31 + this.getEndInclusive().hashCode();
        }
        public final boolean isEmpty() {
            // Negated <= rather than > so that a NaN end, for which every comparison is false,
            // also makes the range empty.
            return !(this.getStart().floatValue() <= this.getEndInclusive().floatValue());
        }

        public final boolean lessThanOrEquals(Comparable a, Comparable b) {
            return ((Number) a).floatValue() <= ((Number) b).floatValue();
        }
        /**
         * The value must be a Number or the cast in lessThanOrEquals throws; FloatRange(2)
         * contains 0 and 2 but not 2.5.
         */
        @Override public final boolean contains(Comparable value) {
            return lessThanOrEquals(getStart(), value) && lessThanOrEquals(value, getEndInclusive());
        }
        @Override public final Float getStart() {
            return Float.valueOf(this.start);
        }
        @Override public final Float getEndInclusive() {
            return Float.valueOf(this.endInclusive);
        }
        public final String toString() {
            return this.start  + ".." + this.endInclusive;
        }
    }
