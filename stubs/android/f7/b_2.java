package f7;

import java.util.Set;

/**
 * Stand-in for the Firebase platform-info DefaultUserAgentPublisher (shrunk to f7.b), which is not
 * on this class path: built from the registered library versions and the global registrar.
 */
public final class b_2 {

    public final Set libraryVersions;
    public final c_2 registrar;

    public b_2(Set libraryVersions, c_2 registrar) {
        this.libraryVersions = libraryVersions;
        this.registrar = registrar;
    }
}
