package j7;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for Firebase In-App Messaging's CampaignImpressionList message (shrunk to j7.b), which
 * is not on this class path: B() gives the campaigns already seen.
 */
public final class b_2 {

    public final List<a> alreadySeen = new ArrayList<>();

    public List<a> B() {
        return alreadySeen;
    }
}
