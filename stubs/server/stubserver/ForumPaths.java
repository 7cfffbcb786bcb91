/*
 * Stand-in backend for tests and local runs: the stub server's forum paths
 * (owner: the forum helper). Register each path with s.route(path, call -> ...).
 */
package stubserver;

final class ForumPaths {
    private ForumPaths() {}

    static void register(StubServer s) {
    }
}
