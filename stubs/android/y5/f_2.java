package y5;

import com.google.firebase.components.ComponentRegistrar;

import java.util.List;

/**
 * Stand-in for the Firebase components ComponentRegistrarProcessor (shrunk to y5.f), which is not
 * on this class path: the components a registrar contributes.
 */
public interface f_2 {
    List a(ComponentRegistrar registrar);
}
