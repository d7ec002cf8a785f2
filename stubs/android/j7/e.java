package j7;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for Firebase In-App Messaging's FetchEligibleCampaignsResponse message (shrunk to j7.e),
 * which is not on this class path: D() gives the fetched messages.
 */
public final class e {

    public final List<Object> messages = new ArrayList<>();

    public List<Object> D() {
        return messages;
    }
}
