/*
 * Robolectric tests of the album detail shown at launch: its layout in the header grid, the
 * refresh button that loads the next album, and how failures are reported. Each test starts from
 * Launcher.launch and waits on views or toasts with idleUntil, because requests run off the main
 * thread and answer through posted callbacks.
 */
package cn.m15.demo.wpalbum.fragment;

import static cn.m15.demo.wpalbum.Launcher.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.provider.Settings;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import cn.m15.demo.wpalbum.Launcher;
import cn.m15.demo.wpalbum.model.Wallpaper;

import com.vivid.launcher.theme.changes.flower.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import server.AlbumServer;

@RunWith(RobolectricTestRunner.class)
public class WpAlbumDetailFragmentTest {

    private static String desc(Activity activity) {
        return ((TextView) activity.findViewById(R.id.tv_wp_album_desc)).getText().toString();
    }

    @Test
    public void albumShowsCoverHeaderAndWallpapersInTwoColumns() throws Exception {
        Activity activity = Launcher.launch().get();
        GridView grid = activity.findViewById(R.id.lv_wp_album);
        idleUntil(grid::isShown);
        assertEquals("Red roses in morning light.", desc(activity));
        // The header row is the grid's first child and spans the whole width.
        assertEquals(grid.getWidth(), grid.getChildAt(0).getWidth());
        // One header over two columns adds two cells to the six wallpapers.
        assertEquals(2 + 6, grid.getCount());
        // Position 1 is the filler beside the header, and its item is null.
        assertNull(grid.getItemAtPosition(1));
        assertTrue(grid.getItemAtPosition(2) instanceof Wallpaper);
    }

    @Test
    public void refreshReplacesTheAlbumWithTheNextOne() throws Exception {
        ActivityController<? extends Activity> controller = Launcher.launch();
        Activity activity = controller.get();
        idleUntil(() -> activity.findViewById(R.id.lv_wp_album).isShown());
        View refresh = activity.findViewById(R.id.iv_change_wp_album);
        refresh.performClick();
        Dialog loading = ShadowDialog.getLatestDialog();
        // While the next album loads, a dialog shows and refresh is disabled until the answer
        // arrives.
        assertTrue(loading.isShowing());
        assertFalse(refresh.isEnabled());
        idleUntil(() -> desc(activity).equals("Tulip fields in spring."));
        assertFalse(loading.isShowing());
        assertTrue(refresh.isEnabled());

        // After recreation the loaded album must still be shown, and the next refresh must
        // continue from it rather than from the first album.
        Activity recreated = controller.recreate().get();
        assertEquals("Tulip fields in spring.", desc(recreated));
        recreated.findViewById(R.id.iv_change_wp_album).performClick();
        idleUntil(() -> desc(recreated).equals("Lavender rows at dusk."));
    }

    @Test
    public void failuresOfferWifiSettingsOrToastAndLeaveRefreshToRetry() throws Exception {
        // With no connection at launch, the expected outcome is a dialog whose positive button
        // opens Wi-Fi settings.
        Runnable reconnect = Launcher.disconnect();
        Activity activity = Launcher.launch().get();
        View refresh = activity.findViewById(R.id.iv_change_wp_album);
        idleUntil(refresh::isShown);
        assertFalse(activity.findViewById(R.id.progressbar).isShown());
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idleUntil(() -> true);
        assertEquals(Settings.ACTION_WIFI_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());

        reconnect.run();
        refresh.performClick();
        idleUntil(() -> activity.findViewById(R.id.lv_wp_album).isShown());
        assertEquals("Red roses in morning light.", desc(activity));

        // With the server stopped, the failure is expected as a toast rather than the Wi-Fi
        // dialog, and the album already shown stays.
        AlbumServer.stop();
        refresh.performClick();
        idleUntil(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(activity.getString(R.string.wpa_request_failed), ShadowToast.getTextOfLatestToast());
        assertEquals("Red roses in morning light.", desc(activity));
    }
}
