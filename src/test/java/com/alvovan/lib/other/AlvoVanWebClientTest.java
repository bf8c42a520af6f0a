package com.alvovan.lib.other;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.support.v4.app.FragmentActivity;
import android.webkit.WebView;

import com.alvovan.lib.enums.DeepLinkType;
import com.alvovan.lib.managers.DeepLinksManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import it.alvovan.market.activities.NewMainActivity;

@RunWith(RobolectricTestRunner.class)
public class AlvoVanWebClientTest {

    /**
     * Built through Robolectric so that ShadowActivity can report the intents the activity starts.
     */
    private final FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
    private final WebView webView = new WebView(activity);
    private final AlvoVanWebClient client = new AlvoVanWebClient(activity, webView);
    private final ShadowActivity shadowActivity = shadowOf(activity);

    @Test
    public void mailtoLinkOpensAnEmail() {
        // True means the client took over the URL. The mailto address becomes the EXTRA_EMAIL
        // array, and the subject is always "Support".
        assertTrue(client.shouldOverrideUrlLoading(webView, "mailto:help@example.com?body=Hi"));

        Intent email = shadowActivity.getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, email.getAction());
        assertArrayEquals(new String[] {"help@example.com"}, email.getStringArrayExtra(Intent.EXTRA_EMAIL));
        assertEquals("Support", email.getStringExtra(Intent.EXTRA_SUBJECT));
    }

    @Test
    public void deepLinkStartsTheActivityItsTypeNames() {
        assertTrue(client.shouldOverrideUrlLoading(webView, "alvovan://profile?id=5"));

        Intent started = shadowActivity.getNextStartedActivity();
        assertEquals(NewMainActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("alvovan://profile?id=5", started.getDataString());
        // The origin travels as the enum's name in the LINK_ORIGIN extra.
        assertEquals(DeepLinkType.INTERNAL.name(), started.getStringExtra(DeepLinksManager.LINK_ORIGIN));
    }

    @Test
    public void plainLinksAndLinksWithoutAnActivityLoadInTheWebView() {
        assertFalse(client.shouldOverrideUrlLoading(webView, "http://www.app.example/games/"));
        // These alvovan links name no activity, so they fall back to the WebView like the plain
        // http link.
        assertFalse(client.shouldOverrideUrlLoading(webView, "alvovan://invite"));
        assertFalse(client.shouldOverrideUrlLoading(webView, "alvovan://creation_pack"));

        // Null shows that none of the three links started anything.
        assertNull(shadowActivity.getNextStartedActivity());
    }

    @Test
    public void errorShowsANoticePageAndRetriesOnlyOnline() {
        // -2 is WebViewClient.ERROR_HOST_LOOKUP.
        client.onReceivedError(webView, -2, "host lookup", "http://www.app.example/");

        assertTrue(shadowOf(webView).getLastLoadData().data.contains("Could not connect to the server."));
        assertEquals("Connection problem", ShadowToast.getTextOfLatestToast());
        // Robolectric reports an active network by default, so the first error leads to exactly
        // one reload.
        assertEquals(1, shadowOf(webView).getReloadInvocations());

        // Offline, the notice stays: a reload would fail again.
        shadowOf(activity.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        client.onReceivedError(webView, -2, "host lookup", "http://www.app.example/");
        // The count stays at 1, so the offline error added no reload.
        assertEquals(1, shadowOf(webView).getReloadInvocations());
    }
}
