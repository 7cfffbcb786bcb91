/*
 * Runs a full session against the stub Backend. An account is stored and two mails are seeded. The
 * app is then launched from Login into MainActivity, and the test walks the main screen: badge
 * counts, home tabs, each menu section, the More screen's items and the status dialog. The two
 * static helpers switch sections and read the activity a click started.
 */
package com.jaldelor.activity;

import static com.jaldelor.testing.Backend.waitFor;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.widget.EditText;
import android.widget.TextView;

import com.jaldelor.R;
import com.jaldelor.airmail.inbox.AirmailInboxFragment;
import com.jaldelor.chat.ChatRooms;
import com.jaldelor.forum.ForumActivity;
import com.jaldelor.friendfeeds.activity.FriendFeeds;
import com.jaldelor.friends.FriendListFragment;
import com.jaldelor.friends.Friends;
import com.jaldelor.login.activity.Login;
import com.jaldelor.login.activity.SignInTest;
import com.jaldelor.navigation.MoreFragment;
import com.jaldelor.navigation.NavigationHomeFragment;
import com.jaldelor.notifications.fragment.NotificationsFragment;
import com.jaldelor.profile.activity.ProfileFetcher;
import com.jaldelor.search.activity.SearchList;
import com.jaldelor.search.ui.SearchFilterFragment;
import com.jaldelor.settings.activity.Settings;
import com.jaldelor.testing.Backend;

import org.json.JSONArray;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;

import stubserver.Store;

/** A stored account starts at the main screen: the main screen's four sections, the badge counts, and the More items. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {
    @Rule public Backend backend = new Backend();

    /**
     * Selects the section's menu item, then lets 100 ms of queued work run so the fragment
     * transaction is done. It returns whatever fragment now fills single_fragment.
     */
    static Fragment shown(MainActivity main, int menuId) {
        main.onOptionsItemSelected(new RoboMenuItem(menuId));
        Backend.settle(100);
        return main.getSupportFragmentManager().findFragmentById(R.id.single_fragment);
    }

    static String opens(MainActivity main, MoreFragment more, int itemId) {
        more.getView().findViewById(itemId).performClick();
        // getNextStartedActivity takes the intent off the shadow's queue, so each call to opens
        // sees only the activity started by its own click.
        Intent i = shadowOf(main).getNextStartedActivity();
        return i.getComponent().getClassName();
    }

    @Test public void sectionsBadgesAndMoreItems() {
        backend.signedIn("alice", "secret1");
        backend.user("bob", "secret2");
        // One plain mail and one friend-kind mail from bob. The wait below expects them to count
        // separately, as one airmail and one notification.
        backend.store.addMail("bob", "alice", Store.MAIL_PLAIN, "", new JSONArray().put(Store.sub(Store.MAIL_PLAIN, "bob", "msg", "hi")));
        backend.store.addMail("bob", "alice", Store.MAIL_FRIEND, "", new JSONArray().put(Store.sub(Store.MAIL_FRIEND, "bob", "targetUsername", "bob")));
        // Login is built with the Launcher intent; SignInTest.next returns the MainActivity that
        // the stored account leads to.
        MainActivity main = SignInTest.next(Robolectric.buildActivity(Login.class, SignInTest.launch(Launcher.class)).setup().get(), MainActivity.class);
        waitFor(() -> main.airmailCount == 1 && main.notificationCount == 1);
        assertEquals("1", main.airmailBadge.getText().toString());

        Fragment home = main.getSupportFragmentManager().findFragmentById(R.id.single_fragment);
        assertTrue(home instanceof NavigationHomeFragment);
        // The home pager's adapter is read directly so that each tab's fragment can be checked
        // without swiping.
        FragmentPagerAdapter tabs = (FragmentPagerAdapter) ((ViewPager) home.getView().findViewById(R.id.viewpager)).getAdapter();
        assertEquals(main.getString(R.string.fragment_navigation_home_title_tab2),
                ((android.support.design.widget.TabLayout) home.getView().findViewById(R.id.sliding_tabs)).getTabAt(1).getText().toString());
        assertTrue(tabs.getItem(0) instanceof FriendListFragment);
        assertTrue(tabs.getItem(1) instanceof SearchFilterFragment);
        // The search tab's button starts SearchList, which the next assertion reads from the
        // started-activity queue.
        tabs.getItem(1).getView().findViewById(R.id.search).performClick();
        assertEquals(SearchList.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        assertTrue(shown(main, R.id.main_menu_airmail) instanceof AirmailInboxFragment);
        assertTrue(shown(main, R.id.main_menu_notification) instanceof NotificationsFragment);
        // Going back to friends shows NavigationHomeFragment again, so switching sections swaps
        // the fragment in both directions.
        assertTrue(shown(main, R.id.main_menu_friends) instanceof NavigationHomeFragment);
        MoreFragment more = (MoreFragment) shown(main, R.id.main_menu_more);
        // The username is filled in after the More screen loads the profile, so it is polled
        // rather than read once.
        waitFor(() -> "alice".equals(((TextView) more.getView().findViewById(R.id.fragment_navigation_more_profile_username)).getText().toString()));

        assertEquals(ProfileFetcher.class.getName(), opens(main, more, R.id.fragment_navigation_more_profile));
        assertEquals(Friends.class.getName(), opens(main, more, R.id.fragment_navigation_more_friends));
        assertEquals(ChatRooms.class.getName(), opens(main, more, R.id.fragment_navigation_more_chat));
        assertEquals(FriendFeeds.class.getName(), opens(main, more, R.id.fragment_navigation_more_feed));
        assertEquals(ForumActivity.class.getName(), opens(main, more, R.id.fragment_navigation_more_forum));
        assertEquals(Settings.class.getName(), opens(main, more, R.id.fragment_navigation_more_settings));

        // status through the status dialog, shown in More
        more.getView().findViewById(R.id.fragment_navigation_more_profile_feeling).performClick();
        // Gives the click time to open the dialog before ShadowDialog is asked for the latest one.
        Backend.settle(100);
        android.app.Dialog status = ShadowDialog.getLatestDialog();
        ((EditText) status.findViewById(R.id.profile_status_edit_text)).setText("Feeling fine");
        status.findViewById(R.id.profile_status_submit).performClick();
        // Submitting saves the status to the stored user's PF_status field. The second wait checks
        // that the More screen then shows the new text.
        waitFor(() -> "Feeling fine".equals(backend.store.user("alice").field("PF_status")));
        waitFor(() -> "Feeling fine".equals(((TextView) more.getView().findViewById(R.id.fragment_navigation_more_profile_feeling)).getText().toString()));
    }
}
