/*
 * Stand-in backend for tests and local runs: the stub server's page paths
 * (owner: the settings (pages) helper). Register each path with s.route(path, call -> ...).
 */
package stubserver;

final class PagePaths {
    private PagePaths() {}

    static void register(StubServer s) {
    }
}
