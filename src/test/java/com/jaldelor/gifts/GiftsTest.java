/*
 * Opens GiftsActivity to send gifts to a receiver and checks sending, the daily limit and the VIP
 * limit against the Backend store. open waits until six gifts and the remaining-count label are
 * loaded, then lays out the grid so that send can click a row. send selects a grid item and then
 * taps the send menu item, in that order. The results are read from the toast, from the "Gifts
 * left today" label and from the gift mails stored for the receiver.
 */
package com.jaldelor.gifts;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.jaldelor.R;
import com.jaldelor.testing.Backend;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import stubserver.Store;

@RunWith(RobolectricTestRunner.class)
public class GiftsTest {
    @Rule public Backend backend = new Backend();

    private GiftsActivity open(String receiver) {
        Intent i = new Intent(RuntimeEnvironment.getApplication(), GiftsActivity.class)
                .putExtra("gift_receiver", receiver).putExtra("gift_list_type", "gift_to_send");
        GiftsActivity a = Robolectric.buildActivity(GiftsActivity.class, i).setup().get();
        RecyclerView grid = a.findViewById(R.id.recycler_view);
        Backend.waitFor(() -> grid.getAdapter().getItemCount() == 6 && left(a).length() > 0);
        // Without measure and layout the grid has no laid-out children, and
        // findViewHolderForAdapterPosition in send would return null.
        grid.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        grid.layout(0, 0, 480, 800);
        return a;
    }

    private static String left(GiftsActivity a) { return ((TextView) a.findViewById(R.id.gift_left_TV)).getText().toString(); }

    private static void send(GiftsActivity a, int position) {
        RecyclerView grid = a.findViewById(R.id.recycler_view);
        // The item is selected before the menu tap; sendsAGiftThatArrivesAsAGiftMail shows that
        // position 1 is sent as giftId "2".
        grid.findViewHolderForAdapterPosition(position).itemView.performClick();
        shadowOf(a).clickMenuItem(R.id.menu_send_gift);
    }

    /**
     * Only MAIL_GIFT mails are counted, so other mail to the receiver does not change the number.
     */
    private int giftMailsTo(String name) {
        int n = 0;
        for (Store.Mail m : backend.store.mailsTo(name)) if (m.type == Store.MAIL_GIFT) n++;
        return n;
    }

    @Test
    public void sendsAGiftThatArrivesAsAGiftMail() throws Exception {
        backend.signedIn("alice", "secret1");
        backend.user("bob", "secret2");
        GiftsActivity a = open("bob");
        assertEquals("Gifts left today: 1", left(a));

        send(a, 1);
        // The activity finishes after a successful send, so that is the signal to wait for.
        Backend.waitFor(a::isFinishing);
        assertEquals(a.getString(R.string.gift_send_WS_success), ShadowToast.getTextOfLatestToast());
        Store.Mail mail = backend.store.mailsTo("bob").get(0);
        assertEquals(Store.MAIL_GIFT, mail.type);
        assertEquals("alice", mail.from);
        JSONObject gift = mail.subs.getJSONObject(0).getJSONObject("giftMailData");
        assertEquals("2", gift.getString("giftId"));
    }

    @Test
    public void whenTheDailyGiftIsUsedTheScreenSaysNoneAreLeft() {
        backend.signedIn("alice", "secret1");
        backend.user("bob", "secret2");
        GiftsActivity first = open("bob");
        // With the default limit of 1, this send uses the day's only gift.
        send(first, 0);
        Backend.waitFor(first::isFinishing);

        GiftsActivity a = open("bob");
        assertEquals("Gifts left today: 0", left(a));
        assertEquals(View.VISIBLE, a.findViewById(R.id.gift_no_more_allowed).getVisibility());
        // This second attempt is refused and the screen does not finish, so a fixed settle
        // replaces the wait; the refusal toast shows the count, and the store still holds one gift
        // mail.
        send(a, 2);
        Backend.settle(300);
        assertEquals("Gifts left today: 0", ShadowToast.getTextOfLatestToast());
        assertEquals(1, giftMailsTo("bob"));
    }

    @Test
    public void aVipGetsTheConfiguredVipLimit() {
        Store.User alice = backend.signedIn("alice", "secret1");
        backend.user("bob", "secret2");
        backend.store.markVip(alice);
        // The VIP limit is read from the GTM preferences under the key named by
        // gift_daily_max_for_vip; setting 3 before opening makes the label read 3.
        RuntimeEnvironment.getApplication().getSharedPreferences("GTM", 0).edit()
                .putLong(RuntimeEnvironment.getApplication().getString(R.string.gift_daily_max_for_vip), 3).commit();
        GiftsActivity a = open("bob");
        assertEquals("Gifts left today: 3", left(a));
        assertEquals(View.GONE, a.findViewById(R.id.gift_become_VIP_BT).getVisibility());
        assertEquals(View.GONE, a.findViewById(R.id.gift_info_VIP_ads_TV).getVisibility());

        send(a, 0);
        Backend.waitFor(a::isFinishing);
        // A fresh screen after one send shows 3 - 1 = 2.
        assertEquals("Gifts left today: 2", left(open("bob")));
    }
}
