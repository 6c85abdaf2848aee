// Tests for the backend stand-in: the sign-in, token, customer, consent, card and CMS rules the app relies on.
package standin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;

import okhttp3.Credentials;
import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class BackendServerTest {

    private static final MediaType JSON = MediaType.get("application/json; charset=utf-8");
    private static final String EMAIL = "test@example.com";
    private static final String PASSWORD = "Test1234!";

    private final OkHttpClient http = new OkHttpClient();
    private BackendServer server;
    private String base;

    @Before
    public void start() throws IOException {
        server = BackendServer.start(0);
        base = server.baseUrl();
    }

    @After
    public void stop() {
        server.stop();
    }

    @Test
    public void signInWithTestAccountAndRefusals() throws IOException {
        JsonObject token = signIn(EMAIL, PASSWORD);
        assertEquals(100001, token.get("customerId").getAsInt());
        assertEquals(3600, token.get("accessTokenExpiresIn").getAsLong());
        assertEquals(2592000, token.get("refreshTokenExpiresIn").getAsLong());
        assertFalse(token.get("refreshToken").getAsString().isEmpty());

        assertEquals(400, passwordGrant(clientToken(), EMAIL, "wrong").code);
        assertEquals("invalid_grant", passwordGrant(clientToken(), EMAIL, "wrong").json().get("error").getAsString());
        assertEquals(401, passwordGrant("not-a-client-token", EMAIL, PASSWORD).code);
        assertEquals(401, post("auth/token", new FormBody.Builder().add("grant_type", "client_credentials")
                .add("client_id", "<AUTH_CLIENT_ID>").add("client_secret", "wrong").build(), null).code);
        assertEquals(200, passwordGrant(clientToken(), "inactive@example.com", PASSWORD).code);
    }

    @Test
    public void customerCallsNeedAValidTokenThatHasNotExpired() throws IOException {
        assertEquals(401, get("biz/customers/me", null).code);
        assertEquals(401, get("biz/customers/me", "Bearer nonsense").code);
        String access = "Bearer " + signIn(EMAIL, PASSWORD).get("accessToken").getAsString();
        Reply me = get("biz/customers/me", access);
        assertEquals(200, me.code);
        assertEquals("Maria", me.json().get("firstname").getAsString());

        server.expireAccessTokens();
        assertEquals(401, get("biz/customers/me", access).code);

        // Countries take the client token, not a customer token.
        assertEquals(401, get("biz/misc/countries", access).code);
        assertTrue(get("biz/misc/countries", "Bearer " + clientToken()).body.contains("\"BG\""));
    }

    @Test
    public void refreshGivesANewAccessToken() throws IOException {
        JsonObject token = signIn(EMAIL, PASSWORD);
        server.expireAccessTokens();
        String refresh = token.get("refreshToken").getAsString();

        Reply refreshed = refresh(clientToken(), refresh);
        assertEquals(200, refreshed.code);
        String access = refreshed.json().get("accessToken").getAsString();
        assertNotEquals(token.get("accessToken").getAsString(), access);
        assertEquals(200, get("biz/customers/me", "Bearer " + access).code);

        assertEquals(400, refresh(clientToken(), "unknown").code);
        assertEquals(401, refresh("not-a-client-token", refresh).code);
    }

    @Test
    public void customerUpdatePasswordAndConsentShowInLaterReads() throws IOException {
        String access = "Bearer " + signIn(EMAIL, PASSWORD).get("accessToken").getAsString();
        JsonObject customer = get("biz/customers/me", access).json();
        customer.addProperty("firstname", "Mariya");
        customer.add("loyalityMemberInformation", null); // ignored: loyalty data stays on the server
        assertEquals(200, put("biz/customers/me", customer.toString(), access).code);
        JsonObject address = customer.getAsJsonArray("billingAddresses").get(0).getAsJsonObject();
        address.addProperty("city", "Plovdiv");
        assertEquals(200, put("biz/customers/me/address", address.toString(), access).code);

        JsonObject stored = get("biz/customers/me", access).json();
        assertEquals("Mariya", stored.get("firstname").getAsString());
        assertEquals("Plovdiv", stored.getAsJsonArray("billingAddresses").get(0).getAsJsonObject().get("city").getAsString());
        assertTrue(stored.get("loyalityMemberInformation").isJsonObject());
        assertEquals("Mariya", server.firstname(EMAIL));

        assertEquals("false", put("biz/customers/me/password", "{\"oldPassword\":\"x\",\"newPassword\":\"New5678!\"}", access).body);
        assertEquals("true", put("biz/customers/me/password", "{\"oldPassword\":\"Test1234!\",\"newPassword\":\"New5678!\"}", access).body);
        assertEquals("New5678!", server.password(EMAIL));
        assertEquals(400, passwordGrant(clientToken(), EMAIL, PASSWORD).code);
        assertEquals(200, passwordGrant(clientToken(), EMAIL, "New5678!").code);

        String consent = "{\"confirmationTimestamp\":\"2026-12-16T10:00:00\","
                + "\"confirmation\":\"N#N#J#N#N#J#N#J#J#16.12.2026#???#test@example.com\"}";
        String basic = Credentials.basic("<CONSENT_API_USER>", "<CONSENT_API_PASSWORD>");
        assertEquals(401, put("consent/confirmations", consent, Credentials.basic("user", "wrong")).code);
        assertEquals(400, put("consent/confirmations", consent.replace("#???#", "#"), basic).code);
        assertEquals("{}", put("consent/confirmations", consent, basic).body);
        JsonObject settings = get("biz/customers/me/communication-settings", access).json();
        assertTrue(settings.get("personalSmsAllowed").getAsBoolean());
        assertTrue(settings.get("nonPersonalSmsAllowed").getAsBoolean());
        assertFalse(settings.get("personalEmailAllowed").getAsBoolean());
        assertFalse(server.communicationSettings(EMAIL).get("profilingAllowed"));
    }

    @Test
    public void cardOrderRoundingAndCardImage() throws IOException {
        String access = "Bearer " + signIn(EMAIL, PASSWORD).get("accessToken").getAsString();
        assertEquals("CanOrder", get("biz/customers/me/plastic-card", access).json().get("status").getAsString());
        assertEquals("IsOrdered", post("biz/customers/me/plastic-card", RequestBody.create(JSON, ""), access)
                .json().get("status").getAsString());
        assertEquals("IsOrdered", server.cardStatus(EMAIL));

        assertFalse(server.isPermanentRounding(EMAIL));
        assertEquals(204, put("biz/customers/me/permanent-rounding?active=true", "", access).code);
        assertTrue(server.isPermanentRounding(EMAIL));
        assertEquals(204, put("biz/customers/me/permanent-rounding?active=false", "", access).code);
        assertFalse(server.isPermanentRounding(EMAIL));

        JsonObject card = get("biz/customers/me/loyalty-cards", access).jsonArray().get(0).getAsJsonObject();
        byte[] png = Base64.getDecoder().decode(card.get("binaryCard").getAsString());
        assertEquals("PNG", new String(png, 1, 3));
    }

    @Test
    public void cmsImagesAndWebPages() throws IOException {
        JsonObject folder = get("cms/folders/109822", null).json();
        List<String> names = new ArrayList<>();
        for (JsonElement content : folder.getAsJsonArray("items").get(0).getAsJsonObject().getAsJsonArray("children")) {
            names.add(content.getAsJsonObject().get("name").getAsString());
        }
        assertTrue(names.contains("StartScreenWidgetConfig"));
        assertTrue(names.contains("FeatureFlags"));
        String text = get("cms/folders/109822", null).body;
        assertFalse(text.contains("{{BASE}}"));
        assertTrue(text.contains(base + "web/terms"));

        assertEquals(1057388, get("cms/pages/1057388", null).json().get("cmsId").getAsInt());
        assertEquals(404, get("cms/folders/1", null).code);
        assertTrue(get("web/terms", null).body.contains("<h1>Terms</h1>"));
        assertEquals(200, get("images/500001", null).code);
        assertEquals(404, get("images/abc", null).code);
        assertEquals(8, get("app/v1/stores", null).jsonArray().size());
        assertEquals(404, get("nowhere", null).code);
        assertEquals(405, post("cms/folders/109822", RequestBody.create(JSON, "{}"), null).code);
    }

    // -- Helpers --

    private static final class Reply {
        final int code;
        final String body;

        Reply(Response response) throws IOException {
            code = response.code();
            body = response.body() == null ? "" : response.body().string();
            response.close();
        }

        JsonObject json() {
            return JsonParser.parseString(body).getAsJsonObject();
        }

        com.google.gson.JsonArray jsonArray() {
            return JsonParser.parseString(body).getAsJsonArray();
        }
    }

    private Reply send(Request.Builder request, String authorization) throws IOException {
        if (authorization != null) {
            request.header("Authorization", authorization);
        }
        return new Reply(http.newCall(request.build()).execute());
    }

    private Reply get(String path, String authorization) throws IOException {
        return send(new Request.Builder().url(base + path), authorization);
    }

    private Reply post(String path, RequestBody body, String authorization) throws IOException {
        return send(new Request.Builder().url(base + path).post(body), authorization);
    }

    private Reply put(String path, String json, String authorization) throws IOException {
        return send(new Request.Builder().url(base + path).put(RequestBody.create(JSON, json)), authorization);
    }

    private String clientToken() throws IOException {
        Reply r = post("auth/token", new FormBody.Builder().add("grant_type", "client_credentials")
                .add("client_id", "<AUTH_CLIENT_ID>").add("client_secret", "<AUTH_CLIENT_SECRET>").build(), null);
        assertEquals(200, r.code);
        return r.json().get("accessToken").getAsString();
    }

    private Reply passwordGrant(String clientToken, String email, String password) throws IOException {
        return post("auth/token", new FormBody.Builder().add("grant_type", "password")
                .add("username", email).add("password", password).build(), "Bearer " + clientToken);
    }

    private JsonObject signIn(String email, String password) throws IOException {
        Reply r = passwordGrant(clientToken(), email, password);
        assertEquals(200, r.code);
        return r.json();
    }

    private Reply refresh(String clientToken, String refreshToken) throws IOException {
        Request.Builder request = new Request.Builder().url(base + "auth/token")
                .post(new FormBody.Builder().add("grant_type", "refresh_token").add("refresh_token", refreshToken).build())
                .header("X-Correlation-Id", "test-correlation");
        return send(request, "bearer " + clientToken + ";" + refreshToken);
    }
}
