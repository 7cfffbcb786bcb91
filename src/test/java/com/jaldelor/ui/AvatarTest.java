/*
 * Checks that AirGProfileImageView.loadProfileImage first fetches bob's image info and caches it
 * in ImageFileUtil.cache under the username, then requests the image under /images/. The open
 * route records each image request's path and query and answers 404 with an empty body, so no
 * image data is ever decoded. The cache is cleared before loading, so the info has to come from a
 * fresh fetch.
 */
package com.jaldelor.ui;

import static org.junit.Assert.assertEquals;

import android.support.v7.app.AppCompatActivity;
import com.jaldelor.testing.Backend;
import com.jaldelor.util.ImageFileUtil;
import com.jaldelor.views.AirGProfileImageView;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AvatarTest {
    @Rule public Backend backend = new Backend();

    @Test
    public void avatarLoadsTheUsersImageInfoThenTheImageOfTheSizeAskedFor() {
        backend.signedIn("alice", "secret1");
        backend.user("bob", "secret2", "photo", "p/42/bob1.jpg");
        // The list is synchronized because the route adds to it from the server's thread while the
        // test thread polls it.
        List<String> images = Collections.synchronizedList(new ArrayList<>());
        backend.server.routeOpen("/images/", c -> { images.add(c.path + "?" + c.query); c.raw(404, "text/plain", new byte[0]); });
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        ImageFileUtil.cache.clear();

        new AirGProfileImageView(activity).loadProfileImage(activity, "bob", false);

        Backend.waitFor(() -> !images.isEmpty());
        ImageFileUtil.ImageInfo info = ImageFileUtil.cache.get("bob");
        // The "photo" field "p/42/bob1.jpg" is split at its last slash into folder "p/42" and file
        // "bob1.jpg"; the image request joins the two again and carries the query "{}".
        assertEquals("bob1.jpg", info.fileName);
        assertEquals("p/42", info.filePath);
        assertEquals("/images/p/42/bob1.jpg?{}", images.get(0));
    }
}
