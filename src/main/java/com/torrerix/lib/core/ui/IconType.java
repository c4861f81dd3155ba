package com.torrerix.lib.core.ui;

/**
 * Defines the types of icon that could be displayed by an alert etc.
 *
 */
public enum IconType {

    /**
     * We should show a warning type icon.
     */
    WARNING,

    /**
     * We should show an alert symbol like a red exclamation mark.
     */
    ALERT,

    /**
     * We should show an error icon.
     */
    ERROR
}
