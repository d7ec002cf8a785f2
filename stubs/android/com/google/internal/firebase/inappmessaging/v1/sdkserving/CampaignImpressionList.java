package com.google.internal.firebase.inappmessaging.v1.sdkserving;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for Firebase In-App Messaging's CampaignImpressionList (firebase-inappmessaging), which
 * is not on this class path: the campaigns already seen.
 */
public final class CampaignImpressionList {

    public final List<CampaignImpression> alreadySeenCampaigns = new ArrayList<>();

    /**
     * Mutable here, unlike the protobuf's read-only list.
     */
    public List<CampaignImpression> getAlreadySeenCampaignsList() {
        return alreadySeenCampaigns;
    }
}
