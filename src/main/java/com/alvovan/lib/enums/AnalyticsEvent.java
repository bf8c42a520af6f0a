/*
 * Lists the analytics events the library reports, each carrying the string that is actually sent.
 * AnalyticsManager reads that string through getName and uses it for Google Analytics screen names
 * and event labels, and with a prefix for Flurry event names.
 */
package com.alvovan.lib.enums;

public enum AnalyticsEvent {

    /***********Screen Events **********/
    MAIN_ACTIVITY("main_activity"),
    PLAY_ACTIVITY("play_activity"),
    ARTIST_ACTIVITY("artist_activity"),
    GAME_CREATOR_ACTIVITY("game_creator_activity"),

    /***********Dialogs **********/
    RATE_US_DIALOG("rate_us_dialog"),
    RATE_US_DIALOG_ON_PLAY("rate_us_dialog_on_play"),
    SHARE_TINY_TAP_APP_DIALOG("share_tiny_tap_app_dialog"),
    SHARE_GAME_DIALOG("share_game_dialog"),

    /***********Ad Free Dialog **********/
    AD_FREE_PRESS_X("ad_free_press_x"),
    AD_FREE_PURCHASE("ad_free_purchase"),
    AD_FREE_GET_ALVOVAN("ad_free_get_alvovan"),

    /**********Menu Events **********/
    ARTIST_STICKERS_PRESSED("artist_stickers_pressed"),
    ARTIST_CAMERA_PRESSED("artist_camera_pressed"),
    ARTIST_TEXT_PRESSED("artist_text_pressed"),
    ARTIST_GALLERY_PRESSED("artist_gallery_pressed"),
    ARTIST_WEB_SEARCH_PRESSED("artist_web_search_pressed"),
    ARTIST_GUIDE_PRESSED("artist_guide_pressed"),
    ARTIST_SHARE_IMAGE_PRESSED("artist_share_image_pressed"),
    ARTIST_DONE_PRESSED("artist_done_pressed"),
    SHARE_GAME_BY_SMS_PRESSED("share_game_by_sms_pressed"),
    SHARE_GAME_BY_NATIVE_PRESSED("share_game_by_native_pressed"),
    INVITE_BY_SMS_SENT("invite_by_sms_sent"),

    /**********Other Events **********/
    START_PLAY_GAME("start_play_game"),
    OPEN_ARTIST("open_artist"),
    RATE_APP_PRESSED("rate_app_pressed"),

    /***********Start Screen **********/
    SA_DOWNLOAD_ALVOVAN_APP("StartScreen_DownloadAlvoVan"),
    SA_PLAY_STARTED("StartScreen_PlayStarted"),
    SA_MORE_GAMES("StartScreen_MoreGamesButton"),

    /***********Tiny Tap App **********/
    SHARE_ALVOVAN_BY_SMS_PRESSED("share_alvovan_by_sms_pressed"),
    SHARE_ALVOVAN_BY_NATIVE_PRESSED("share_alvovan_by_native_pressed");

    /**
     * Reported string, fixed per constant; changing it changes what analytics receives while the
     * constant name stays the same.
     */
    private final String mName;

    private AnalyticsEvent(String name) {
        mName = name;
    }

    /**
     * Returned unchanged; AnalyticsManager prepends the Flurry prefix itself.
     */
    public String getName() {
        return mName;
    }
}
