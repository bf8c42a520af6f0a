/*
 * Checks that DeepLinkTypeEnum.fromString matches only a link's exact, case-sensitive string, not
 * the constant's name, and gives NON_DEEPLINK for anything else, invite and refresh_profile
 * included.
 */
package com.alvovan.lib.enums;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class DeepLinkTypeEnumTest {

    @Test
    public void linksAreLookedUpByTheirExactString() {
        assertEquals(DeepLinkTypeEnum.IN_APP_PURCHASE, DeepLinkTypeEnum.fromString("buy_product"));
        assertEquals(DeepLinkTypeEnum.PROFILE, DeepLinkTypeEnum.fromString("profile"));
        // The constant's own name is not a link string, so it maps to NON_DEEPLINK.
        assertEquals(DeepLinkTypeEnum.NON_DEEPLINK, DeepLinkTypeEnum.fromString("IN_APP_PURCHASE"));
        assertEquals(DeepLinkTypeEnum.NON_DEEPLINK, DeepLinkTypeEnum.fromString("Buy_Product"));
    }

    @Test
    public void inviteAndRefreshProfileAreNotChained() {
        assertEquals(DeepLinkTypeEnum.NON_DEEPLINK, DeepLinkTypeEnum.fromString("invite"));
        assertEquals(DeepLinkTypeEnum.NON_DEEPLINK, DeepLinkTypeEnum.fromString("refresh_profile"));
    }
}
