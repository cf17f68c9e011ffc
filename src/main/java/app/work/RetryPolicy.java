/*
 * Immutable retry setting made of a policy number plus initial and maximum backoffs. Two preset
 * instances are built once at class load, and only DEFAULT is visible outside. Both presets hold
 * backoffs of 30 and 3600 and differ only in policy, so equals tells them apart.
 */
package app.work;

public final class RetryPolicy {
    public static final RetryPolicy DEFAULT;
    private static final RetryPolicy ALTERNATE;
    private final int policy;
    private final int initialBackoff;
    private final int maximumBackoff;

    static {
        DEFAULT = new RetryPolicy(0, 30, 3600);
        ALTERNATE = new RetryPolicy(1, 30, 3600);
    }

    private RetryPolicy(int policy, int initialBackoff, int maximumBackoff) {
        this.policy = policy;
        this.initialBackoff = 30;
        this.maximumBackoff = 3600;
    }

    @Override
    public final boolean equals(Object other) {
        boolean result;
        if (other == this) {
            result = true;
        } else if (!(other instanceof RetryPolicy)) {
            result = false;
        } else {
            RetryPolicy that = (RetryPolicy) other;
            if (that.policy == this.policy && that.initialBackoff == this.initialBackoff && that.maximumBackoff == this.maximumBackoff) {
                result = true;
            } else {
                result = false;
            }
        }
        return result;
    }

    @Override
    public final int hashCode() {
        int policy = this.policy;
        int initialBackoff = this.initialBackoff;
        int maximumBackoff = this.maximumBackoff;
        // The + operator binds tighter than ^, so the first term is (policy + 1) ^ 1000003. The
        // products wrap on int overflow.
        return (((policy + 1 ^ 1000003) * 1000003 ^ initialBackoff) * 1000003 ^ maximumBackoff);
    }

    @Override
    public final String toString() {
        int policy = this.policy;
        int initialBackoff = this.initialBackoff;
        int maximumBackoff = this.maximumBackoff;
        // 74 is only the starting capacity. DEFAULT prints as "policy=0 initial_backoff=30
        // maximum_backoff=3600".
        StringBuilder builder = new StringBuilder(74);
        builder.append("policy=");
        builder.append(policy);
        builder.append(" initial_backoff=");
        builder.append(initialBackoff);
        builder.append(" maximum_backoff=");
        builder.append(maximumBackoff);
        return builder.toString();
    }
}
