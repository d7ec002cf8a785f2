package i7;

/**
 * Stand-in for Firebase In-App Messaging's ThickContent message (shrunk to i7.b), which is not on
 * this class path: A() gives its content and the content's E() its message-details case, an enum
 * kept as an int (ordinal plus one). Message and content are one object here.
 */
public final class b_2 {

    public int detailsCase;

    public b_2 A() {
        return this;
    }

    public int E() {
        return detailsCase;
    }
}
