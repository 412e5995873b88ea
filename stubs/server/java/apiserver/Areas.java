// Part of the stand-in for the app's API server (see ApiServer).
package apiserver;

/** Registers the endpoints of every area of the API. */
final class Areas {

    private Areas() {
    }

    static void registerAll(ApiServer server) {
        EntityArea.register(server);
        SegmentArea.register(server);
        EmsgArea.register(server);
        MiscArea.register(server);
        AccountArea.register(server);
        UserArea.register(server);
        FriendArea.register(server);
        ConfigArea.register(server);
    }
}
