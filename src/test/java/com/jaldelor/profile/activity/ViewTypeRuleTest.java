/*
 * Checks ProfileDetailActivity.resolveViewType on profiles built locally from JSON, with no
 * request made. Each profile holds the "block", "pending" and "friend" flags, plus the empty image
 * info, album and comments that the Profile constructor is given. The signed-in account decides
 * which user counts as the viewer's own, so alice is signed in before any type call.
 */
package com.jaldelor.profile.activity;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.jaldelor.api.account.IGetProfileEx;
import com.jaldelor.testing.Backend;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The view type rule: own > blocked > pending > friend > other. */
@RunWith(RobolectricTestRunner.class)
public class ViewTypeRuleTest {
    @Rule public Backend backend = new Backend();

    /**
     * The three flags are passed as the strings "0" or "1"; every other profile part is empty, so
     * only the flags and the user name can change the result.
     */
    private static ProfileDetailActivity.ViewType type(String user, String block, String pending, String friend) throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        JSONObject data = new JSONObject().put("block", block).put("pending", pending).put("friend", friend)
                .put("profileImageInfo", new JSONObject()).put("album", new org.json.JSONArray()).put("comments", new org.json.JSONArray());
        IGetProfileEx.Profile p = new IGetProfileEx.Profile(IGetProfileEx.ProfileLabels.getInstance(context), user, data,
                new JSONObject().put("vip", new JSONObject()));
        return ProfileDetailActivity.resolveViewType(context, p);
    }

    @Test
    public void ownBeatsBlockedBeatsPendingBeatsFriend() throws Exception {
        backend.signedIn("alice", "secret1");
        // With alice signed in, her own profile resolves as own even with all three flags set,
        // while bob with block "1" resolves as blocked even though pending and friend are set too.
        assertEquals(ProfileDetailActivity.ViewType.VIEW_OWN_PROFILE, type("alice", "1", "1", "1"));
        assertEquals(ProfileDetailActivity.ViewType.VIEW_BLOCKED_PROFILE, type("bob", "1", "1", "1"));
        // Pending alone gives the on-hold type, but pending together with friend resolves as a
        // friend.
        assertEquals(ProfileDetailActivity.ViewType.VIEW_FRIEND_ON_HOLD_PROFILE, type("bob", "0", "1", "0"));
        assertEquals(ProfileDetailActivity.ViewType.VIEW_FRIEND_PROFILE, type("bob", "0", "1", "1"));
        assertEquals(ProfileDetailActivity.ViewType.VIEW_OTHER_PROFILE, type("bob", "0", "0", "0"));
        // A null profile falls back to the other type rather than failing.
        assertEquals(ProfileDetailActivity.ViewType.VIEW_OTHER_PROFILE, ProfileDetailActivity.resolveViewType(RuntimeEnvironment.getApplication(), null));
    }
}
