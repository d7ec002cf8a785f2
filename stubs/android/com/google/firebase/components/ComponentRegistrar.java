package com.google.firebase.components;

import java.util.List;

/**
 * Stand-in for Firebase's ComponentRegistrar, which is not on this class path: a library's list of
 * components.
 */
public interface ComponentRegistrar {
    List getComponents();
}
