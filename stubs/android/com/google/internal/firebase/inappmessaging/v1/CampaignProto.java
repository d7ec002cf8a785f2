package com.google.internal.firebase.inappmessaging.v1;

import com.google.firebase.inappmessaging.MessagesProto;

/**
 * Stand-in for Firebase In-App Messaging's CampaignProto (firebase-inappmessaging), which is not on
 * this class path: a campaign's ThickContent and its message content.
 */
public final class CampaignProto {

    public static final class ThickContent {

        public final MessagesProto.Content content = new MessagesProto.Content();

        public MessagesProto.Content getContent() {
            return content;
        }
    }
}
