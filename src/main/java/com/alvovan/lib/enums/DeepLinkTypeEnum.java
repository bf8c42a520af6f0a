/*
 * Pairs each deep-link type string with the fully qualified name of the screen that handles it,
 * and turns an incoming action string back into a constant.
 */
package com.alvovan.lib.enums;

public enum DeepLinkTypeEnum {

    NON_DEEPLINK("", ""),
    PROFILE("profile", "it.alvovan.market.activities.NewMainActivity"),
    CREATION_PACK("creation_pack", "it.alvovan.market.ArtistActivity"),
    EDIT_IMAGE("edit_image", "it.alvovan.market.ArtistActivity"),
    LOGIN("login", "it.alvovan.market.activities.NewMainActivity"),
    LOGOUT("logout", "it.alvovan.market.activities.NewMainActivity"),
    PLAY("play", "it.alvovan.market.activities.NewMainActivity"),
    NEWS("news", "it.alvovan.market.activities.NewMainActivity"),
    APPSTORE_POPUP("appstore_popup", "it.alvovan.market.activities.NewMainActivity"),
    ALBUM("album", "it.alvovan.market.activities.NewMainActivity"),
    INVITE("invite", "it.alvovan.market.activities.NewMainActivity"),
    REFRESH_PROFILE("refresh_profile", "it.alvovan.market.activities.NewMainActivity"),
    MARKET_SEARCH("market_search", "it.alvovan.market.ArtistActivity"),
    IN_APP_PURCHASE("buy_product", "it.alvovan.market.ArtistActivity"),
    WEB_SEARCH("web_search", "it.alvovan.market.ArtistActivity");

    private final String mDeepLinkType;
    /**
     * Held as a plain class-name string, not a Class, so nothing here checks that the class
     * exists.
     */
    private final String mDestinationClass;

    private DeepLinkTypeEnum(String deepLinkType, String destinationClass) {
        mDeepLinkType = deepLinkType;
        mDestinationClass = destinationClass;
    }

    /**
     * The value matched by fromString, which can differ from the constant name, as with
     * buy_product for IN_APP_PURCHASE.
     */
    public String getValue() {
        return mDeepLinkType;
    }

    public String getDestinationClass() {
        return mDestinationClass;
    }

    public static DeepLinkTypeEnum fromString(String action) {

        // Case-sensitive match against twelve of the constants, in this order; anything else,
        // including invite and refresh_profile, yields NON_DEEPLINK. For example "buy_product"
        // gives IN_APP_PURCHASE, while "Play" gives NON_DEEPLINK. A null action throws
        // NullPointerException because equals is called on it.
        return action.equals(PROFILE.getValue()) ? PROFILE
                : action.equals(ALBUM.getValue()) ? ALBUM
                : action.equals(CREATION_PACK.getValue()) ? CREATION_PACK
                : action.equals(NEWS.getValue()) ? NEWS
                : action.equals(MARKET_SEARCH.getValue()) ? MARKET_SEARCH
                : action.equals(EDIT_IMAGE.getValue()) ? EDIT_IMAGE
                : action.equals(WEB_SEARCH.getValue()) ? WEB_SEARCH
                : action.equals(APPSTORE_POPUP.getValue()) ? APPSTORE_POPUP
                : action.equals(LOGIN.getValue()) ? LOGIN
                : action.equals(LOGOUT.getValue()) ? LOGOUT
                : action.equals(PLAY.getValue()) ? PLAY
                : action.equals(IN_APP_PURCHASE.getValue()) ? IN_APP_PURCHASE
                : NON_DEEPLINK;
    }
}
