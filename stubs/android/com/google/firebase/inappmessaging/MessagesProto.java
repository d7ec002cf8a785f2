package com.google.firebase.inappmessaging;

/**
 * Stand-in for Firebase In-App Messaging's MessagesProto (firebase-inappmessaging), which is not on
 * this class path: a message's Content and which kind of message it details.
 */
public final class MessagesProto {

    public static final class Content {

        public enum MessageDetailsCase {
            BANNER,
            MODAL,
            IMAGE_ONLY,
            CARD,
            MESSAGEDETAILS_NOT_SET
        }

        /**
         * Public and settable here, unlike the builder-made protobuf message.
         */
        public MessageDetailsCase messageDetailsCase = MessageDetailsCase.MESSAGEDETAILS_NOT_SET;

        public MessageDetailsCase getMessageDetailsCase() {
            return messageDetailsCase;
        }
    }
}
