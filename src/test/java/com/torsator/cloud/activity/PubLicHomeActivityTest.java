/*
 * Checks the tabbed home launched with a caller-supplied tab list, and the broadcast notice it
 * shows from the remote-config file. Each launch writes that file into the app's files directory
 * before the activity starts, so the activity reads the broadcast given to it. A notice with
 * '#'-separated fields appears only when its version list fits, and malformed ones show nothing,
 * as the tests show.
 */
package com.torsator.cloud.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.mivitor.gpt.R;
import com.torsator.cloud.bean.TabFraBean;
import com.umeng.cconfig.UMRemoteConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileWriter;
import java.time.Duration;
import java.util.Arrays;

import app.ui.mine.MineFragment;

@RunWith(RobolectricTestRunner.class)
public class PubLicHomeActivityTest {

    /** Launches the tabbed home with two tabs under the given broadcast notice. */
    private PubLicHomeActivity launch(String broadcast) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // FileWriter truncates, so each launch replaces the previous broadcast instead of
        // appending to it.
        try (FileWriter out = new FileWriter(new File(app.getFilesDir(), UMRemoteConfig.FILE_NAME))) {
            out.write("umeng_vs={\"mainUrl\":\"\",\"prodVersionCode\":26,\"brodcast\":\"" + broadcast + "\"}\n");
        }
        // The launch goes through the application context with two tabs; the intent it starts is
        // captured and used to build the real activity.
        PubLicHomeActivity.launch(app, Arrays.asList(
                new TabFraBean(MineFragment.newInstance(), "一", R.drawable.home_home_selector),
                new TabFraBean(MineFragment.newInstance(), "二", R.drawable.home_me_selector)));
        Intent intent = shadowOf(app).getNextStartedActivity();
        PubLicHomeActivity activity = Robolectric.buildActivity(PubLicHomeActivity.class, intent).setup().get();
        // Two seconds of looper time run delayed startup work before the tests look at tabs or at
        // the notice dialog.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        return activity;
    }

    @Test
    public void twoTabsShowAndSwitchPages() throws Exception {
        PubLicHomeActivity activity = launch("");
        RecyclerView navigation = activity.findViewById(R.id.rv_home_navigation);
        ViewPager pager = activity.findViewById(R.id.vp_home_pager);
        assertEquals(2, navigation.getAdapter().getItemCount());
        assertEquals(2, pager.getAdapter().getCount());
        // getChildAt uses on-screen order, which matches adapter order here because both items are
        // laid out from the start.
        assertEquals("二", ((TextView) navigation.getChildAt(1).findViewById(R.id.tv_home_navigation_title)).getText().toString());
        navigation.getChildAt(1).performClick();
        assertEquals(1, pager.getCurrentItem());
    }

    @Test
    public void aBroadcastForThisVersionShowsTheNoticeWhoseConfirmOpensTheUrl() throws Exception {
        PubLicHomeActivity activity = launch("v2.5,v2.6#false#新功能上线#https://h.test/news");
        TextView message = ShadowDialog.getLatestDialog().findViewById(R.id.tv_message_message);
        // The message shows the notice text and its link separated by a tab.
        assertEquals("新功能上线\thttps://h.test/news", message.getText().toString());
        // Confirming must start a view of the notice's link.
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_ui_confirm).performClick();
        assertEquals("https://h.test/news", shadowOf(activity).getNextStartedActivity().getDataString());
    }

    @Test
    public void otherVersionsAndMalformedBroadcastsShowNothing() throws Exception {
        // Neither a version list without the matching version nor a broadcast with only two fields
        // may show a dialog.
        launch("v1.0#false#旧版本#https://h.test/old");
        assertNull(ShadowDialog.getLatestDialog());
        launch("v2.6#true");
        assertNull(ShadowDialog.getLatestDialog());
    }
}
