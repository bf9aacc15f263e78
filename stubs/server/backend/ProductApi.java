package backend;

import java.util.Map;

final class ProductApi {
    static void register(Map<String, Gateway.Handler> h) {
    }
}
