package backend;

import java.util.Map;

final class ServiceApi {
    static void register(Map<String, Gateway.Handler> h) {
    }
}
