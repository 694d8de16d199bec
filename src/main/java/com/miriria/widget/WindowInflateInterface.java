/*
 * Lets a floating window's content view fill itself from the window's data.
 */
package com.miriria.widget;

/**
 * A view shown in the floating window: it fills itself from the data the window was created with.
 */
public interface WindowInflateInterface {
    void initial(Object params);
}
