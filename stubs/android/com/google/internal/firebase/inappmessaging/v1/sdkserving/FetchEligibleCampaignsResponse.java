package com.google.internal.firebase.inappmessaging.v1.sdkserving;

import com.google.internal.firebase.inappmessaging.v1.CampaignProto;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for Firebase In-App Messaging's FetchEligibleCampaignsResponse
 * (firebase-inappmessaging), which is not on this class path: the fetched messages.
 */
public final class FetchEligibleCampaignsResponse {

    public final List<CampaignProto.ThickContent> messages = new ArrayList<>();

    /**
     * Mutable here; the protobuf returns a read-only list.
     */
    public List<CampaignProto.ThickContent> getMessagesList() {
        return messages;
    }
}
