// Stand-in for the app's PHP backend (CommonUtilities.BASE_URL and IMAGE_BASE_URL_NEW), which cannot be had.
// JDK only, run from the repo root: `java stubs/backend/Backend.java` (stubs/services.sh does it).
// Serves /finally/android/<endpoint>.php and the images under /finally/ on 127.0.0.1:$FINALLY_BACKEND_PORT
// (8089), keeps its tables as properties files under $FINALLY_RUN_DIR/backend (target/run/backend),
// writes each OTP "SMS" to stdout, and makes each user's XMPP account on prosody through prosodyctl.
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.*;
import java.net.*;
import java.nio.charset.StandardCharsets;
import java.nio.file.*;
import java.time.LocalDate;
import java.time.Period;
import java.util.*;
import java.util.regex.*;

public class Backend {
    static final Path DATA = Path.of("stubs/backend/data");
    static final Path RUN = Path.of(System.getenv().getOrDefault("FINALLY_RUN_DIR", "target/run")).toAbsolutePath();
    static final Path STORE = RUN.resolve("backend");
    static final String[] TABLES = {"users", "gallery", "likes", "feedback", "counters"};
    static final Map<String, Map<String, Map<String, String>>> db = new HashMap<>();
    static final Map<String, Map<String, String>> users = table("users"), gallery = table("gallery"), likes = table("likes");
    static final Random random = new Random();
    record Upload(String name, byte[] data) {}

    public static void main(String[] args) throws Exception {
        Files.createDirectories(STORE.resolve("images"));
        for (String t : TABLES) {
            Path f = STORE.resolve(t + ".properties");
            if (!Files.exists(f)) continue;
            Properties p = new Properties();
            try (Reader r = Files.newBufferedReader(f)) { p.load(r); }
            for (String k : p.stringPropertyNames()) row(t, k.substring(0, k.indexOf('.'))).put(k.substring(k.indexOf('.') + 1), p.getProperty(k));
        }
        int port = Integer.parseInt(System.getenv().getOrDefault("FINALLY_BACKEND_PORT", "8089"));
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/finally/", ex -> {
            try { serve(ex); } catch (Exception e) { e.printStackTrace(); send(ex, 500, "text/plain", e.toString().getBytes()); }
        });
        server.start();
        Files.writeString(RUN.resolve("backend.pid"), ProcessHandle.current().pid() + "\n");
        System.out.println("Backend on http://127.0.0.1:" + port + "/finally/android/, data in " + STORE);
    }

    static Map<String, Map<String, String>> table(String t) { return db.computeIfAbsent(t, k -> new TreeMap<>()); }
    static Map<String, String> row(String t, String id) { return table(t).computeIfAbsent(id, k -> new TreeMap<>()); }

    static void save() throws IOException {
        for (String t : TABLES) {
            Properties p = new Properties();
            table(t).forEach((id, r) -> r.forEach((k, v) -> p.setProperty(id + "." + k, v)));
            try (Writer w = Files.newBufferedWriter(STORE.resolve(t + ".properties"))) { p.store(w, "stand-in backend table " + t); }
        }
    }

    static String nextId(String t) {
        Map<String, String> c = row("counters", "next");
        String id = String.valueOf(Long.parseLong(c.getOrDefault(t, "0")) + 1);
        c.put(t, id);
        return id;
    }

    static synchronized void serve(HttpExchange ex) throws Exception {
        String path = ex.getRequestURI().getPath().substring("/finally/".length());
        if (!path.startsWith("android/")) {
            Path f = STORE.resolve(path);
            if (!Files.isRegularFile(f)) f = DATA.resolve(path);
            if (path.contains("..") || !Files.isRegularFile(f)) send(ex, 404, "text/plain", "not found".getBytes());
            else send(ex, 200, URLConnection.guessContentTypeFromName(f.toString()), Files.readAllBytes(f));
            return;
        }
        Map<String, String> p = new HashMap<>();
        List<Upload> files = new ArrayList<>();
        form(ex.getRequestURI().getRawQuery(), p);
        byte[] body = ex.getRequestBody().readAllBytes();
        String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
        if (type.startsWith("multipart/form-data")) {
            String boundary = type.substring(type.indexOf("boundary=") + 9).replace("\"", "");
            for (String part : new String(body, StandardCharsets.ISO_8859_1).split("--" + Pattern.quote(boundary))) {
                int h = part.indexOf("\r\n\r\n");
                if (h < 0) continue;
                String head = part.substring(0, h);
                byte[] value = part.substring(h + 4, part.length() - 2).getBytes(StandardCharsets.ISO_8859_1);
                Matcher name = Pattern.compile("\\bname=\"([^\"]*)\"").matcher(head), file = Pattern.compile("filename=\"([^\"]*)\"").matcher(head);
                if (file.find()) files.add(new Upload(file.group(1), value));
                else if (name.find()) p.put(name.group(1), new String(value, StandardCharsets.UTF_8));
            }
        } else form(new String(body, StandardCharsets.UTF_8), p);
        String endpoint = path.substring("android/".length()).replace(".php", "");
        Object answer = api(endpoint, p, files);
        if (answer == null) { send(ex, 404, "text/plain", "no such endpoint".getBytes()); return; }
        save();
        send(ex, 200, "application/json; charset=utf-8", json(answer).getBytes(StandardCharsets.UTF_8));
    }

    static void form(String s, Map<String, String> p) {
        if (s == null || s.isEmpty()) return;
        for (String kv : s.split("&")) {
            int i = kv.indexOf('=');
            if (i > 0) p.put(URLDecoder.decode(kv.substring(0, i), StandardCharsets.UTF_8), URLDecoder.decode(kv.substring(i + 1), StandardCharsets.UTF_8));
        }
    }

    static void send(HttpExchange ex, int code, String type, byte[] b) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type == null ? "application/octet-stream" : type);
        ex.sendResponseHeaders(code, b.length);
        try (OutputStream o = ex.getResponseBody()) { o.write(b); }
    }

    static Object api(String endpoint, Map<String, String> p, List<Upload> files) throws Exception {
        String id = p.getOrDefault("user_id", "");
        Map<String, String> u = users.get(id);
        if (endpoint.equals("AddUserDetails") || endpoint.equals("AddUserFbDetails")) {
            boolean fb = endpoint.equals("AddUserFbDetails");
            String key = fb ? "facebook_id" : "mobile_number", value = p.getOrDefault(key, "").trim();
            if (value.isEmpty()) return fail(fb ? "Facebook id is required" : "Mobile number is required");
            id = find(key, value);
            if (id == null) {
                id = nextId("users");
                row("users", id).put(key, value);
                prosody("register", id, "localhost", "password");
            }
            u = users.get(id);
            copy(p, u, "device_id", "fcm_id", "email_id");
            if (!fb) sms(u);
            return ok(fb ? "Welcome" : "OTP sent", "userId", id, "is_user_new", u.containsKey("sex") ? "0" : "1");
        }
        if (endpoint.startsWith("get_all_")) {
            List<Object> list = new ArrayList<>();
            for (String[] c : csv(endpoint.equals("get_all_states") ? "states" : "cities"))
                if (c.length == 2 || c[1].equals(p.get("state_id"))) list.add(obj("id", c[0], "name", c[c.length - 1]));
            return obj("success", 1, endpoint.substring(8), list);
        }
        if (endpoint.equals("get_dating_interest")) {
            List<Object> list = new ArrayList<>();
            for (String[] c : csv("interests")) list.add(obj("id", c[0], "name", c[1], "icon", c[2]));
            return ok("", "DatingInterestData", list);
        }
        if (endpoint.equals("get_partner_details") || endpoint.equals("get_project_images")) {
            id = p.getOrDefault(endpoint.equals("get_partner_details") ? "partner_id" : "project_id", "");
            u = users.get(id);
        }
        if (u == null) return obj("success", endpoint.equals("resend_otp") ? 0 : "0", "message", "User not found");
        switch (endpoint) {
            case "resend_otp": sms(u); return obj("success", 1, "message", "OTP sent");
            case "SendOtpFb": {
                String other = find("mobile_number", p.getOrDefault("mobile_number", ""));
                if (other != null && !other.equals(id)) return fail("This mobile number belongs to another account");
                copy(p, u, "mobile_number");
                sms(u);
                return ok("OTP sent");
            }
            case "VerifyOtp":
                if (!p.getOrDefault("user_otp", "").equals(u.get("otp"))) return fail("Invalid OTP, please try again");
                u.remove("otp");
                return ok("OTP verified");
            case "AddUserName": {
                if (p.getOrDefault("user_name", "").isBlank()) return fail("Name is required");
                copy(p, u, "user_name");
                Upload photo = files.stream().filter(f -> f.data.length > 0).findFirst().orElse(null);
                String fburl = p.getOrDefault("user_image_fburl", "");
                if (photo != null) u.put("image", store(photo));
                else if (!fburl.isBlank()) try {
                    URLConnection c = new URL(fburl).openConnection();
                    c.setConnectTimeout(5000);
                    c.setReadTimeout(5000);
                    try (InputStream in = c.getInputStream()) { u.put("image", store(new Upload("facebook.jpg", in.readAllBytes()))); }
                } catch (IOException e) { System.out.println("Facebook picture not fetched: " + e); }
                return ok("Profile saved");
            }
            case "AddUserLifeDetails": copy(p, u, "birth_date", "email_id", "city_id", "profession", "distance", "login_fb"); return ok("Details saved");
            case "AddUserPersonalDetails": copy(p, u, "sex", "sexual_identity", "dating_interest", "marital_status"); return ok("Details saved");
            case "AddUserLocation": copy(p, u, "lat", "lon"); return ok("Location saved");
            case "UpdateAboutMe": copy(p, u, "about_me"); return ok("About me saved");
            case "UpdateUserDetails":
                copy(p, u, "sex", "sexual_identity", "marital_status", "dating_interest", "profession");
                if (p.containsKey("match_km")) u.put("distance", p.get("match_km"));
                return ok("Details updated");
            case "get_userprofile_details": return ok("", "UserProfileData", List.of(profile(id)));
            case "get_partner_details": return ok("", "PartnerProfileData", List.of(profile(id)));
            case "AddMultipleUserGallery": {
                if (files.isEmpty()) return fail("No image received");
                String gid = "", path = "";
                for (Upload f : files) {
                    gid = nextId("gallery");
                    row("gallery", gid).put("user_id", id);
                    gallery.get(gid).put("image", path = store(f));
                }
                return ok("Images uploaded", "id", gid, "ImagePath", path, "UserGalleryData", photos(id, "Image"));
            }
            case "get_user_gallery": case "get_current_user_gallery": return ok("", "UserGalleryData", photos(id, "Image"));
            case "get_project_images": {
                List<Object> list = new ArrayList<>();
                for (Map<String, String> g : gallery.values()) if (id.equals(g.get("user_id"))) list.add(obj("image", g.get("image")));
                return ok("", "ProjectImagesData", list);
            }
            case "DeleteUserImages":
                for (String gid : p.getOrDefault("images_id", "").split(","))
                    if (gallery.containsKey(gid.trim()) && id.equals(gallery.get(gid.trim()).get("user_id")))
                        Files.deleteIfExists(STORE.resolve(gallery.remove(gid.trim()).get("image")));
                return ok("Images deleted");
            case "AddUserLike": case "AddUserDisLike": {
                String partner = p.getOrDefault("partner_id", "");
                if (!users.containsKey(partner) || partner.equals(id)) return fail("Partner not found");
                boolean like = endpoint.equals("AddUserLike");
                row("likes", id + "-" + partner).put("like", like ? "1" : "0");
                return ok(!like ? "Disliked" : liked(partner, id) ? "It's a match" : "Liked");
            }
            case "get_dating_matches": case "get_dating_matches_nearby": {
                if (p.containsKey("user_lat") && p.containsKey("user_lon")) { u.put("lat", p.get("user_lat")); u.put("lon", p.get("user_lon")); }
                List<Object> list = new ArrayList<>();
                for (Map.Entry<String, Double> m : matches(id)) {
                    Map<String, String> o = users.get(m.getKey());
                    Map<String, Object> d = profile(m.getKey());
                    d.putAll(endpoint.equals("get_dating_matches_nearby") ? obj("lat", o.get("lat"), "lon", o.get("lon"))
                            : obj("emailId", o.get("email_id"), "profileImage", o.get("image"), "Distance", String.format(Locale.US, "%.1f km", m.getValue())));
                    list.add(d);
                }
                return ok("", endpoint.equals("get_dating_matches") ? "PartnersData" : "PartnersMapData", list);
            }
            case "get_chat_partners": {
                List<Object> list = new ArrayList<>();
                for (String v : users.keySet())
                    if (liked(id, v) && liked(v, id))
                        list.add(obj("id", v, "name", users.get(v).get("user_name"), "LastMessage", "", "LastMessageTime", "", "profileImage", users.get(v).get("image")));
                return ok("", "ChatPartnersData", list);
            }
            case "AddUserFeedback": {
                if (p.getOrDefault("feedback", "").isBlank()) return fail("Feedback is required");
                Map<String, String> f = row("feedback", nextId("feedback"));
                f.put("user_id", id);
                f.put("feedback", p.get("feedback"));
                f.put("time", new Date().toString());
                return ok("Thank you for your feedback");
            }
            case "DeleteUserAccount": {
                for (String gid : new ArrayList<>(gallery.keySet()))
                    if (id.equals(gallery.get(gid).get("user_id"))) Files.deleteIfExists(STORE.resolve(gallery.remove(gid).get("image")));
                if (u.containsKey("image")) Files.deleteIfExists(STORE.resolve(u.get("image")));
                String me = id;
                likes.keySet().removeIf(k -> k.startsWith(me + "-") || k.endsWith("-" + me));
                users.remove(id);
                prosody("deluser", id + "@localhost");
                return ok("Account deleted");
            }
        }
        return null;
    }

    // Other users with name, sex and location, within the user's distance (km), not yet liked or disliked, nearest first.
    static List<Map.Entry<String, Double>> matches(String id) {
        Map<String, String> me = users.get(id);
        double max = number(me.get("distance"));
        List<Map.Entry<String, Double>> list = new ArrayList<>();
        for (String v : users.keySet()) {
            Map<String, String> o = users.get(v);
            if (v.equals(id) || likes.containsKey(id + "-" + v) || !o.containsKey("user_name") || !o.containsKey("sex") || !o.containsKey("lat") || !me.containsKey("lat")) continue;
            double la1 = Math.toRadians(number(me.get("lat"))), la2 = Math.toRadians(number(o.get("lat")));
            double dla = la2 - la1, dlo = Math.toRadians(number(o.get("lon")) - number(me.get("lon")));
            double km = 2 * 6371 * Math.asin(Math.sqrt(Math.pow(Math.sin(dla / 2), 2) + Math.cos(la1) * Math.cos(la2) * Math.pow(Math.sin(dlo / 2), 2)));
            if (km <= max) list.add(Map.entry(v, km));
        }
        list.sort(Map.Entry.comparingByValue());
        return list;
    }

    static Map<String, Object> profile(String id) throws IOException {
        Map<String, String> u = users.get(id);
        String age = "", city = "";
        List<String> interests = new ArrayList<>();
        try {
            String[] b = u.get("birth_date").split("-");
            age = String.valueOf(Period.between(LocalDate.of(Integer.parseInt(b[0]), Integer.parseInt(b[1]), Integer.parseInt(b[2])), LocalDate.now()).getYears());
        } catch (RuntimeException e) { /* no birth date yet */ }
        for (String[] c : csv("cities")) if (c[0].equals(u.get("city_id"))) city = c[2];
        List<String> ids = Arrays.asList(u.getOrDefault("dating_interest", "").split("\\s*,\\s*"));
        for (String[] c : csv("interests")) if (ids.contains(c[0])) interests.add(c[1]);
        return obj("id", id, "name", u.get("user_name"), "age", age, "city", city,
                "sex", label(u.get("sex"), "Man", "Woman"), "sexualIdentity", label(u.get("sexual_identity"), "Straight", "Lesbian", "Bisexual"),
                "maritalStatus", label(u.get("marital_status"), "Single", "Married"), "Interest", String.join(",", interests),
                "profession", u.get("profession"), "aboutMe", u.get("about_me"), "ProfileImage", u.get("image"),
                "matchKm", u.get("distance"), "Images", photos(id, "img"));
    }

    static List<Object> photos(String id, String key) {
        List<Object> list = new ArrayList<>();
        gallery.entrySet().stream().filter(g -> id.equals(g.getValue().get("user_id"))).sorted(Comparator.comparingLong(g -> Long.parseLong(g.getKey())))
                .forEach(g -> list.add(obj("id", g.getKey(), key, g.getValue().get("image"))));
        return list;
    }

    static String label(String code, String... labels) {
        try { return labels[Integer.parseInt(code)]; } catch (RuntimeException e) { return ""; }
    }

    static double number(String s) {
        try { return Double.parseDouble(s); } catch (RuntimeException e) { return 0; }
    }

    static boolean liked(String user, String partner) { return "1".equals(likes.getOrDefault(user + "-" + partner, Map.of()).get("like")); }

    static String find(String key, String value) {
        for (String id : users.keySet()) if (value.equals(users.get(id).get(key))) return id;
        return null;
    }

    static void copy(Map<String, String> p, Map<String, String> u, String... keys) {
        for (String k : keys) if (p.containsKey(k)) u.put(k, p.get(k));
    }

    static String store(Upload f) throws IOException {
        String name = nextId("images") + "_" + f.name.replaceAll("[^A-Za-z0-9._-]", "_");
        Files.write(STORE.resolve("images").resolve(name), f.data);
        return "images/" + name;
    }

    // No SMS can be sent here: the "SMS" goes to the log; SmsReceiver reads the 4 characters after ": ".
    static void sms(Map<String, String> u) {
        String code = String.format("%04d", random.nextInt(10000));
        u.put("otp", code);
        System.out.println("SMS to " + u.get("mobile_number") + ": Your Finally verification code: " + code);
    }

    static void prosody(String... args) {
        List<String> cmd = new ArrayList<>(List.of("prosodyctl", "--config", System.getenv().getOrDefault("FINALLY_PROSODY_CFG", "stubs/prosody/prosody.cfg.lua")));
        cmd.addAll(List.of(args));
        try {
            ProcessBuilder pb = new ProcessBuilder(cmd).redirectErrorStream(true).redirectOutput(ProcessBuilder.Redirect.INHERIT);
            pb.environment().put("FINALLY_RUN_DIR", RUN.toString());
            System.out.println("prosodyctl " + String.join(" ", args) + ": exit " + pb.start().waitFor());
        } catch (IOException | InterruptedException e) { System.out.println("XMPP account not changed (" + e + ")"); }
    }

    static final Map<String, List<String[]>> CSV = new HashMap<>();

    // The data files do not change while the server runs: each is read once (a match list asks for them per match).
    static List<String[]> csv(String name) throws IOException {
        List<String[]> rows = CSV.get(name);
        if (rows != null) return rows;
        rows = new ArrayList<>();
        for (String l : Files.readAllLines(DATA.resolve(name + ".csv"))) if (!l.startsWith("#") && !l.isBlank()) rows.add(l.split(","));
        CSV.put(name, rows);
        return rows;
    }

    static Map<String, Object> obj(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
        return m;
    }

    static Map<String, Object> ok(String message, Object... kv) {
        Map<String, Object> m = obj("success", "1", "message", message);
        m.putAll(obj(kv));
        return m;
    }

    static Map<String, Object> fail(String message) { return obj("success", "0", "message", message); }

    static String json(Object o) {
        if (o instanceof Map<?, ?> m) {
            StringJoiner j = new StringJoiner(",", "{", "}");
            m.forEach((k, v) -> j.add(json(k) + ":" + json(v)));
            return j.toString();
        }
        if (o instanceof List<?> l) {
            StringJoiner j = new StringJoiner(",", "[", "]");
            l.forEach(v -> j.add(json(v)));
            return j.toString();
        }
        if (o instanceof Number) return o.toString();
        StringBuilder b = new StringBuilder("\"");
        for (char c : String.valueOf(o == null ? "" : o).toCharArray())
            b.append(c == '"' || c == '\\' ? "\\" + c : c < 0x20 ? String.format("\\u%04x", (int) c) : String.valueOf(c));
        return b.append('"').toString();
    }
}
