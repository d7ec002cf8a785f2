package j7;

/**
 * Stand-in for Firebase In-App Messaging's CampaignImpression message (shrunk to j7.a), which is
 * not on this class path: C() gives the campaign id.
 */
public final class a {

    public String campaignId = "";

    public String C() {
        return campaignId;
    }
}
