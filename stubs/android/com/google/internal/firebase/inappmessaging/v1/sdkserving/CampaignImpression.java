package com.google.internal.firebase.inappmessaging.v1.sdkserving;

/**
 * Stand-in for Firebase In-App Messaging's CampaignImpression (firebase-inappmessaging), which is
 * not on this class path: the campaign id of one impression.
 */
public final class CampaignImpression {

    public String campaignId = "";

    public String getCampaignId() {
        return campaignId;
    }
}
