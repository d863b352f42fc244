// Stand-in for MoPub's reward (an ad service, not rebuilt here): what a finished rewarded video earns.
package com.mopub.common;

public class MoPubReward {
    private final boolean successful;
    private final String label;
    private final int amount;

    public MoPubReward(boolean successful, String label, int amount) {
        this.successful = successful;
        this.label = label;
        this.amount = amount;
    }

    public boolean isSuccessful() {
        return successful;
    }

    public String getLabel() {
        return label;
    }

    public int getAmount() {
        return amount;
    }
}
