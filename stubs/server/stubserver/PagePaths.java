/*
 * Stand-in backend for tests and local runs: the web pages the app shows (terms of use, privacy
 * policy), answered as JSON {"content": html} the way the app's page fragment reads them.
 */
package stubserver;

import org.json.JSONObject;

final class PagePaths {
    private PagePaths() {}

    static void register(StubServer s) {
        s.routeOpen("/pages/terms", c -> c.json(page("Terms of Use", "By using the app you agree to these terms.")));
        s.routeOpen("/pages/privacy", c -> c.json(page("Privacy Policy", "We keep your profile and messages to run the service.")));
    }

    private static JSONObject page(String title, String text) throws Exception {
        return new JSONObject().put("content", "<h1>" + title + "</h1><p>" + text + "</p>");
    }
}
