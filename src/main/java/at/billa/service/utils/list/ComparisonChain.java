/*
 * Implements a short-circuiting comparison chain with three shared states. ACTIVE means every
 * comparison so far was equal, while LESS and GREATER mean one differed. Each compare returns the
 * next state, and result() reads the decision, which is 0 when all comparisons were equal.
 */
package at.billa.service.utils.list;

/**
 * Chains comparisons: the first one that is not equal decides, later ones are skipped.
 */
public abstract class ComparisonChain {

    private ComparisonChain() {
    }

    public static ComparisonChain start() {
        // Every chain starts from the same ACTIVE object. The states hold no per-chain data, which
        // is what makes sharing them possible.
        return ACTIVE;
    }

    public abstract ComparisonChain compare(long left, long right);

    public abstract <T extends Comparable<? super T>> ComparisonChain compare(T left, T right);

    public abstract int result();

    /**
     * ACTIVE is declared before LESS and GREATER but only refers to them when compare runs, after
     * class initialisation has set all three.
     */
    private static final ComparisonChain ACTIVE = new ComparisonChain() {
        @Override
        public ComparisonChain compare(long left, long right) {
            return classify(Long.compare(left, right));
        }

        @Override
        public <T extends Comparable<? super T>> ComparisonChain compare(T left, T right) {
            // compareTo is called on left, so a null left argument throws a NullPointerException.
            return classify(left.compareTo(right));
        }

        @Override
        public int result() {
            return 0;
        }

        private ComparisonChain classify(int result) {
            // Only the sign matters: a compareTo result of 7 becomes GREATER, and -3 becomes LESS.
            return result < 0 ? LESS : result > 0 ? GREATER : ACTIVE;
        }
    };

    /**
     * For example, start().compare(2, 5).compare(9, 1) reaches LESS at the first step and stays
     * there, so result() is -1.
     */
    private static final ComparisonChain LESS = new Decided(-1);

    private static final ComparisonChain GREATER = new Decided(1);

    private static final class Decided extends ComparisonChain {
        private final int result;

        Decided(int result) {
            this.result = result;
        }

        /**
         * Once the chain is decided, further comparisons return the same state without comparing
         * anything.
         */
        @Override
        public ComparisonChain compare(long left, long right) {
            return this;
        }

        @Override
        public <T extends Comparable<? super T>> ComparisonChain compare(T left, T right) {
            return this;
        }

        @Override
        public int result() {
            return result;
        }
    }
}
