/*
 * Robolectric tests start the Main activity from its launcher intent, fill its title and message
 * fields, then click its buttons, pause it or press Back. They check three things: notification 1,
 * the "settings" preferences, and whether the activity finishes. Each test builds fresh activities
 * through start or launch, while type and text set and read the two EditText fields. The context,
 * preferences and notification shadow are per-test fields, so state written by one launched
 * activity is visible to the next within a test.
 */
package mark.notification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.EditText;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNotificationManager;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainTest {

    private final Context mContext = RuntimeEnvironment.getApplication();
    /**
     * Main reads and writes this preferences file under the keys "title" and "msg", so tests seed
     * it before launch and inspect it afterwards.
     */
    private final SharedPreferences mPrefs = mContext.getSharedPreferences("settings", Context.MODE_PRIVATE);
    /**
     * The shadow keeps the notifications Main posts, letting tests fetch one by id and count how
     * many remain.
     */
    private final ShadowNotificationManager mNotes =
            shadowOf((NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE));

    /** Starts Main as the launcher does, from the manifest's launcher entry. */
    private ActivityController<Main> start() {
        Intent intent = mContext.getPackageManager().getLaunchIntentForPackage("mark.notification");
        // Fails unless the manifest's launcher entry resolves to Main.
        assertEquals(Main.class.getName(), intent.getComponent().getClassName());
        // setup drives the activity through create, start and resume, so saved text is already in
        // the fields when a test reads them.
        return Robolectric.buildActivity(Main.class, intent).setup();
    }

    private Main launch() {
        return start().get();
    }

    /**
     * Returns the same activity so a click can be chained onto the typed state.
     */
    private static Main type(Main main, String title, String msg) {
        ((EditText) main.findViewById(R.id.et_title)).setText(title);
        ((EditText) main.findViewById(R.id.et_msg)).setText(msg);
        return main;
    }

    private static String text(Main main, int id) {
        return ((EditText) main.findViewById(id)).getText().toString();
    }

    @Test
    public void launchShowsSavedText() {
        mPrefs.edit().putString("title", "Saved title").putString("msg", "Saved msg").commit();
        Main main = launch();
        assertEquals("Saved title", text(main, R.id.et_title));
        assertEquals("Saved msg", text(main, R.id.et_msg));
    }

    @Test
    public void submitPostsLastingNoteSavesTextAndFinishes() {
        Main main = type(launch(), "Title", "Msg");
        main.findViewById(R.id.btn_submit).performClick();

        Notification note = mNotes.getNotification(1);
        assertEquals("Title", shadowOf(note).getContentTitle());
        assertEquals("Msg", shadowOf(note).getContentText());
        assertEquals("Title", note.tickerText);
        // Compares the flags for equality rather than testing one bit, so no other flag may be set
        // alongside the ongoing one.
        assertEquals(Notification.FLAG_ONGOING_EVENT, note.flags);
        assertEquals(R.drawable.ic_notice, note.icon);
        // The saved intent is what tapping the notification would send; it must reopen Main.
        Intent open = shadowOf(note.contentIntent).getSavedIntent();
        assertEquals(Main.class.getName(), open.getComponent().getClassName());
        assertEquals("Title", mPrefs.getString("title", null));
        assertEquals("Msg", mPrefs.getString("msg", null));
        assertTrue(main.isFinishing());
    }

    @Test
    public void submitShowsPlaceholdersButSavesEmptyText() {
        // An empty title with a message still posts, showing a placeholder while the stored title
        // stays empty.
        type(launch(), "", "Msg").findViewById(R.id.btn_submit).performClick();
        assertEquals("(no title)", shadowOf(mNotes.getNotification(1)).getContentTitle());
        assertEquals("", mPrefs.getString("title", null));

        // The second submit reuses id 1, so getNotification(1) returns the newer note.
        type(launch(), "Title", "").findViewById(R.id.btn_submit).performClick();
        assertEquals("(no message)", shadowOf(mNotes.getNotification(1)).getContentText());
        assertEquals("", mPrefs.getString("msg", null));
    }

    @Test
    public void submitWithBothEmptyDoesNothing() {
        Main main = type(launch(), "", "");
        main.findViewById(R.id.btn_submit).performClick();
        assertEquals(0, mNotes.size());
        // Null rather than an empty string shows the key was never written.
        assertNull(mPrefs.getString("title", null));
        assertFalse(main.isFinishing());
    }

    @Test
    public void clearRemovesNoteAndEmptiesText() {
        type(launch(), "Title", "Msg").findViewById(R.id.btn_submit).performClick();
        // A second activity must cancel the note posted by the first, since both share the id.
        Main main = launch();
        main.findViewById(R.id.btn_clear).performClick();

        assertEquals(0, mNotes.size());
        assertEquals("", text(main, R.id.et_title));
        assertEquals("", text(main, R.id.et_msg));
        assertEquals("", mPrefs.getString("title", null));
        assertEquals("", mPrefs.getString("msg", null));
        assertTrue(main.isFinishing());
    }

    @Test
    public void leavingSavesOnlyNonEmptyText() {
        mPrefs.edit().putString("title", "Old title").putString("msg", "Old msg").commit();
        ActivityController<Main> screen = start();
        type(screen.get(), "New title", "");
        // Pausing triggers the save, where an empty field keeps its old value: "Old title" becomes
        // "New title" but "Old msg" stays.
        screen.pause();
        assertEquals("New title", mPrefs.getString("title", null));
        assertEquals("Old msg", mPrefs.getString("msg", null));
    }

    @Test
    public void backExitsOnlyOnSecondPress() {
        Main main = launch();
        // The first press only shows the toast, and the activity finishes on the second.
        main.onBackPressed();
        assertEquals("Press Back again to exit", ShadowToast.getTextOfLatestToast());
        assertFalse(main.isFinishing());
        main.onBackPressed();
        assertTrue(main.isFinishing());
    }
}
