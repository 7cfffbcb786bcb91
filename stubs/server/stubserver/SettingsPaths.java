/*
 * Stand-in backend for tests and local runs: the stub server's settings paths
 * (owner: the settings helper). Register each path with s.route(path, call -> ...).
 */
package stubserver;

final class SettingsPaths {
    private SettingsPaths() {}

    static void register(StubServer s) {
    }
}
