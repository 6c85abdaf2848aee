// Stand-in for the sign-in service: issues, refreshes and checks client and customer tokens (in memory).
package standin;

import com.google.gson.JsonObject;

import standin.BackendServer.HttpError;
import standin.BackendServer.Reply;
import standin.BackendServer.Request;

import java.security.SecureRandom;
import java.util.Base64;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * POST auth/token with grant_type client_credentials, password or refresh_token. Tokens are random
 * strings kept with their expiry; an expired token is as good as unknown.
 */
final class Auth {

    /** The configured client (literal placeholders, as in the app's build). */
    static final String CLIENT_ID = "<AUTH_CLIENT_ID>";
    static final String CLIENT_SECRET = "<AUTH_CLIENT_SECRET>";
    static final long ACCESS_TTL_S = 3600;
    static final long REFRESH_TTL_S = 2592000;

    /** Who a token belongs to (customer id; 0 for the client) and until when it is valid. */
    private static final class Grant {
        final int customerId;
        volatile long expiresAt;

        Grant(int customerId, long ttlSeconds) {
            this.customerId = customerId;
            this.expiresAt = System.currentTimeMillis() + ttlSeconds * 1000;
        }

        boolean valid() {
            return System.currentTimeMillis() < expiresAt;
        }
    }

    private final SecureRandom random = new SecureRandom();
    private final Customers customers;
    private final Map<String, Grant> clientTokens = new ConcurrentHashMap<>();
    private final Map<String, Grant> accessTokens = new ConcurrentHashMap<>();
    private final Map<String, Grant> refreshTokens = new ConcurrentHashMap<>();

    Auth(Customers customers) {
        this.customers = customers;
    }

    void register(BackendServer server) {
        server.route("POST", "auth/token", this::token);
    }

    private Reply token(Request r) {
        Map<String, String> form = r.form();
        String grantType = form.getOrDefault("grant_type", "");
        switch (grantType) {
            case "client_credentials": {
                if (!CLIENT_ID.equals(form.get("client_id")) || !CLIENT_SECRET.equals(form.get("client_secret"))) {
                    throw new HttpError(401, "invalid_client");
                }
                String token = newToken();
                clientTokens.put(token, new Grant(0, ACCESS_TTL_S));
                JsonObject o = new JsonObject();
                o.addProperty("accessToken", token);
                o.addProperty("accessTokenExpiresIn", ACCESS_TTL_S);
                return Reply.json(o);
            }
            case "password": {
                requireClient(bearer(r));
                Integer customerId = customers.signIn(form.get("username"), form.get("password"));
                if (customerId == null) {
                    throw new HttpError(400, "invalid_grant");
                }
                String refresh = newToken();
                Grant grant = new Grant(customerId, REFRESH_TTL_S);
                refreshTokens.put(refresh, grant);
                return customerToken(refresh, grant);
            }
            case "refresh_token": {
                // Header: "bearer <client access token>;<refresh token>"
                String value = bearer(r);
                int semicolon = value == null ? -1 : value.indexOf(';');
                requireClient(semicolon < 0 ? value : value.substring(0, semicolon));
                String refresh = form.get("refresh_token");
                if (semicolon >= 0 && !value.substring(semicolon + 1).trim().equals(refresh)) {
                    throw new HttpError(400, "invalid_grant");
                }
                if (isBlank(r.header("X-Correlation-Id"))) {
                    throw new HttpError(400, "invalid_request");
                }
                Grant grant = refresh == null ? null : refreshTokens.get(refresh);
                if (grant == null || !grant.valid()) {
                    throw new HttpError(400, "invalid_grant");
                }
                return customerToken(refresh, grant);
            }
            default:
                throw new HttpError(400, "unsupported_grant_type");
        }
    }

    /** A new access token for the refresh grant's customer; the refresh token stays the same. */
    private Reply customerToken(String refresh, Grant refreshGrant) {
        String access = newToken();
        accessTokens.put(access, new Grant(refreshGrant.customerId, ACCESS_TTL_S));
        JsonObject o = new JsonObject();
        o.addProperty("accessToken", access);
        o.addProperty("refreshToken", refresh);
        o.addProperty("accessTokenExpiresIn", ACCESS_TTL_S);
        o.addProperty("refreshTokenExpiresIn", Math.max(0, (refreshGrant.expiresAt - System.currentTimeMillis()) / 1000));
        o.addProperty("customerId", refreshGrant.customerId);
        return Reply.json(o);
    }

    /** The customer id for the request's "Authorization: Bearer <customer access token>", or 401. */
    int customerId(Request r) {
        String token = bearer(r);
        Grant grant = token == null ? null : accessTokens.get(token);
        if (grant == null) {
            throw new HttpError(401, "invalid_token");
        }
        if (!grant.valid()) {
            throw new HttpError(401, "token_expired");
        }
        return grant.customerId;
    }

    /** 401 unless the request carries "Authorization: Bearer <client access token>". */
    void requireClient(Request r) {
        requireClient(bearer(r));
    }

    private void requireClient(String token) {
        Grant grant = token == null ? null : clientTokens.get(token.trim());
        if (grant == null || !grant.valid()) {
            throw new HttpError(401, "invalid_client_token");
        }
    }

    void expireAccessTokens() {
        long past = System.currentTimeMillis() - 1;
        accessTokens.values().forEach(g -> g.expiresAt = past);
    }

    /** Forgets every customer session: its access and refresh tokens are then unknown. */
    void forgetSessions() {
        accessTokens.clear();
        refreshTokens.clear();
    }

    /** The value after "Bearer " (any letter case), or null. */
    private static String bearer(Request r) {
        String h = r.header("Authorization");
        if (h == null || !h.regionMatches(true, 0, "Bearer ", 0, 7)) {
            return null;
        }
        return h.substring(7).trim();
    }

    private String newToken() {
        byte[] bytes = new byte[24];
        random.nextBytes(bytes);
        return Base64.getUrlEncoder().withoutPadding().encodeToString(bytes);
    }

    private static boolean isBlank(String s) {
        return s == null || s.trim().isEmpty();
    }
}
