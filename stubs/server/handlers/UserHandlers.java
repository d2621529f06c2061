/*
 * Most jobs are registered under both their numbered code and their user_100xx code, so a change
 * to one shared handler reaches both. Every handler reads and changes the shared state in
 * call.data(). Register and login look up accounts by phone and call call.login. UserHandler
 * resolves the session's uid to its "users" entry before the subclass runs. codeSender only stores
 * a random four-digit code under "verifyCodes", and takeCode removes it on the first match, so
 * each code serves one register, reset, bind or user_10013 call. New uids count up from 20000 and
 * new school ids from 900, by list size. profile reads fields through text, which turns a missing
 * field into an empty string, and joins the school name by schoolId.
 */
package server.handlers;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.math.BigInteger;
import java.net.URLConnection;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import server.Answers;
import server.Call;
import server.Handler;
import server.StubServer;

/**
 * Part of the stand-in server (stubs/server): the codes of the user part. Accounts are the
 * "users" of the state (a phone, a password kept as its MD5, which is what the app sends, and the
 * profile), verify codes are made here per phone ("verifyCodes") and checked once, "schools" and
 * "classes" back the school and class pickers. The older screens call the numbered codes, the
 * newer ones the user_100xx codes of the same job.
 */
public class UserHandlers {

    static final int STATUS_REGISTERED = 3;
    static final int STATUS_NOT_REGISTERED = 4;
    static final int STATUS_WRONG_CODE = 5;
    static final int STATUS_WRONG_PASSWORD = 14;
    static final int STATUS_NOT_LOGGED_IN = 401;
    private static final String DEFAULT_BIRTH_DATE = "946656000";
    private static final double NEARBY_KM = 20;
    private static final SecureRandom RANDOM = new SecureRandom();

    public static void register(StubServer server) {
        // A code for a phone with no account (register, a new phone to bind), and one for the phone
        // of an account (reset password, the phone already bound).
        server.register("1000009", codeSender(false));
        server.register("user_10003", codeSender(false));
        server.register("1000008", codeSender(true));
        server.register("user_10002", codeSender(true));

        Handler register = new Handler() {
            @Override
            public JsonObject handle(Call call) {
                String phone = call.param("userName");
                if (userByPhone(call, phone) != null) {
                    return Answers.fail(STATUS_REGISTERED, "此号码已注册");
                }
                if (!takeCode(call, phone, call.param("veriCode"))) {
                    return Answers.fail(STATUS_WRONG_CODE, "验证码错误");
                }
                JsonObject user = new JsonObject();
                user.addProperty("uid", String.valueOf(20000 + users(call).size()));
                user.addProperty("phone", phone);
                user.addProperty("passwordMd5", call.param("password"));
                user.addProperty("nickName", "");
                user.addProperty("city", call.param("city"));
                users(call).add(user);
                call.login(user.get("uid").getAsString());
                return profile(call, user);
            }
        };
        server.register("1000013", register);
        server.register("user_10007", register);

        Handler login = new Handler() {
            @Override
            public JsonObject handle(Call call) {
                JsonObject user = userByPhone(call, call.param("userName"));
                if (user == null) {
                    return Answers.fail(STATUS_NOT_REGISTERED, "此号码未注册");
                }
                if (!passwordMatches(user, call.param("password"))) {
                    return Answers.fail(STATUS_WRONG_PASSWORD, "密码错误");
                }
                call.login(user.get("uid").getAsString());
                return profile(call, user);
            }
        };
        server.register("1000010", login);
        server.register("user_10004", login);

        Handler logout = new Handler() {
            @Override
            public JsonObject handle(Call call) {
                call.logout();
                return Answers.fail(0, "已退出登录");
            }
        };
        server.register("1000011", logout);
        server.register("user_10005", logout);

        Handler resetPassword = new Handler() {
            @Override
            public JsonObject handle(Call call) {
                String phone = call.param("phoneNo");
                JsonObject user = userByPhone(call, phone);
                if (user == null) {
                    return Answers.fail(STATUS_NOT_REGISTERED, "此号码未注册");
                }
                if (!takeCode(call, phone, call.param("veriCode"))) {
                    return Answers.fail(STATUS_WRONG_CODE, "验证码错误");
                }
                setPassword(user, call.param("pass"));
                return Answers.ok();
            }
        };
        server.register("1000007", resetPassword);
        server.register("user_10001", resetPassword);

        Handler loadProfile = new UserHandler() {
            @Override
            JsonObject handle(Call call, JsonObject user) {
                return profile(call, user);
            }
        };
        server.register("1000014", loadProfile);
        server.register("user_10008", loadProfile);

        // The profile form: each field given replaces the stored one; a "file" is the new avatar,
        // served at an address of this server.
        Handler updateProfile = new UserHandler() {
            @Override
            JsonObject handle(Call call, JsonObject user) {
                if (!user.get("uid").getAsString().equals(call.param("userId"))) {
                    return Answers.fail(STATUS_NOT_LOGGED_IN, "请先登录");
                }
                for (String field : new String[]{"nickName", "sex", "birthDate", "schoolId", "grade",
                        "className"}) {
                    if (call.param(field) != null) {
                        user.addProperty(field, call.param(field));
                    }
                }
                byte[] avatar = call.file("file");
                if (avatar != null) {
                    user.addProperty("avatarData", Base64.getEncoder().encodeToString(avatar));
                    user.addProperty("avatarUpdate", String.valueOf(System.currentTimeMillis() / 1000));
                    // a new address for each picture, so that the app's image caches load it anew
                    user.addProperty("avatar", server.getBaseUrl() + "user/avatar?uid=" + text(user, "uid")
                            + "&v=" + Arrays.hashCode(avatar));
                }
                JsonObject answer = profile(call, user);
                answer.addProperty("msg", "保存成功");
                return answer;
            }
        };
        server.register("1000012", updateProfile);
        server.register("user_10006", updateProfile);
        // The address that an upload gives: the picture as it was kept, in its image type.
        server.register("user/avatar", new Handler() {
            @Override
            public JsonObject handle(Call call) throws IOException {
                byte[] avatar = Base64.getDecoder().decode(text(userById(call, call.param("uid")), "avatarData"));
                return call.reply(URLConnection.guessContentTypeFromStream(new ByteArrayInputStream(avatar)), avatar);
            }
        });

        Handler checkPassword = new UserHandler() {
            @Override
            JsonObject handle(Call call, JsonObject user) {
                JsonObject answer = Answers.ok();
                answer.addProperty("valid", passwordMatches(user, call.param("pass")) ? 1 : 0);
                return answer;
            }
        };
        server.register("1000015", checkPassword);
        server.register("user_10009", checkPassword);

        Handler changePassword = new UserHandler() {
            @Override
            JsonObject handle(Call call, JsonObject user) {
                if (!passwordMatches(user, call.param("oldPass"))) {
                    return Answers.fail(STATUS_WRONG_PASSWORD, "原密码错误");
                }
                setPassword(user, call.param("newPass"));
                return Answers.ok();
            }
        };
        server.register("1000017", changePassword);
        server.register("user_10011", changePassword);

        Handler bindPhone = new UserHandler() {
            @Override
            JsonObject handle(Call call, JsonObject user) {
                String phone = call.param("phoneNo");
                JsonObject owner = userByPhone(call, phone);
                if (owner != null && owner != user) {
                    return Answers.fail(STATUS_REGISTERED, "此号码已绑定其他账号");
                }
                if (!takeCode(call, phone, call.param("veriCode"))) {
                    return Answers.fail(STATUS_WRONG_CODE, "验证码错误");
                }
                user.addProperty("phone", phone);
                return profile(call, user);
            }
        };
        server.register("1000016", bindPhone);
        server.register("user_10010", bindPhone);

        // The code sent to the phone already bound, before a new one is bound.
        server.register("user_10013", new UserHandler() {
            @Override
            JsonObject handle(Call call, JsonObject user) {
                if (!takeCode(call, call.param("phoneNo"), call.param("veriCode"))) {
                    return Answers.fail(STATUS_WRONG_CODE, "验证码错误");
                }
                return profile(call, user);
            }
        });
        server.register("user_10023", new UserHandler() {
            @Override
            JsonObject handle(Call call, JsonObject user) {
                int bound = text(user, "phone").isEmpty() ? 0 : 1;
                JsonObject answer = Answers.ok();
                answer.addProperty("isBindPhone", bound);
                answer.addProperty("isNewBindRoute", bound);
                return answer;
            }
        });
        // An empty "qq" unbinds.
        server.register("user_10014", new UserHandler() {
            @Override
            JsonObject handle(Call call, JsonObject user) {
                user.addProperty("qq", call.param("qq") == null ? "" : call.param("qq"));
                return Answers.ok();
            }
        });

        Handler schoolsOfRegion = new Handler() {
            @Override
            public JsonObject handle(Call call) {
                return schools(call, call.param("province"), call.param("city"), call.param("dist"), null);
            }
        };
        server.register("1000022", schoolsOfRegion);
        Handler searchSchools = new Handler() {
            @Override
            public JsonObject handle(Call call) {
                String area = call.param("area") != null ? call.param("area") : call.param("dist");
                String kw = call.param("kw");
                return schools(call, call.param("province"), call.param("city"), area,
                        kw == null || kw.isEmpty() ? new String[0] : kw.split(","));
            }
        };
        server.register("1000023", searchSchools);
        server.register("user_10020", searchSchools);
        server.register("user_10024", new Handler() {
            @Override
            public JsonObject handle(Call call) {
                return nearbySchools(call, Double.parseDouble(call.param("latitude")),
                        Double.parseDouble(call.param("longitude")));
            }
        });
        Handler addSchool = new Handler() {
            @Override
            public JsonObject handle(Call call) {
                String name = call.param("schoolName");
                if (name == null || name.trim().length() < 2) {
                    return Answers.fail(1, "请认真填写校名");
                }
                JsonArray schools = call.data().getAsJsonArray("schools");
                JsonObject school = new JsonObject();
                school.addProperty("id", String.valueOf(900 + schools.size()));
                school.addProperty("name", name.trim());
                school.addProperty("province", call.param("province"));
                school.addProperty("city", call.param("city"));
                school.addProperty("dist", call.param("dist"));
                schools.add(school);
                return Answers.ok();
            }
        };
        server.register("1000024", addSchool);
        server.register("user_10021", addSchool);
        Handler classes = new Handler() {
            @Override
            public JsonObject handle(Call call) {
                JsonArray list = new JsonArray();
                for (JsonElement element : call.data().getAsJsonArray("classes")) {
                    JsonObject seed = element.getAsJsonObject();
                    if (text(seed, "schoolId").equals(call.param("schoolId"))
                            && text(seed, "grade").equals(call.param("grade"))) {
                        JsonObject bean = new JsonObject();
                        bean.addProperty("classId", text(seed, "classId"));
                        bean.addProperty("name", text(seed, "name"));
                        bean.addProperty("num", text(seed, "num"));
                        list.add(bean);
                    }
                }
                JsonObject answer = Answers.ok();
                answer.add("classes", list);
                return answer;
            }
        };
        server.register("1000025", classes);
        server.register("user_10022", classes);
    }

    /** A code that needs a logged-in session: without one the answer is 401. */
    abstract static class UserHandler implements Handler {

        @Override
        public JsonObject handle(Call call) {
            JsonObject user = call.userId() == null ? null : userById(call, call.userId());
            return user == null ? Answers.fail(STATUS_NOT_LOGGED_IN, "请先登录") : handle(call, user);
        }

        abstract JsonObject handle(Call call, JsonObject user);
    }

    private static Handler codeSender(final boolean toAccount) {
        return new Handler() {
            @Override
            public JsonObject handle(Call call) {
                String phone = call.param("phoneNo");
                boolean registered = userByPhone(call, phone) != null;
                if (registered != toAccount) {
                    return registered ? Answers.fail(STATUS_REGISTERED, "此号码已注册")
                            : Answers.fail(STATUS_NOT_REGISTERED, "此号码未注册");
                }
                return sendCode(call, phone);
            }
        };
    }

    private static JsonArray users(Call call) {
        return call.data().getAsJsonArray("users");
    }

    private static JsonObject userByPhone(Call call, String phone) {
        for (JsonElement user : users(call)) {
            if (phone != null && phone.equals(text(user.getAsJsonObject(), "phone"))) {
                return user.getAsJsonObject();
            }
        }
        return null;
    }

    static JsonObject userById(Call call, String uid) {
        for (JsonElement user : users(call)) {
            if (uid.equals(text(user.getAsJsonObject(), "uid"))) {
                return user.getAsJsonObject();
            }
        }
        return null;
    }

    private static String text(JsonObject object, String field) {
        JsonElement value = object.get(field);
        return value == null || value.isJsonNull() ? "" : value.getAsString();
    }

    private static JsonObject sendCode(Call call, String phone) {
        if (phone == null || !phone.matches("1\\d{10}")) {
            return Answers.fail(1, "手机号码格式不正确");
        }
        if (!call.data().has("verifyCodes")) {
            call.data().add("verifyCodes", new JsonObject());
        }
        call.data().getAsJsonObject("verifyCodes").addProperty(phone,
                String.format("%04d", RANDOM.nextInt(10000)));
        return Answers.ok();
    }

    /** True when code is the one last sent to phone, which then can't be used again. */
    private static boolean takeCode(Call call, String phone, String code) {
        JsonObject codes = call.data().getAsJsonObject("verifyCodes");
        if (codes == null || phone == null || code == null || !codes.has(phone)
                || !codes.get(phone).getAsString().equals(code)) {
            return false;
        }
        codes.remove(phone);
        return true;
    }

    /** The app sends the MD5 of the password; a seeded account keeps its password in plain. */
    private static boolean passwordMatches(JsonObject user, String md5) {
        String stored = user.has("passwordMd5") ? text(user, "passwordMd5") : md5(text(user, "password"));
        return md5 != null && stored.equalsIgnoreCase(md5);
    }

    private static void setPassword(JsonObject user, String md5) {
        user.remove("password");
        user.addProperty("passwordMd5", md5);
    }

    private static String md5(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
            return String.format("%032x", new BigInteger(1, digest));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** The answer with the account's profile, in the fields of the app's UserProfile. */
    private static JsonObject profile(Call call, JsonObject user) {
        JsonObject answer = Answers.ok();
        answer.addProperty("uid", text(user, "uid"));
        answer.addProperty("nickName", text(user, "nickName"));
        answer.addProperty("avatar", text(user, "avatar"));
        answer.addProperty("avatarUpdate", text(user, "avatarUpdate"));
        answer.addProperty("phoneNo", text(user, "phone"));
        answer.addProperty("grade", text(user, "grade"));
        answer.addProperty("className", text(user, "className"));
        answer.addProperty("qq", text(user, "qq"));
        answer.addProperty("sex", user.has("sex") ? text(user, "sex") : text(user, "gender"));
        answer.addProperty("birthDate", user.has("birthDate") ? text(user, "birthDate") : DEFAULT_BIRTH_DATE);
        String schoolId = text(user, "schoolId");
        answer.addProperty("schoolId", schoolId);
        for (JsonElement element : call.data().getAsJsonArray("schools")) {
            JsonObject school = element.getAsJsonObject();
            if (schoolId.equals(text(school, "id"))) {
                answer.addProperty("schoolName", text(school, "name"));
                answer.addProperty("schoolType", school.has("type") ? school.get("type").getAsInt() : 0);
            }
        }
        return answer;
    }

    /** The school in the fields of the app's School models. */
    private static JsonObject school(JsonObject seed) {
        JsonObject school = new JsonObject();
        school.addProperty("schoolId", text(seed, "id"));
        school.addProperty("schoolName", text(seed, "name"));
        school.addProperty("province", text(seed, "province"));
        school.addProperty("city", text(seed, "city"));
        school.addProperty("dist", text(seed, "dist"));
        school.addProperty("type", text(seed, "type"));
        school.addProperty("schoolLevel", seed.has("level") ? seed.get("level").getAsInt() : 0);
        school.addProperty("firstLetters", text(seed, "firstLetters"));
        return school;
    }

    /** Schools of the region (an empty part matches any) whose names hold every keyword. */
    private static JsonObject schools(Call call, String province, String city, String dist,
            String[] keywords) {
        JsonArray list = new JsonArray();
        for (JsonElement element : call.data().getAsJsonArray("schools")) {
            JsonObject seed = element.getAsJsonObject();
            boolean match = in(seed, "province", province) && in(seed, "city", city)
                    && in(seed, "dist", dist);
            for (int i = 0; keywords != null && i < keywords.length; i++) {
                match &= text(seed, "name").contains(keywords[i].trim());
            }
            if (match) {
                list.add(school(seed));
            }
        }
        return schoolList(list);
    }

    private static boolean in(JsonObject seed, String field, String value) {
        return value == null || value.isEmpty() || value.equals(text(seed, field));
    }

    /** Schools within NEARBY_KM of the place, nearest first. */
    private static JsonObject nearbySchools(Call call, final double latitude, final double longitude) {
        List<JsonObject> near = new ArrayList<JsonObject>();
        for (JsonElement element : call.data().getAsJsonArray("schools")) {
            JsonObject seed = element.getAsJsonObject();
            if (seed.has("lat") && distance(seed, latitude, longitude) <= NEARBY_KM) {
                near.add(seed);
            }
        }
        Collections.sort(near, new Comparator<JsonObject>() {
            @Override
            public int compare(JsonObject a, JsonObject b) {
                return Double.compare(distance(a, latitude, longitude), distance(b, latitude, longitude));
            }
        });
        JsonArray list = new JsonArray();
        for (JsonObject seed : near) {
            list.add(school(seed));
        }
        return schoolList(list);
    }

    private static double distance(JsonObject seed, double latitude, double longitude) {
        double lat1 = Math.toRadians(seed.get("lat").getAsDouble());
        double lat2 = Math.toRadians(latitude);
        double dLng = Math.toRadians(seed.get("lng").getAsDouble() - longitude);
        double cos = Math.sin(lat1) * Math.sin(lat2) + Math.cos(lat1) * Math.cos(lat2) * Math.cos(dLng);
        return 6371 * Math.acos(Math.min(1, cos));
    }

    private static JsonObject schoolList(JsonArray list) {
        JsonObject answer = Answers.ok();
        answer.add("school", list);
        return answer;
    }
}
