package co.syterex.sleezy.Checks;

public class GlobalCheck {
    /**
     * Zero is the default for any subclass that doesn't override this.
     */
    public double getThreatLevel() {
        // Override to use threat level
        return 0;
    }
}
