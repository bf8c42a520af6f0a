package com.alvovan.lib.managers;

import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.FragmentActivity;

import com.alvovan.lib.enums.DeepLinkType;
import com.alvovan.lib.enums.DeepLinkTypeEnum;

/**
 * Opens deep links: "alvovan://<type>..." where the type is a DeepLinkTypeEnum value, e.g.
 * "alvovan://profile?id=5". The activity that the type names is started with the link as its data.
 */
public class DeepLinksManager {

    public static final String SCHEME = "alvovan";
    /**
     * Intent extra: the DeepLinkType name of where the link came from.
     */
    public static final String LINK_ORIGIN = "LINK_ORIGIN";

    private static DeepLinksManager msInstance;

    public static DeepLinksManager getInstance() {
        if (msInstance == null) {
            msInstance = new DeepLinksManager();
        }
        return msInstance;
    }

    /**
     * @return true when the link was a deep link whose activity was started; false for any other
     * link, a type without an activity, or an activity this app doesn't have
     */
    public boolean handleLink(FragmentActivity activity, String url, DeepLinkType origin) {
        Uri link = Uri.parse(url);
        if (!SCHEME.equals(link.getScheme()) || link.getHost() == null) {
            return false;
        }
        DeepLinkTypeEnum type = DeepLinkTypeEnum.fromString(link.getHost());
        if (type == DeepLinkTypeEnum.NON_DEEPLINK) {
            return false;
        }
        Class<?> destination;
        try {
            destination = Class.forName(type.getDestinationClass());
        } catch (ClassNotFoundException e) {
            return false;
        }
        Intent intent = new Intent(activity, destination);
        intent.setData(link);
        intent.putExtra(LINK_ORIGIN, origin.name());
        activity.startActivity(intent);
        return true;
    }
}
