package com.quasalin.project;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.foamtrace.photopicker.PhotoPickerActivity;

import org.junit.After;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Screen-driving helpers of the server-backed tests; every screen built here is destroyed after the test. */
public abstract class ScreenTestBase extends ServerTestBase {
    /** The Intent each screen opened by open() was created from. */
    protected final Map<Activity, Intent> started = new HashMap<>();
    private final List<ActivityController<?>> screens = new ArrayList<>();

    /** Ends every screen the test opened, as leaving the app would (their onDestroy clears shared state). */
    @After
    public void closeScreens() {
        for (int i = screens.size() - 1; i >= 0; i--)
            if (!screens.get(i).get().isDestroyed()) screens.get(i).pause().stop().destroy();
    }

    protected <T extends Activity> T build(Class<T> cls, Intent i) {
        ActivityController<T> c = Robolectric.buildActivity(cls, i).setup();
        screens.add(c);
        return c.get();
    }

    protected <T extends Activity> T build(Class<T> cls) {
        return build(cls, new Intent(RuntimeEnvironment.getApplication(), cls));
    }

    /** The activity `from` has just started, created from that Intent. */
    protected <T extends Activity> T open(Activity from, Class<T> cls) {
        Intent i = shadowOf(from).getNextStartedActivity();
        assertEquals(cls.getName(), i.getComponent().getClassName());
        T a = build(cls, i);
        started.put(a, i);
        return a;
    }

    /** `to` has finished: its result goes back to `from`. */
    protected void back(Activity from, Activity to) {
        assertTrue(to.isFinishing());
        shadowOf(from).receiveResult(started.get(to), shadowOf(to).getResultCode(), shadowOf(to).getResultIntent());
    }

    protected boolean startsNext(final Activity a) throws Exception {
        return waitFor(() -> shadowOf(a).peekNextStartedActivity() != null);
    }

    protected static void clickItem(AdapterView<?> list, int position) {
        list.performItemClick(list.getAdapter().getView(position, null, list), position, list.getAdapter().getItemId(position));
    }

    /** Taps a photo grid's cell part (item_shigong_iv to add, item_shigong_delete to delete). */
    protected static void tapCell(GridView grid, int position, int part) {
        View cell = grid.getAdapter().getView(position, null, grid);
        cell.findViewById(part).performClick();
    }

    /** Ticks the files in the picker `form` just opened, confirms, and waits until the grid shows `cells` cells. */
    protected void pick(final Activity form, final GridView grid, final int cells, File... files) throws Exception {
        PhotoPickerActivity picker = open(form, PhotoPickerActivity.class);
        GridView g = picker.findViewById(android.R.id.list);
        for (File f : files)
            for (int i = 0; i < g.getCount(); i++) if (f.getAbsolutePath().equals(g.getItemAtPosition(i))) clickItem(g, i);
        picker.findViewById(android.R.id.button1).performClick();
        back(form, picker);
        assertTrue("photos not compressed", waitFor(() -> grid.getAdapter().getCount() == cells));
    }

    /** As pick, but the photo `lost` leaves the storage once ticked, so it fails to compress; the grid shows `cells`. */
    protected void pickLosing(final Activity form, final GridView grid, final int cells, File lost, File... files) throws Exception {
        PhotoPickerActivity picker = open(form, PhotoPickerActivity.class);
        GridView g = picker.findViewById(android.R.id.list);
        for (File f : files)
            for (int i = 0; i < g.getCount(); i++) if (f.getAbsolutePath().equals(g.getItemAtPosition(i))) clickItem(g, i);
        assertTrue(lost.delete());
        picker.findViewById(android.R.id.button1).performClick();
        back(form, picker);
        assertTrue("photos not compressed", waitFor(() -> grid.getAdapter().getCount() == cells));
    }

    /** A drag on the layout at x from y0 to y1 (on a refresh layout: down to refresh, up to load more). */
    protected static void drag(View layout, float x, float y0, float y1) {
        long t = SystemClock.uptimeMillis();
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y0, 0));
        for (int i = 1; i <= 4; i++)
            layout.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, x, y0 + (y1 - y0) * i / 4, 0));
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y1, 0));
    }

    protected static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    protected static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    protected static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    protected static void click(Activity a, int id) {
        a.findViewById(id).performClick();
    }

    protected static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }
}
