// Stand-in for the customer ("biz") API and the consent API: accounts from data/customers.json, changed in memory.
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import standin.BackendServer.HttpError;
import standin.BackendServer.Reply;
import standin.BackendServer.Request;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Base64;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

/**
 * The accounts and everything a signed-in customer can read or change: profile, addresses,
 * password, communication settings (also set through the consent API), plastic card, loyalty card
 * image and the permanent-rounding pool. Every method that touches state is synchronized.
 */
final class Customers {

    /** The consent API's Basic credentials (literal placeholders, as in the app's build). */
    static final String CONSENT_USER = "<CONSENT_API_USER>";
    static final String CONSENT_PASSWORD = "<CONSENT_API_PASSWORD>";
    static final long PERMANENT_ROUNDING_POOL = 2001;

    /** The seven flags, in the order of the consent confirmation string. */
    private static final String[] CONSENT_ORDER = {
            "personalEmailAllowed", "personalMailAllowed", "personalSmsAllowed",
            "nonPersonalEmailAllowed", "nonPersonalMailAllowed", "nonPersonalSmsAllowed",
            "profilingAllowed"};
    private static final Set<String> GENDERS = Set.of("Family", "Company", "Male", "Female");
    private static final String[] ADDRESS_TEXT_FIELDS = {
            "country", "city", "zip", "street", "firstname", "surname", "telephoneNumber"};

    private static final class Account {
        JsonObject customer;
        String password;
        String cardStatus;
        final Map<String, Boolean> settings = new LinkedHashMap<>();

        String email() {
            return customer.get("email").getAsString();
        }

        JsonObject loyalty() {
            JsonElement e = customer.get("loyalityMemberInformation");
            return e != null && e.isJsonObject() ? e.getAsJsonObject() : null;
        }
    }

    private final Map<Integer, Account> accounts = new LinkedHashMap<>();
    private final JsonArray countries;
    private Auth auth;

    Customers(Path dataDir) throws IOException {
        JsonArray list = JsonParser.parseString(read(dataDir.resolve("customers.json"))).getAsJsonArray();
        for (JsonElement e : list) {
            JsonObject entry = e.getAsJsonObject();
            Account a = new Account();
            a.customer = entry.getAsJsonObject("customer");
            a.password = entry.get("password").getAsString();
            a.cardStatus = entry.has("cardStatus") ? entry.get("cardStatus").getAsString() : "CanBeOrdered";
            JsonObject settings = entry.has("communicationSettings")
                    ? entry.getAsJsonObject("communicationSettings") : new JsonObject();
            for (String key : CONSENT_ORDER) {
                a.settings.put(key, settings.has(key) && settings.get(key).getAsBoolean());
            }
            accounts.put(a.customer.get("customerId").getAsInt(), a);
        }
        countries = JsonParser.parseString(read(dataDir.resolve("countries.json"))).getAsJsonArray();
    }

    void register(BackendServer s, Auth auth) {
        this.auth = auth;
        s.route("GET", "biz/customers/me", this::customer);
        s.route("PUT", "biz/customers/me", this::updateCustomer);
        s.route("PUT", "biz/customers/me/address", this::updateAddress);
        s.route("PUT", "biz/customers/me/password", this::changePassword);
        s.route("GET", "biz/customers/me/communication-settings", r -> Reply.json(settingsJson(me(r))));
        s.route("GET", "biz/customers/me/plastic-card", r -> Reply.json(cardJson(me(r))));
        s.route("POST", "biz/customers/me/plastic-card", this::orderCard);
        s.route("GET", "biz/customers/me/loyalty-cards", this::loyaltyCards);
        s.route("PUT", "biz/customers/me/permanent-rounding", this::permanentRounding);
        s.route("GET", "biz/misc/countries", r -> {
            auth.requireClient(r);
            return Reply.json(countries.deepCopy());
        });
        s.route("PUT", "consent/confirmations", this::confirm);
    }

    // -- Sign-in --

    /** The customer id when e-mail (any letter case) and password match, else null. */
    synchronized Integer signIn(String email, String password) {
        Account a = byEmail(email);
        return a != null && a.password.equals(password) ? a.customer.get("customerId").getAsInt() : null;
    }

    // -- Customer API --

    private Account me(Request r) {
        Account a = accounts.get(auth.customerId(r));
        if (a == null) {
            throw new HttpError(401, "invalid_token");
        }
        return a;
    }

    private synchronized Reply customer(Request r) {
        return Reply.json(me(r).customer.deepCopy());
    }

    /** Stores the profile fields and addresses that are given; loyalty data stays server-side. */
    private synchronized Reply updateCustomer(Request r) {
        Account a = me(r);
        JsonObject body = r.jsonObject();
        String firstname = text(body, "firstname");
        String surname = text(body, "surname");
        String gender = text(body, "gender");
        String birthdate = text(body, "birthdate");
        String email = text(body, "email");
        if (gender != null && !GENDERS.contains(gender)) {
            throw new HttpError(400, "gender must be one of " + GENDERS);
        }
        if (birthdate != null && !isDate(birthdate, "yyyy-MM-dd'T'HH:mm:ss")) {
            throw new HttpError(400, "birthdate must be yyyy-MM-dd'T'HH:mm:ss");
        }
        if (email != null) {
            if (!email.matches("[^@\\s]+@[^@\\s]+")) {
                throw new HttpError(400, "malformed email");
            }
            Account other = byEmail(email);
            if (other != null && other != a) {
                throw new HttpError(409, "email_taken");
            }
        }
        JsonArray billing = addresses(body, "billingAddresses", a);
        JsonArray delivery = addresses(body, "deliveryAddresses", a);

        JsonObject c = a.customer;
        if (firstname != null) c.addProperty("firstname", firstname);
        if (surname != null) c.addProperty("surname", surname);
        if (gender != null) c.addProperty("gender", gender);
        if (birthdate != null) c.addProperty("birthdate", birthdate);
        if (email != null) c.addProperty("email", email);
        if (billing != null) c.add("billingAddresses", billing);
        if (delivery != null) c.add("deliveryAddresses", delivery);
        return Reply.json(c.deepCopy());
    }

    /** Updates the billing address with the same addressId, else the first one (or adds it). */
    private synchronized Reply updateAddress(Request r) {
        Account a = me(r);
        JsonObject given = address(r.jsonObject(), 0);
        JsonArray billing = a.customer.getAsJsonArray("billingAddresses");
        if (billing == null) {
            billing = new JsonArray();
            a.customer.add("billingAddresses", billing);
        }
        JsonObject target = null;
        for (JsonElement e : billing) {
            JsonElement id = e.getAsJsonObject().get("addressId");
            if (id != null && id.equals(given.get("addressId"))) {
                target = e.getAsJsonObject();
            }
        }
        if (target == null && billing.size() > 0) {
            target = billing.get(0).getAsJsonObject();
        }
        if (target == null) {
            target = new JsonObject();
            target.addProperty("addressId", nextAddressId(a));
            billing.add(target);
        }
        for (String f : ADDRESS_TEXT_FIELDS) {
            target.add(f, given.get(f));
        }
        return Reply.json(target.deepCopy());
    }

    private synchronized Reply changePassword(Request r) {
        Account a = me(r);
        JsonObject body = r.jsonObject();
        String oldPassword = text(body, "oldPassword");
        String newPassword = text(body, "newPassword");
        boolean ok = a.password.equals(oldPassword) && newPassword != null && !newPassword.isEmpty();
        if (ok) {
            a.password = newPassword;
        }
        return Reply.json(new JsonPrimitive(ok));
    }

    private synchronized JsonObject settingsJson(Account a) {
        JsonObject o = new JsonObject();
        a.settings.forEach(o::addProperty);
        return o;
    }

    private synchronized JsonObject cardJson(Account a) {
        JsonObject o = new JsonObject();
        o.addProperty("status", a.cardStatus);
        return o;
    }

    /** Orders the card when it can be ordered; otherwise 409, and the status stays. */
    private synchronized Reply orderCard(Request r) {
        Account a = me(r);
        if (!"CanBeOrdered".equals(a.cardStatus)) {
            throw new HttpError(409, "card_not_orderable");
        }
        a.cardStatus = "IsOrdered";
        return Reply.json(cardJson(a));
    }

    /** One card image for a club member, none for anyone else. */
    private Reply loyaltyCards(Request r) {
        String memberId;
        synchronized (this) {
            JsonObject loyalty = me(r).loyalty();
            memberId = loyalty == null ? null : loyalty.get("loyalityMemberId").getAsString();
        }
        JsonArray cards = new JsonArray();
        if (memberId != null) {
            JsonObject card = new JsonObject();
            card.addProperty("validFrom", "2020-01-01T00:00:00");
            card.addProperty("validTo", "2035-12-31T23:59:59");
            card.addProperty("fileExtensions", "png");
            card.addProperty("binaryCard", Base64.getEncoder().encodeToString(Png.card(memberId)));
            cards.add(card);
        }
        return Reply.json(cards);
    }

    /** Sets pool 2001 to 1 (active) or 0. */
    private synchronized Reply permanentRounding(Request r) {
        Account a = me(r);
        String active = r.query.get("active");
        if (!"true".equals(active) && !"false".equals(active)) {
            throw new HttpError(400, "query parameter active must be true or false");
        }
        JsonObject loyalty = a.loyalty();
        if (loyalty == null) {
            throw new HttpError(409, "not_a_club_member");
        }
        JsonObject pool = pool(loyalty, PERMANENT_ROUNDING_POOL);
        if (pool == null) {
            pool = new JsonObject();
            pool.addProperty("poolId", PERMANENT_ROUNDING_POOL);
            pool.add("tags", new JsonArray());
            loyalty.getAsJsonArray("pools").add(pool);
        }
        pool.addProperty("value", "true".equals(active) ? 1 : 0);
        return Reply.noContent();
    }

    // -- Consent API --

    /** Applies "J#N#J#J#N#N#J#J#J#dd.MM.yyyy#???#email" to that customer's settings. */
    private synchronized Reply confirm(Request r) {
        String expected = CONSENT_USER + ":" + CONSENT_PASSWORD;
        String header = r.header("Authorization");
        String given = null;
        if (header != null && header.regionMatches(true, 0, "Basic ", 0, 6)) {
            try {
                given = new String(Base64.getDecoder().decode(header.substring(6).trim()), StandardCharsets.UTF_8);
            } catch (IllegalArgumentException e) {
                given = null;
            }
        }
        if (!expected.equals(given)) {
            throw new HttpError(401, "invalid_credentials");
        }
        JsonObject body = r.jsonObject();
        String timestamp = text(body, "confirmationTimestamp");
        String confirmation = text(body, "confirmation");
        if (timestamp == null || !isDate(timestamp, "yyyy-MM-dd'T'HH:mm:ss") || confirmation == null) {
            throw new HttpError(400, "confirmationTimestamp and confirmation are required");
        }
        String[] f = confirmation.split("#", 12);
        boolean wellFormed = f.length == 12 && "J".equals(f[7]) && "J".equals(f[8])
                && isDate(f[9], "dd.MM.yyyy") && "???".equals(f[10]) && !f[11].isEmpty();
        for (int i = 0; wellFormed && i < CONSENT_ORDER.length; i++) {
            wellFormed = f[i].equals("J") || f[i].equals("N");
        }
        if (!wellFormed) {
            throw new HttpError(400, "malformed confirmation");
        }
        Account a = byEmail(f[11]);
        if (a == null) {
            throw new HttpError(404, "unknown_customer");
        }
        for (int i = 0; i < CONSENT_ORDER.length; i++) {
            a.settings.put(CONSENT_ORDER[i], f[i].equals("J"));
        }
        return Reply.json(new JsonObject());
    }

    // -- Test hooks (null for an unknown e-mail) --

    synchronized boolean isPermanentRounding(String email) {
        Account a = byEmail(email);
        JsonObject pool = a == null || a.loyalty() == null ? null : pool(a.loyalty(), PERMANENT_ROUNDING_POOL);
        return pool != null && pool.get("value").getAsLong() == 1;
    }

    synchronized String cardStatus(String email) {
        Account a = byEmail(email);
        return a == null ? null : a.cardStatus;
    }

    synchronized Map<String, Boolean> communicationSettings(String email) {
        Account a = byEmail(email);
        return a == null ? null : Collections.unmodifiableMap(new LinkedHashMap<>(a.settings));
    }

    synchronized String firstname(String email) {
        Account a = byEmail(email);
        return a == null ? null : text(a.customer, "firstname");
    }

    synchronized String password(String email) {
        Account a = byEmail(email);
        return a == null ? null : a.password;
    }

    // -- Helpers --

    private Account byEmail(String email) {
        for (Account a : accounts.values()) {
            if (a.email().equalsIgnoreCase(email == null ? "" : email.trim())) {
                return a;
            }
        }
        return null;
    }

    private static JsonObject pool(JsonObject loyalty, long poolId) {
        for (JsonElement e : loyalty.getAsJsonArray("pools")) {
            if (e.getAsJsonObject().get("poolId").getAsLong() == poolId) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    /** The addresses given under name (null when absent), each normalised; new ones get an id. */
    private JsonArray addresses(JsonObject body, String name, Account a) {
        JsonElement e = body.get(name);
        if (e == null || e.isJsonNull()) {
            return null;
        }
        if (!e.isJsonArray()) {
            throw new HttpError(400, name + " must be an array");
        }
        JsonArray result = new JsonArray();
        int nextId = nextAddressId(a);
        for (JsonElement item : e.getAsJsonArray()) {
            JsonObject address = address(item, nextId);
            if (address.get("addressId").getAsInt() == nextId) {
                nextId++;
            }
            result.add(address);
        }
        return result;
    }

    /** Only the Address fields, as strings (addressId a number); the country must be a known code. */
    private JsonObject address(JsonElement e, int idIfMissing) {
        if (!e.isJsonObject()) {
            throw new HttpError(400, "an address must be an object");
        }
        JsonObject in = e.getAsJsonObject();
        JsonObject out = new JsonObject();
        JsonElement id = in.get("addressId");
        try {
            out.addProperty("addressId", id == null || id.isJsonNull() ? idIfMissing : id.getAsInt());
        } catch (RuntimeException ex) {
            throw new HttpError(400, "addressId must be a number");
        }
        for (String f : ADDRESS_TEXT_FIELDS) {
            out.add(f, textElement(in, f));
        }
        String country = text(in, "country");
        if (country != null && !isCountry(country)) {
            throw new HttpError(400, "unknown country code " + country);
        }
        return out;
    }

    private boolean isCountry(String code) {
        for (JsonElement c : countries) {
            if (c.getAsJsonObject().get("countryCode").getAsString().equals(code)) {
                return true;
            }
        }
        return false;
    }

    private static int nextAddressId(Account a) {
        int max = 0;
        for (String list : new String[]{"billingAddresses", "deliveryAddresses"}) {
            JsonArray addresses = a.customer.getAsJsonArray(list);
            for (JsonElement e : addresses == null ? new JsonArray() : addresses) {
                JsonElement id = e.getAsJsonObject().get("addressId");
                max = id == null || id.isJsonNull() ? max : Math.max(max, id.getAsInt());
            }
        }
        return max + 1;
    }

    /** A string field (numbers and booleans as text), null when absent or null, 400 for objects/arrays. */
    private static String text(JsonObject o, String name) {
        JsonElement e = textElement(o, name);
        return e.isJsonNull() ? null : e.getAsString();
    }

    private static JsonElement textElement(JsonObject o, String name) {
        JsonElement e = o.get(name);
        if (e == null || e.isJsonNull()) {
            return JsonNull.INSTANCE;
        }
        if (!e.isJsonPrimitive()) {
            throw new HttpError(400, name + " must be a string");
        }
        return new JsonPrimitive(e.getAsString());
    }

    private static boolean isDate(String s, String pattern) {
        SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.ROOT);
        format.setLenient(false);
        ParsePosition pos = new ParsePosition(0);
        return format.parse(s, pos) != null && pos.getIndex() == s.length();
    }

    private static String read(Path file) throws IOException {
        return new String(Files.readAllBytes(file), StandardCharsets.UTF_8);
    }
}
