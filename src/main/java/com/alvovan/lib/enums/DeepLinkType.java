package com.alvovan.lib.enums;

/**
 * Where a deep link comes from. The activity a link starts gets it under
 * DeepLinksManager.LINK_ORIGIN.
 */
public enum DeepLinkType {
    /**
     * A link clicked inside one of the app's own WebViews.
     */
    INTERNAL,
    /**
     * A link that opened the app from outside it.
     */
    EXTERNAL
}
