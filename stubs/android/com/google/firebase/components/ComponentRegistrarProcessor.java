package com.google.firebase.components;

import java.util.List;

/**
 * Stand-in for Firebase's ComponentRegistrarProcessor (firebase-components), which is not on this
 * class path: the components a registrar contributes.
 */
public interface ComponentRegistrarProcessor {
    List processRegistrar(ComponentRegistrar registrar);
}
