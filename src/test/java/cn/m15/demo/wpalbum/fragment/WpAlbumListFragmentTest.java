/*
 * Robolectric tests start the app from its launcher activity against the in-process album server
 * that Launcher.launch starts, then check the album list (rv_album) for its rows, paging,
 * recreation, back stack, network failures and taps. The helpers wrap Launcher.idleUntil, which
 * moves the main looper ahead in 100 ms steps until a condition holds, or fails with "timed out"
 * after ten seconds. Each assertion therefore runs after the queued loads and callbacks have been
 * delivered.
 */
package cn.m15.demo.wpalbum.fragment;

import static cn.m15.demo.wpalbum.Launcher.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import cn.m15.demo.wpalbum.Launcher;
import cn.m15.demo.wpalbum.model.WpAlbum;
import cn.m15.demo.wpalbum.views.LoadNextListView;

import com.vivid.launcher.theme.changes.flower.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class WpAlbumListFragmentTest {

    /**
     * Returns the list only once it is shown and has at least one row, so callers can read
     * getChildAt(0) safely.
     */
    private static ListView albums(Activity activity) throws Exception {
        ListView list = activity.findViewById(R.id.rv_album);
        idleUntil(() -> list.isShown() && list.getChildCount() > 0);
        return list;
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /**
     * Jumps to the last position again and again, so that the list asks for each next page. It
     * stops only when the list has dropped its footer.
     */
    private static void scrollToEnd(ListView list) throws Exception {
        while (list.getFooterViewsCount() > 0) {
            list.setSelection(list.getCount() - 1);
            // A condition that is already true makes idleUntil do exactly one looper step.
            idleUntil(() -> true);
        }
    }

    @Test
    public void launcherStartShowsAlbumsAndDetail() throws Exception {
        Activity activity = Launcher.launch().get();
        // Row 0 holds the first album of page 0, so its texts come from the first line of
        // albums.txt.
        View row = albums(activity).getChildAt(0);
        assertEquals("Roses", text(row, R.id.tv_album_title));
        assertEquals("4.2 MB", text(row, R.id.tv_album_size));
        assertEquals("6", text(row, R.id.tv_album_count));
        idleUntil(() -> activity.findViewById(R.id.lv_wp_album).isShown());
    }

    @Test
    public void scrollingLoadsPagesUntilAnEmptyOne() throws Exception {
        ActivityController<? extends Activity> controller = Launcher.launch();
        ListView list = albums(controller.get());
        scrollToEnd(list);
        // Twelve albums at four per page means pages 0 to 2 are full and page 3 comes back empty,
        // which ends the scrolling.
        assertEquals(12, list.getAdapter().getCount());
        assertEquals("Poppies", ((WpAlbum) list.getItemAtPosition(11)).mName);

        // The list is read right after recreate with no idling, so position 11 must still be
        // there: the loaded pages outlive recreation. Scrolling again must not add a thirteenth
        // album.
        ListView recreated = controller.recreate().get().findViewById(R.id.rv_album);
        assertEquals("Poppies", ((WpAlbum) recreated.getItemAtPosition(11)).mName);
        scrollToEnd(recreated);
        assertEquals(12, recreated.getAdapter().getCount());
    }

    @Test
    public void listComesBackFromTheBackStackFromItsFirstPage() throws Exception {
        FragmentActivity activity = (FragmentActivity) Launcher.launch().get();
        WpAlbumListFragment fragment = new WpAlbumListFragment();
        // commitNow adds the fragment at once, so getView is set before idleUntil starts polling
        // it.
        activity.getSupportFragmentManager().beginTransaction()
                .add(android.R.id.content, fragment).commitNow();
        idleUntil(() -> fragment.getView().findViewById(R.id.rv_album).isShown());
        activity.getSupportFragmentManager().beginTransaction()
                .replace(android.R.id.content, new Fragment()).addToBackStack(null).commit();
        // Running the back-stack replace first means the list fragment has lost its view before
        // the pop brings it back with a new one.
        activity.getSupportFragmentManager().executePendingTransactions();
        activity.getSupportFragmentManager().popBackStackImmediate();
        // The view is looked up again after the pop, and "Roses" at position 0 shows that the list
        // was refilled from page 0.
        ListView list = fragment.getView().findViewById(R.id.rv_album);
        idleUntil(list::isShown);
        assertEquals("Roses", ((WpAlbum) list.getItemAtPosition(0)).mName);
    }

    @Test
    public void failedFirstPageShowsTheHintAndRetriesOnTap() throws Exception {
        // With the network taken away before the launch, the first page cannot load.
        Runnable reconnect = Launcher.disconnect();
        Activity activity = Launcher.launch().get();
        TextView footer = activity.findViewById(R.id.tv_footer);
        idleUntil(footer::isShown);
        assertEquals(activity.getString(R.string.wpa_error_request_hint), footer.getText().toString());
        reconnect.run();
        ((View) footer.getParent()).performClick();
        assertEquals("Roses", ((WpAlbum) albums(activity).getItemAtPosition(0)).mName);
    }

    @Test
    public void failedPageRetriesOnlyAfterScrollingAway() throws Exception {
        ListView list = albums(Launcher.launch().get());
        ((LoadNextListView) list).setLoadNextEnable(false);
        ((LoadNextListView) list).setLoadNextEnable(true);
        Runnable reconnect = Launcher.disconnect();
        // Position 4 lies past the first page's four rows, so this asks for page 1 while offline.
        list.setSelection(4);
        idleUntil(() -> true);
        TextView footer = list.findViewById(R.id.tv_footer);
        assertEquals(list.getContext().getString(R.string.wpa_error_request_hint), footer.getText().toString());

        reconnect.run();
        list.setSelection(3);
        idleUntil(() -> true);
        // Still 5: the four albums plus the footer, since moving to position 3 after reconnecting
        // does not retry.
        assertEquals(5, list.getCount());
        list.setSelection(0);
        idleUntil(() -> true);
        // The failed page is asked for again only after scrolling back to the top and then down
        // again.
        list.setSelection(4);
        idleUntil(() -> list.getCount() > 5);
    }

    @Test
    public void tappingAnAlbumOpensItsStorePage() throws Exception {
        Activity activity = Launcher.launch().get();
        ListView list = albums(activity);
        list.performItemClick(list.getChildAt(0), 0, 0);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertTrue(intent.getDataString().startsWith("market://details?id=com.example.wallpaper.roses&referrer="));
        assertEquals("com.android.vending", intent.getPackage());
    }
}
