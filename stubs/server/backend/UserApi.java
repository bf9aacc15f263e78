package backend;

import java.util.Map;

final class UserApi {
    static void register(Map<String, Gateway.Handler> h) {
    }
}
