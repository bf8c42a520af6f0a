/*
 * Checks BasePopup's lifecycle through a subclass that logs each hook it runs. A new popup is
 * GONE, not shown, and has called no hook. prepare builds the content and adopts it as popupView.
 * show makes the popup VISIBLE, starts an animation on the content and runs the remaining hooks in
 * order, and hide returns it to GONE.
 */
package com.alvovan.lib.views.popups;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class BasePopupTest {

    /**
     * Records hook names in call order and keeps the view it built, so the test can check where
     * prepare put it.
     */
    private static class TestPopup extends BasePopup {
        final List<String> calls = new ArrayList<>();
        View content;

        TestPopup(Context context) {
            super(context, null);
        }

        @Override
        protected View getViewForPopup() {
            calls.add("getViewForPopup");
            // Like an inflated layout's subtree, the content still has a parent.
            FrameLayout inflatedRoot = new FrameLayout(getContext());
            content = new View(getContext());
            // Because the content already has a parent, prepare has to detach it before adding it
            // to the popup; Android's addView rejects a child that still has a parent.
            inflatedRoot.addView(content);
            return content;
        }

        @Override
        protected void onViewInitialized() {
            calls.add("onViewInitialized");
        }

        @Override
        protected void willBeShown() {
            calls.add("willBeShown");
        }

        @Override
        protected void onShown() {
            calls.add("onShown");
        }
    }

    @Test
    public void startsHiddenBuildsOnPrepareAndRunsTheHooksInOrder() {
        TestPopup popup = new TestPopup(RuntimeEnvironment.getApplication());
        assertEquals(View.GONE, popup.getVisibility());
        assertFalse(popup.isPopupShown());
        assertTrue(popup.calls.isEmpty());

        popup.prepare();
        // After prepare alone, the content's parent is the popup itself, no longer the temporary
        // FrameLayout.
        assertSame(popup, popup.content.getParent());
        assertSame(popup.content, popup.popupView);

        popup.show();
        assertEquals(View.VISIBLE, popup.getVisibility());
        assertTrue(popup.isPopupShown());
        // show sets an animation on the content view.
        assertNotNull(popup.content.getAnimation());
        assertEquals(Arrays.asList("getViewForPopup", "onViewInitialized", "willBeShown", "onShown"), popup.calls);

        popup.hide();
        assertEquals(View.GONE, popup.getVisibility());
        assertFalse(popup.isPopupShown());
    }
}
