// Stand-in for the app's backend server: account routes (login, token, password, register, forgotten
// password, profile, push binding, statistics, update check, home pictures, dictionaries).
//
// Data keys kept here: companies [{id,name,uuid}], users [{id,companyId,phonenumber,pwdMd5 (lowercase
// MD5 hex of the plain password),username,pwdNeedChange ("0" = must change at first login),path,email}],
// tokens {token: userId}, smsCodes {phone: code}, resetAllowed [phone], picCodes {key: code},
// homePics, appVersion, equipmentManufacturers, networkStandards, statistics, pushBindings.
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Random;
import java.util.UUID;

import javax.imageio.ImageIO;

import static server.BackendServer.err;
import static server.BackendServer.find;
import static server.BackendServer.ok;

public class AccountRoutes {
    /** res code the login screens read as "wrong account or password". */
    static final int RES_BAD_LOGIN = 1200;
    static final Random RND = new Random();

    public static void register(BackendServer s) {
        s.route("login/doLogin", r -> login(s, r));
        s.route("login/checkToken", r -> {
            JsonObject u = r.user();
            return u == null ? err(BackendServer.RES_FAIL, "token invalid") : ok(userOut(u));
        });
        s.route("login/loginOut", r -> {
            String t = r.p("token") != null && !r.p("token").isEmpty() ? r.p("token") : r.cookies.get("TOKEN");
            if (t != null) tokens(s).remove(t);
            return ok(null);
        });
        s.route("companyUser/changePass", r -> {
            JsonObject u = r.user();
            if (u == null || (r.p("userId") != null && !r.p("userId").equals(str(u, "id")))) return err(BackendServer.RES_FAIL, "need login");
            if (!str(u, "pwdMd5").equalsIgnoreCase(String.valueOf(r.p("oldPassMd5")))) return err(BackendServer.RES_FAIL, "old password wrong");
            if (empty(r.p("newPass"))) return err(BackendServer.RES_FAIL, "new password empty");
            u.addProperty("pwdMd5", md5(r.p("newPass")));
            u.addProperty("pwdNeedChange", "1");
            return ok(null);
        });
        s.route("companyUser/edit", r -> {
            JsonObject u = r.user();
            if (u == null) return err(BackendServer.RES_FAIL, "need login");
            String f = r.files.get("file");
            if (f == null) return err(BackendServer.RES_FAIL, "no file");
            u.addProperty("path", f);
            return ok(null);
        });
        s.route("companyUser/updateUser", r -> {
            JsonObject u = r.user();
            if (u == null) return err(BackendServer.RES_FAIL, "need login");
            if (empty(r.p("userName"))) return err(BackendServer.RES_FAIL, "name empty");
            u.addProperty("username", r.p("userName"));
            return ok(null);
        });
        s.route("com/company/getCompanyInfos", r -> {
            JsonArray out = new JsonArray();
            for (JsonElement e : s.arr("companies")) {
                JsonObject c = e.getAsJsonObject(), o = new JsonObject();
                o.add("name", c.get("name"));
                o.add("uuid", c.get("uuid"));
                out.add(o);
            }
            return ok(out);
        });

        // registration
        BackendServer.Route checkFree = r -> userByPhone(s, phone(r)) == null ? ok(null) : err(BackendServer.RES_FAIL, "phone already registered");
        s.route("companyUser/validateUserPhone", checkFree);
        s.route("companyUser/vali_mobile", checkFree);
        s.route("companyUser/sendCode4Register", r -> {
            String ph = phone(r);
            if (empty(ph) || !ph.matches("1\\d{10}")) return err(BackendServer.RES_FAIL, "bad phone");
            if (userByPhone(s, ph) != null) return err(BackendServer.RES_FAIL, "phone already registered");
            return sendCode(s, ph);
        });
        s.route("companyUser/registerUser", r -> {
            String ph = phone(r);
            if (userByPhone(s, ph) != null) return err(BackendServer.RES_FAIL, "phone already registered");
            if (!codeMatches(s, ph, r.p("verifyCode"))) return err(BackendServer.RES_FAIL, "bad verify code");
            if (empty(r.p("pwdMd5"))) return err(BackendServer.RES_FAIL, "password empty");
            JsonObject c = find(s.arr("companies"), "uuid", r.p("uuid") == null ? null : r.p("uuid").toUpperCase());
            if (c == null) return err(BackendServer.RES_FAIL, "unknown company");
            JsonObject u = new JsonObject();
            u.addProperty("id", String.valueOf(BackendServer.nextId(s.arr("users"))));
            u.add("companyId", c.get("id"));
            u.addProperty("phonenumber", ph);
            u.addProperty("pwdMd5", r.p("pwdMd5").toLowerCase());
            u.addProperty("username", "");
            u.addProperty("pwdNeedChange", "1");
            u.addProperty("path", "");
            if (!empty(r.p("mail"))) u.addProperty("email", r.p("mail"));
            s.arr("users").add(u);
            obj(s, "smsCodes").remove(ph);
            return ok(null);
        });

        // forgotten password: phone check, picture code, SMS code, verify, new password
        s.route("companyUser/testPhoneNumIsExist", r -> userByPhone(s, phone(r)) != null ? ok(null) : err(BackendServer.RES_FAIL, "phone not registered"));
        s.route("companyUser/getVerifyImage4ForgetPwd", r -> {
            StringBuilder code = new StringBuilder();
            for (int i = 0; i < 4; i++) code.append("ABCDEFGHJKLMNPQRSTUVWXYZ23456789".charAt(RND.nextInt(32)));
            String key = UUID.randomUUID().toString().replace("-", "");
            obj(s, "picCodes").addProperty(key, code.toString());
            JsonObject d = new JsonObject();
            d.addProperty("verifyCode", code.toString());
            d.addProperty("imageUrl", "companyUser/verifyImage?key=" + key);
            return ok(d);
        });
        s.route("companyUser/verifyImage", r -> {
            JsonElement c = obj(s, "picCodes").get(String.valueOf(r.p("key")));
            return c == null ? null : new BackendServer.Raw(codeImage(c.getAsString()), "image/png");
        });
        BackendServer.Route forgetSend = r -> {
            String ph = phone(r);
            if (userByPhone(s, ph) == null) return err(BackendServer.RES_FAIL, "phone not registered");
            return sendCode(s, ph);
        };
        s.route("companyUser/sendCode4ForgetPwd", forgetSend);
        s.route("com/ctrl/companyUserInfo/forgetUser", forgetSend);
        s.route("companyUser/verifyCode4ForgetPwd", r -> {
            String ph = phone(r);
            if (userByPhone(s, ph) == null) return err(BackendServer.RES_FAIL, "phone not registered");
            boolean right = codeMatches(s, ph, r.p("verifyCode"));
            JsonArray allowed = s.arr("resetAllowed");
            if (right) {
                obj(s, "smsCodes").remove(ph);
                allowed.add(ph);
            }
            JsonObject d = new JsonObject();
            d.addProperty("isRight", right ? 1 : 0);
            return ok(d);
        });
        s.route("companyUser/forgetModifyPassword", r -> {
            String ph = phone(r);
            JsonObject u = userByPhone(s, ph);
            if (u == null) return err(BackendServer.RES_FAIL, "phone not registered");
            JsonArray allowed = s.arr("resetAllowed");
            if (!allowed.contains(new com.google.gson.JsonPrimitive(ph))) return err(BackendServer.RES_FAIL, "verify code first");
            if (empty(r.p("newPass"))) return err(BackendServer.RES_FAIL, "new password empty");
            u.addProperty("pwdMd5", md5(r.p("newPass")));
            allowed.remove(new com.google.gson.JsonPrimitive(ph));
            return ok(null);
        });

        // update check and statistics
        s.route("com/app/update", r -> {
            JsonObject v = s.data().getAsJsonObject("appVersion");
            int have = 0;
            try { have = Integer.parseInt(String.valueOf(r.p("versionCode"))); } catch (NumberFormatException ignored) { }
            JsonObject d = new JsonObject();
            d.addProperty("update", have < v.get("versionCode").getAsInt());
            d.add("version", v.get("version"));
            d.add("updateLog", v.get("updateLog"));
            d.addProperty("target_size", String.valueOf(s.staticFile(v.get("path").getAsString()).bytes.length));
            d.add("path", v.get("path"));
            return ok(d);
        });
        s.route("login/loginLog", r -> {
            if (empty(r.p("statistics"))) return err(BackendServer.RES_FAIL, "no statistics");
            JsonObject e = new JsonObject();
            JsonObject u = r.user();
            if (u != null) e.add("userId", u.get("id"));
            e.addProperty("time", System.currentTimeMillis());
            JsonElement st;
            try { st = JsonParser.parseString(r.p("statistics")); } catch (RuntimeException ex) { return err(BackendServer.RES_FAIL, "statistics not JSON"); }
            e.add("statistics", st);
            s.arr("statistics").add(e);
            return ok(null);
        });
        s.route("com/courseware/statistics", r -> {
            JsonObject u = r.user();
            if (u == null) return err(BackendServer.RES_FAIL, "need login");
            JsonArray out = new JsonArray();
            for (JsonElement e : s.arr("statistics")) {
                JsonObject o = e.getAsJsonObject();
                if (o.has("userId") && o.get("userId").getAsString().equals(str(u, "id"))) out.add(o.get("statistics"));
            }
            return ok(out);
        });

        // push binding
        s.route("mobilePush/insertUmengPush", r -> bindPush(s, r, "deviceToken", "terminalType", "appId"));
        s.route("mobilePush/insertPush", r -> bindPush(s, r, "deviceUserid", "channelId"));

        // home pictures and dictionaries
        s.route("home/picList", r -> ok(s.arr("homePics")));
        s.route("com/practice/dictitemList", r -> ok(s.arr("equipmentManufacturers")));
        s.route("com/practice/classifyList", r -> ok(s.arr("networkStandards")));
    }

    static Object login(BackendServer s, BackendServer.Req r) {
        JsonObject u = userByPhone(s, r.p("phoneNumber"));
        if (u == null || empty(r.p("pwdMd5")) || !str(u, "pwdMd5").equalsIgnoreCase(r.p("pwdMd5"))) return err(RES_BAD_LOGIN, "wrong account or password");
        JsonObject company = find(s.arr("companies"), "id", str(u, "companyId"));
        JsonObject asked = r.p("uuid") == null ? null : find(s.arr("companies"), "uuid", r.p("uuid").toUpperCase());
        if (asked != null && asked != company) return err(RES_BAD_LOGIN, "account not in this company");
        String token = UUID.randomUUID().toString().replace("-", "");
        tokens(s).addProperty(token, str(u, "id"));
        r.setCookie("TOKEN", token);
        r.setCookie("USER_ADDR", str(u, "phonenumber"));
        if (company != null) r.setCookie("UUID", str(company, "uuid"));
        JsonObject o = ok(userOut(u));
        o.addProperty("tokenVal", token);
        o.addProperty("companyName", company == null ? "" : str(company, "name"));
        return o;
    }

    /** The user as the app reads it (model User via gson, plus pwdNeedChange read from the JSON). */
    static JsonObject userOut(JsonObject u) {
        JsonObject o = new JsonObject();
        for (String k : new String[] {"id", "username", "phonenumber", "path", "pwdNeedChange"}) if (u.has(k)) o.add(k, u.get(k));
        return o;
    }

    static Object bindPush(BackendServer s, BackendServer.Req r, String... keys) {
        JsonObject u = r.user();
        if (u == null) return err(BackendServer.RES_FAIL, "need login");
        if (empty(r.p(keys[0]))) return err(BackendServer.RES_FAIL, "no device id");
        JsonArray b = s.arr("pushBindings");
        for (int i = b.size() - 1; i >= 0; i--) {
            JsonObject o = b.get(i).getAsJsonObject();
            if (o.get("userId").getAsString().equals(str(u, "id")) && o.has(keys[0])) b.remove(i);
        }
        JsonObject o = new JsonObject();
        o.add("userId", u.get("id"));
        for (String k : keys) if (r.p(k) != null) o.addProperty(k, r.p(k));
        b.add(o);
        return ok(null);
    }

    static Object sendCode(BackendServer s, String phone) {
        String code = String.format("%06d", RND.nextInt(1000000));
        obj(s, "smsCodes").addProperty(phone, code); // the "SMS": tests read it from the data tree
        System.out.println("SMS code for " + phone + ": " + code);
        return ok(null);
    }

    static boolean codeMatches(BackendServer s, String phone, String code) {
        JsonElement c = obj(s, "smsCodes").get(String.valueOf(phone));
        return c != null && code != null && c.getAsString().equals(code.trim());
    }

    static String phone(BackendServer.Req r) {
        return r.p("phoneNumber") != null ? r.p("phoneNumber") : r.p("phoneNum");
    }

    static JsonObject userByPhone(BackendServer s, String phone) {
        return find(s.arr("users"), "phonenumber", phone);
    }

    static JsonObject tokens(BackendServer s) { return obj(s, "tokens"); }

    static JsonObject obj(BackendServer s, String key) {
        if (!s.data().has(key) || !s.data().get(key).isJsonObject()) s.data().add(key, new JsonObject());
        return s.data().getAsJsonObject(key);
    }

    static String str(JsonObject o, String k) {
        return o.has(k) && !o.get(k).isJsonNull() ? o.get(k).getAsString() : "";
    }

    static boolean empty(String v) { return v == null || v.isEmpty(); }

    /** Lowercase 32-char MD5 hex of the UTF-8 text. */
    static String md5(String text) {
        try {
            byte[] d = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            return String.format("%032x", new BigInteger(1, d));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    static byte[] codeImage(String code) throws java.io.IOException {
        System.setProperty("java.awt.headless", "true");
        BufferedImage img = new BufferedImage(100, 40, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setColor(Color.WHITE);
        g.fillRect(0, 0, 100, 40);
        g.setColor(Color.DARK_GRAY);
        g.setFont(new Font(Font.MONOSPACED, Font.BOLD, 24));
        g.drawString(code, 14, 29);
        g.dispose();
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        ImageIO.write(img, "png", bos);
        return bos.toByteArray();
    }
}
