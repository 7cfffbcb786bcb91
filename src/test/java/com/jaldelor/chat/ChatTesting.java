package com.jaldelor.chat;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.jaldelor.R;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** Small helpers the chat screen tests share: views by text, menus, dialogs, started activities. */
final class ChatTesting {
    private ChatTesting() {}

    static void idle() { shadowOf(Looper.getMainLooper()).idle(); }

    /** Runs the main looper (10 ms of its clock a step) until cond holds, at most 500 steps. */
    static void until(BooleanSupplier cond) {
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            if (cond.getAsBoolean()) return;
            try { Thread.sleep(10); } catch (InterruptedException e) { throw new AssertionError(e); }
        }
        throw new AssertionError("condition not met in time");
    }

    /** Lets the looper's clock pass (timers, click debounce, the server's post gap). */
    static void pass(long ms) { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms)); }

    /** Lays a list out on a fixed size so its rows exist. */
    static RecyclerView laidOut(RecyclerView rv) { return laidOut(rv, 4000); }

    static RecyclerView laidOut(RecyclerView rv, int height) {
        idle();
        rv.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 480, height);
        return rv;
    }

    /** Measures and lays out the whole activity window (a pager then makes its pages). */
    static <A extends Activity> A laidOut(A a) {
        idle();
        View d = a.getWindow().getDecorView();
        d.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        d.layout(0, 0, 480, 800);
        idle();
        return a;
    }

    /** The row of a laid-out list that holds a view reading text. */
    static View row(RecyclerView rv, String text) {
        laidOut(rv);
        for (TextView t : withText(rv, text)) {
            View v = t;
            while (v.getParent() != rv) v = (View) v.getParent();
            return v;
        }
        throw new AssertionError("no row reads " + text);
    }

    /** Every TextView under root (root included) whose text equals text. */
    static List<TextView> withText(View root, String text) {
        List<TextView> found = new ArrayList<>();
        collect(root, text, found);
        return found;
    }

    private static void collect(View v, String text, List<TextView> found) {
        if (v instanceof TextView && text.equals(String.valueOf(((TextView) v).getText())) && v.isShown()) found.add((TextView) v);
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collect(((ViewGroup) v).getChildAt(i), text, found);
    }

    /** Whether a shown view of the activity reads text (snackbars included). */
    static boolean shows(Activity a, String text) {
        idle();
        return !withText(a.getWindow().getDecorView(), text).isEmpty();
    }

    static boolean shows(Activity a, int stringRes) { return shows(a, a.getString(stringRes)); }

    static Menu toolbarMenu(Activity a) {
        idle();
        return ((Toolbar) a.findViewById(R.id.toolbar)).getMenu();
    }

    /** Selects a toolbar menu item the way a tap does. */
    static void clickMenu(Activity a, int id) {
        a.onOptionsItemSelected(toolbarMenu(a).findItem(id));
        idle();
    }

    static Intent nextStarted() {
        idle();
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** Waits for a confirmation dialog (a reply may still be on its way) and taps its positive button. */
    static void confirm() {
        until(() -> ShadowDialog.getLatestDialog() instanceof MaterialDialog && ShadowDialog.getLatestDialog().isShowing());
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        idle();
    }

    /** Taps the row reading text in a popup menu or list shown in any window. */
    static void clickListRow(String text) throws Exception {
        idle();
        Object global = Class.forName("android.view.WindowManagerGlobal").getMethod("getInstance").invoke(null);
        String[] names = (String[]) global.getClass().getMethod("getViewRootNames").invoke(global);
        for (int i = names.length - 1; i >= 0; i--) {
            View root = (View) global.getClass().getMethod("getRootView", String.class).invoke(global, names[i]);
            if (root.getWidth() == 0) {
                root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.AT_MOST), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.AT_MOST));
                root.layout(0, 0, root.getMeasuredWidth(), root.getMeasuredHeight());
            }
            for (TextView t : withText(root, text)) {
                View row = t;
                while (row.getParent() instanceof View && !(row.getParent() instanceof AdapterView)) row = (View) row.getParent();
                if (row.getParent() instanceof AdapterView) {
                    AdapterView<?> list = (AdapterView<?>) row.getParent();
                    int pos = list.getPositionForView(row);
                    list.performItemClick(row, pos, list.getItemIdAtPosition(pos));
                    idle();
                    return;
                }
            }
        }
        throw new AssertionError("no list row reads " + text);
    }
}
