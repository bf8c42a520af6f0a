/*
 * Runs a WebView's page flow. Each page load shows a loading dialog that closes when the page
 * finishes or after seven seconds, whichever comes first. A finished page receives the installed
 * games' store ids through a JavaScript call. Mailto links open an email send intent. Any other
 * link first sets the activity's orientation by screen size and is then offered to the deep-link
 * manager. The context is cast to FragmentActivity for links and orientation, so it must be one.
 */
package com.alvovan.lib.other;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.net.MailTo;
import android.os.Build;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.alvovan.lib.R;
import com.alvovan.lib.enums.DeepLinkType;
import com.alvovan.lib.managers.DeepLinksManager;
import com.alvovan.lib.repository.Repository;
import com.alvovan.lib.server.ConnectionManager;
import com.alvovan.lib.utils.Utils;

/**
 * The Class AlvoVanWebClient.
 */
public class AlvoVanWebClient extends WebViewClient
{
    final Context mContext;
    final ProgressDialog mProgressDialog;
    private WebView mWebView;
    private Boolean mLargeDevice;
    // Made with the client, on the thread that runs the WebView callbacks.
    private final Handler mHandler = new Handler();

    public AlvoVanWebClient(final Context fragmentContext, final WebView webView)
    {
        mContext = fragmentContext;
        mWebView = webView;
        // Created once and reused for every page load.
        mProgressDialog = new ProgressDialog(mContext);
        mProgressDialog.setMessage(mContext.getResources().getText(R.string.loading_label));
    }

    @Override
    public void onPageFinished(final WebView view, final String url)
    {
        mProgressDialog.cancel();
        Log.d("MarketActivity", "onPageFinished");
        if (Repository.getInstance() != null)
        {
            final String installedGamesStoreIds = Repository.getInstance().getInstalledGamesStoreIds();
            if (mWebView != null)
            {
                // Runs only when both the repository singleton and the view exist; the ids reach
                // the page's setInstalledGamesIds function as one single-quoted string argument.
                mWebView.loadUrl("javascript:setInstalledGamesIds('" + installedGamesStoreIds + "')");
            }
        }
    }

    @Override
    public void onPageStarted(final WebView view, final String url, final Bitmap favicon)
    {
        try
        {
            mProgressDialog.show();
            // An earlier page's timer is dropped, so it can't close this page's dialog.
            mHandler.removeCallbacksAndMessages(null);
            mHandler.postDelayed(new Runnable()
            {
                @Override
                public void run()
                {
                    // Closes the dialog after 7000 ms even if the page is still loading.
                    mProgressDialog.cancel();
                }
            }, 7000);
        }
        catch (final Exception exception)
        {
            exception.toString();
        }
    }

    @Override
    public boolean shouldOverrideUrlLoading(final WebView view, final String url)
    {
        // False lets the WebView load the url itself; true means this client handled it.
        boolean result = false;

        if (url.startsWith("mailto:"))
        {
            final MailTo mt = MailTo.parse(url);
            final Intent i = newEmailIntent(mt);
            this.mContext.startActivity(i);
            // Reloads the current page after handing the message off to a mail app.
            view.reload();
            result = true;
        }
        else
        {
            final DeepLinksManager deepLinksManager = DeepLinksManager.getInstance();

            // Orientation is requested for every non-mail link, whether or not the deep-link
            // manager takes it.
            setupScreenOrientation();

            // Only links the manager reports as handled are kept from the WebView.
            if (deepLinksManager.handleLink((FragmentActivity) mContext, url, DeepLinkType.INTERNAL))
            {
                result = true;
            }
        }
        return result;
    }

    @Override
    public void onReceivedError(final WebView view, final int errorCode, final String description,
            final String failingUrl)
    {
        final String summary =
                "<html><body>Could not connect to the server.</body></html>";
        // This acts on mWebView, not the view argument. It shows a short notice and a toast, then
        // reloads when there is a connection; offline, the notice stays.
        mWebView.loadData(summary, "text/html", null);
        Toast.makeText(mContext, "Connection problem", Toast.LENGTH_SHORT).show();
        if (ConnectionManager.isConnectedToInternet(mContext))
        {
            mWebView.reload();
        }
    }

    protected void setupScreenOrientation()
    {
        // Large and extra-large screens get landscape and all others portrait; the choice is also
        // stored in mLargeDevice.
        if (Utils.isLargeScreen(this.mContext)
                || Utils.isExtraLargeScreen(this.mContext))
        {
            mLargeDevice = true;
            setupScreenOrientation(true);
        }
        else
        {
            mLargeDevice = false;
            setupScreenOrientation(false);
        }
    }

    @SuppressLint("InlinedApi")
    protected void setupScreenOrientation(final boolean landscape)
    {
        if (landscape)
        {
            // Sensor landscape, which allows both landscape directions, needs API 9; older
            // versions get fixed landscape.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD)
            {
                ((FragmentActivity) this.mContext)
                        .setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
            }
            else
            {
                ((FragmentActivity) this.mContext)
                        .setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            }
        }
        else
        {
            ((FragmentActivity) this.mContext)
                    .setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
    }

    private Intent newEmailIntent(final MailTo mailTo)
    {

        // Falls back to the support subject string when the link carries none, as with a link that
        // names only a recipient.
        final String subject = !TextUtils.isEmpty(mailTo.getSubject()) ?
                mailTo.getSubject() : mContext.getString(R.string.support_mail_subject);

        final Intent intent = new Intent(android.content.Intent.ACTION_SEND);
        intent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[]
        { mailTo.getTo() });
        intent.putExtra(android.content.Intent.EXTRA_TEXT, mailTo.getBody());
        intent.putExtra(android.content.Intent.EXTRA_SUBJECT, subject);
        // CC is set to null rather than a one-element array when the link has none.
        intent.putExtra(android.content.Intent.EXTRA_CC, TextUtils.isEmpty(mailTo.getCc()) ? null : new String[]
        { mailTo.getCc() });
        // message/rfc822 is the MIME type of an email message.
        intent.setType("message/rfc822");

        return intent;
    }

}
