/*
 * Checks UserHelp's two activity helpers under Robolectric: opening a link starts a view intent
 * for web addresses but only toasts for other schemes, and copying puts the text on the clipboard
 * and toasts. The field initializer builds a fresh activity for every test, because JUnit creates
 * a new instance for each test method.
 */
package com.torsator.cloud.helps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class UserHelpTest {

    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    @Test
    public void openUrlOpensWebAddressesAndToastsForOthers() {
        UserHelp.openUrl(activity, "https://h.test/x");
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("https://h.test/x", intent.getDataString());
        UserHelp.openUrl(activity, "ftp://h.test/x");
        // For the non-web scheme no activity is started, and the toast is the only effect.
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertEquals("资源已失效！", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void copyPutsTheTextOnTheClipboardAndToasts() {
        // With the flag set to true, a toast follows the copy, and it is checked below.
        UserHelp.copyToClipboard(activity, "复制的文字", true);
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        // The copied text must be the first item of the primary clip.
        assertEquals("复制的文字", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals("已复制", ShadowToast.getTextOfLatestToast());
    }
}
