/*
 * Stand-in backend for tests and local runs: the stub server's gift paths
 * (owner: the gifts helper). Register each path with s.route(path, call -> ...).
 */
package stubserver;

final class GiftPaths {
    private GiftPaths() {}

    static void register(StubServer s) {
    }
}
