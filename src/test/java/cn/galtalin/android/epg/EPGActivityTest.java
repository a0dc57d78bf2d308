/*
 * Runs EPGActivity under Robolectric with one fixed intent and checks the reminder dialog it
 * shows: the header and time fields, editing with focus and D-pad keys, cycling the mode,
 * confirming into the desk's timer list, and closing. Each test calls start(), which builds the
 * activity, drains the main looper and keeps the newest dialog; the helpers then find rows by id
 * and send key-down events to them. The default time zone is pinned for every test and restored
 * afterwards, and timers are read from the desk's private list by reflection.
 */
package cn.galtalin.android.epg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.mstar.android.tvapi.common.vo.EpgEventTimerInfo;
import com.mstar.tvsettingservice.EpgDesk;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.List;
import java.util.TimeZone;

@RunWith(RobolectricTestRunner.class)
public class EPGActivityTest {

    /** 2026-12-31 23:59 in the EPG's time base, which is the zone's wall clock. */
    private static final int START = 1798761540;

    /**
     * Saved before each test because the default zone is JVM-wide, so tearDown can put it back for
     * other tests.
     */
    private TimeZone defaultZone;
    private Activity activity;
    private Dialog dialog;

    @Before
    public void setUp() {
        defaultZone = TimeZone.getDefault();
        // The expected field values, such as hour 23 and minute 59, depend on this zone.
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Shanghai"));
    }

    @After
    public void tearDown() {
        TimeZone.setDefault(defaultZone);
    }

    private void start() {
        // The extras use the keys that EPGActivity reads; the end is START + 2700, which is why
        // the confirm test expects durationTime to be 45 * 60.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), EPGActivity.class)
                .putExtra("number", 7).putExtra("serviceName", "News")
                .putExtra("serviceType", (short)1).putExtra("name", "Late News")
                .putExtra("eventId", 42).putExtra("startTime", START)
                .putExtra("endTime", START + 45 * 60);
        activity = Robolectric.buildActivity(EPGActivity.class, intent).setup().get();
        // Runs the work queued on the main looper before the dialog is read, so nothing left over
        // from onCreate is still pending.
        idle();
        // The most recently shown dialog; calling start() a second time in a test rebinds this
        // field to the new dialog.
        dialog = ShadowDialog.getLatestDialog();
    }

    private void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private View view(int id) {
        return dialog.findViewById(id);
    }

    private String text(int rowId) {
        // Every row holds its own tvTimeText, so the lookup is scoped to the row, or the shared id
        // would match only the first row.
        return ((TextView)view(rowId).findViewById(R.id.tvTimeText)).getText().toString();
    }

    private void key(int rowId, int keyCode) {
        // Only a key-down is sent; no key-up follows.
        view(rowId).dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
    }

    private boolean arrowsShown(int rowId) {
        // Both arrows being visible is taken as the sign that the row is in edit mode.
        return view(rowId).findViewById(R.id.ivArrowUp).getVisibility() == View.VISIBLE
                && view(rowId).findViewById(R.id.ivArrowDown).getVisibility() == View.VISIBLE;
    }

    @SuppressWarnings("unchecked")
    private List<EpgEventTimerInfo> timers() throws Exception {
        // This is the same Application instance the activity uses, so this desk is the one the
        // dialog added to.
        EpgDesk desk = ((EPGApplication)RuntimeEnvironment.getApplication()).getTvDeskProvider()
                .getEpgManagerInstance();
        // Found by the name "timers"; renaming that private field breaks every timer assertion.
        Field field = EpgDesk.class.getDeclaredField("timers");
        field.setAccessible(true);
        return (List<EpgEventTimerInfo>)field.get(desk);
    }

    @Test
    public void openShowsTheEventWithHeaderAndFieldsAtTheSameTime() {
        start();
        assertTrue(dialog.isShowing());
        assertEquals("Late News", ((TextView)view(R.id.tvProgramName)).getText().toString());
        assertEquals("CH7  News", ((TextView)view(R.id.tvChannelName)).getText().toString());
        // The end reads 00:44 because 23:59 plus 45 minutes passes midnight; only the start
        // carries the date.
        assertEquals("2026-12-31 23:59-00:44",
                ((TextView)view(R.id.tvProgramTime)).getText().toString());
        // The fields start at the event's own start, with the mode set to Once and focus on
        // confirm.
        assertEquals("31", text(R.id.llySetRemindDay));
        assertEquals("12", text(R.id.llySetRemindMonth));
        assertEquals("23", text(R.id.llySetRemindHour));
        assertEquals("59", text(R.id.llySetRemindMin));
        assertEquals("Once", text(R.id.llySetRemindMode));
        assertTrue(view(R.id.btnConfirm).isFocused());
    }

    @Test
    public void focusedRowsEditAndWrapTheTimeWhileInEditMode() {
        start();
        View hour = view(R.id.llySetRemindHour);
        // Focus alone puts the row into edit mode, with its arrows shown and its text given the
        // focus background.
        assertTrue(hour.requestFocus());
        assertTrue(arrowsShown(R.id.llySetRemindHour));
        assertEquals(R.drawable.time_text_bg_focus, shadowOf(
                hour.findViewById(R.id.tvTimeText).getBackground()).getCreatedFromResId());
        // In edit mode the hour wraps from 23 to 00 going up and back to 23 going down.
        key(R.id.llySetRemindHour, KeyEvent.KEYCODE_DPAD_UP);
        assertEquals("00", text(R.id.llySetRemindHour));
        key(R.id.llySetRemindHour, KeyEvent.KEYCODE_DPAD_DOWN);
        assertEquals("23", text(R.id.llySetRemindHour));

        // A click turns edit mode off, so the next key leaves 23 as it is; a second click turns it
        // back on.
        hour.performClick();
        assertFalse(arrowsShown(R.id.llySetRemindHour));
        key(R.id.llySetRemindHour, KeyEvent.KEYCODE_DPAD_UP);
        assertEquals("23", text(R.id.llySetRemindHour));
        hour.performClick();
        assertTrue(arrowsShown(R.id.llySetRemindHour));
        key(R.id.llySetRemindHour, KeyEvent.KEYCODE_DPAD_UP);
        assertEquals("00", text(R.id.llySetRemindHour));

        // Moving focus to another row ends the hour row's edit mode and restores its normal
        // background; the minute row then wraps from 59 to 00 and back.
        assertTrue(view(R.id.llySetRemindMin).requestFocus());
        assertFalse(arrowsShown(R.id.llySetRemindHour));
        assertEquals(R.drawable.time_text_bg_normal, shadowOf(
                hour.findViewById(R.id.tvTimeText).getBackground()).getCreatedFromResId());
        key(R.id.llySetRemindMin, KeyEvent.KEYCODE_DPAD_UP);
        assertEquals("00", text(R.id.llySetRemindMin));
        key(R.id.llySetRemindMin, KeyEvent.KEYCODE_DPAD_DOWN);
        assertEquals("59", text(R.id.llySetRemindMin));
    }

    @Test
    public void modeRowCyclesOnceDailyWeekly() {
        start();
        assertTrue(view(R.id.llySetRemindMode).requestFocus());
        // Up steps Once to Daily to Weekly and back to Once; down walks the same ring in reverse.
        key(R.id.llySetRemindMode, KeyEvent.KEYCODE_DPAD_UP);
        assertEquals("Daily", text(R.id.llySetRemindMode));
        key(R.id.llySetRemindMode, KeyEvent.KEYCODE_DPAD_UP);
        assertEquals("Weekly", text(R.id.llySetRemindMode));
        key(R.id.llySetRemindMode, KeyEvent.KEYCODE_DPAD_UP);
        assertEquals("Once", text(R.id.llySetRemindMode));
        key(R.id.llySetRemindMode, KeyEvent.KEYCODE_DPAD_DOWN);
        assertEquals("Weekly", text(R.id.llySetRemindMode));
        key(R.id.llySetRemindMode, KeyEvent.KEYCODE_DPAD_DOWN);
        assertEquals("Daily", text(R.id.llySetRemindMode));
    }

    @Test
    public void confirmAddsTheTimerOnceAndRefusesTheSameAgain() throws Exception {
        start();
        view(R.id.llySetRemindHour).requestFocus();
        // This moves the hour from 23 to 22, one hour earlier, which is why the timer's start is
        // expected at START - 3600.
        key(R.id.llySetRemindHour, KeyEvent.KEYCODE_DPAD_DOWN);
        view(R.id.llySetRemindMode).requestFocus();
        // One step up gives Daily, which the assertions below expect as an enRepeatMode of 0x7f.
        key(R.id.llySetRemindMode, KeyEvent.KEYCODE_DPAD_UP);
        view(R.id.btnConfirm).performClick();
        // Lets the work queued by the click run before the checks.
        idle();

        assertEquals(1, timers().size());
        EpgEventTimerInfo timer = timers().get(0);
        assertEquals(1, timer.enTimerType);
        assertEquals(0x7f, timer.enRepeatMode);
        assertEquals(START - 3600, timer.startTime);
        assertEquals(45 * 60, timer.durationTime);
        assertEquals(7, timer.serviceNumber);
        assertEquals(1, timer.serviceType);
        // The event's id 42 is expected in checkSum, while eventID is expected to be 1.
        assertEquals(1, timer.eventID);
        assertEquals(42, timer.checkSum);
        assertEquals("Reminder set", ShadowToast.getTextOfLatestToast());
        // Confirming goes through onSetRemind, so the activity finishes with RESULT_OK and returns
        // event id 42.
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals(42, shadowOf(activity).getResultIntent().getIntExtra("eventId", 0));
        assertFalse(dialog.isShowing());

        // The Application, and so the desk with its first timer, carries over. Moving the hour
        // down again gives the same span, START - 3600 for 2700 seconds, so the desk answers
        // E_OVERLAP. The list stays at 1 and the failure toast shows; the mode left at Once makes
        // no difference, because only times are compared.
        start();
        view(R.id.llySetRemindHour).requestFocus();
        key(R.id.llySetRemindHour, KeyEvent.KEYCODE_DPAD_DOWN);
        view(R.id.btnConfirm).performClick();
        idle();
        assertEquals(1, timers().size());
        assertEquals("Reminder could not be set", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void closeButtonAndRemoteKeysCloseTheDialog() {
        start();
        view(R.id.btnClose).performClick();
        assertFalse(dialog.isShowing());

        for (int keyCode : new int[] {KeyEvent.KEYCODE_PROG_BLUE,
                KeyEvent.KEYCODE_TV_CONTENTS_MENU}) {
            start();
            // TV_INPUT is reported as handled yet leaves the dialog open, so closing is tied to
            // particular keys and not to any key.
            assertTrue(dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN,
                    KeyEvent.KEYCODE_TV_INPUT)));
            assertTrue(dialog.isShowing());
            assertTrue(dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode)));
            assertFalse(dialog.isShowing());
        }
    }
}
