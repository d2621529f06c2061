package server.handlers;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.Map;

import server.Answers;
import server.Call;
import server.Handler;
import server.StubServer;

/**
 * Part of the stand-in server (stubs/server): the codes of the exercise part, for both
 * generations of its screens (exer_1000x for exercise/ui, whose answers encode their lists, and
 * 1000077-1000079 for activity/exercise). The chapter list of exercise/ui (exer_10001) is the
 * seeded "chapters", each section with the stars the user has earned in its passes. A section's passes ("exercisePasses", by sectionId) hold
 * their questions with the right answers; a submitted pass is graded against them here, and the
 * best stars of each user (or "guest") and pass are kept in "exerciseStars". A pass marked
 * "livable" offers a teacher's live explanation on its analysis. A question collected from an
 * analysis (1000080, exer_10005) joins the user's collects, which FeedHandlers keeps.
 */
public class ExerciseHandlers {

    public static void register(StubServer server) {
        server.register("exer_10001", new Handler() {
            @Override
            public JsonObject handle(Call call) {
                JsonObject answer = Answers.ok();
                JsonObject chapters = call.data().getAsJsonObject("chapters").deepCopy();
                for (String key : chapters.keySet()) {
                    answer.add(key, chapters.get(key));
                }
                JsonObject stars = stars(call);
                for (JsonElement subject : answer.getAsJsonArray("subjectList")) {
                    for (JsonElement term : subject.getAsJsonObject().getAsJsonArray("termList")) {
                        for (JsonElement element : term.getAsJsonObject().getAsJsonArray("sectionList")) {
                            JsonObject section = element.getAsJsonObject();
                            int total = 0;
                            for (String key : stars.keySet()) {
                                if (key.startsWith(section.get("sectionId").getAsString() + "#")) {
                                    total += stars.get(key).getAsInt();
                                }
                            }
                            section.addProperty("totalStarNum", total);
                        }
                    }
                }
                return Answers.encode(answer, "subjectList");
            }
        });
        register(server, "exer_10002", "exer_10003", "exer_10004", true);
        register(server, "1000077", "1000078", "1000079", false);
        server.register("1000080", collect(false));
        server.register("exer_10005", collect(true));
    }

    /**
     * Collects a pass's question (aid) for the user and answers the collect. The newer pages send
     * the same call to take a collect off again, so there a question the user has collected is
     * taken out of the collects instead.
     */
    private static Handler collect(final boolean newer) {
        return new FeedHandlers.UserHandler() {
            @Override
            JsonObject handle(Call call, String uid) {
                JsonArray collects = call.data().getAsJsonArray("collects");
                for (int i = 0; newer && i < collects.size(); i++) {
                    JsonObject collect = collects.get(i).getAsJsonObject();
                    if (uid.equals(FeedHandlers.text(collect, "uid"))
                            && FeedHandlers.text(collect, "aid").equals(call.param("aid"))) {
                        collects.remove(i);
                        return Answers.ok();
                    }
                }
                JsonObject question = question(call, call.param("aid"));
                if (question == null) {
                    return Answers.fail(404, "没有找到该题");
                }
                // A reading or cloze question is its article.
                JsonObject article = question.getAsJsonObject("article");
                String text = article == null ? FeedHandlers.text(question, "question")
                        : FeedHandlers.text(article, "content");
                String solution = article == null ? FeedHandlers.text(question.getAsJsonObject("resolve"), "resolution")
                        : FeedHandlers.text(article, "analysis");
                JsonObject answer = FeedHandlers.addCollect(call, uid, call.param("aid"), call.param("aid"),
                        call.param("subjectId"), text, solution).deepCopy();
                answer.addProperty("statusCode", 0);
                answer.addProperty("msg", "");
                return newer ? Answers.encode(answer, "question", "answer") : answer;
            }
        };
    }

    private static void register(StubServer server, String passesCode, String questionsCode,
            String submitCode, final boolean encoded) {
        // The passes of a section with the stars the user has earned in each.
        server.register(passesCode, new Handler() {
            @Override
            public JsonObject handle(Call call) {
                JsonArray passes = section(call);
                if (passes == null) {
                    return Answers.fail(404, "没有找到该章节");
                }
                JsonObject stars = stars(call);
                JsonArray list = new JsonArray();
                for (JsonElement element : passes) {
                    int passId = element.getAsJsonObject().get("passId").getAsInt();
                    JsonObject pass = new JsonObject();
                    pass.addProperty("passId", passId);
                    String key = call.param("sectionId") + "#" + passId;
                    pass.addProperty("starNum", stars.has(key) ? stars.get(key).getAsInt() : 0);
                    list.add(pass);
                }
                JsonObject answer = Answers.ok();
                answer.add("passList", list);
                return encoded ? Answers.encode(answer, "passList") : answer;
            }
        });
        // The questions of a pass.
        server.register(questionsCode, new Handler() {
            @Override
            public JsonObject handle(Call call) {
                JsonObject pass = pass(call);
                if (pass == null) {
                    return Answers.fail(404, "没有找到该关卡");
                }
                JsonObject answer = Answers.ok();
                answer.addProperty("livable", pass.has("livable") && pass.get("livable").getAsBoolean());
                if (encoded) {
                    answer.add("questionList", pass.get("questions").deepCopy());
                    return Answers.encode(answer, "questionList");
                }
                // The older models name an option's index "idx".
                answer.add("questionList", JsonParser.parseString(
                        pass.get("questions").toString().replace("\"index\":", "\"idx\":")));
                return answer;
            }
        });
        // Grades the answers: a single-choice pass sends one answer a question, a reading or
        // cloze pass one list for the article's questions. 1 a right answer, 0 a wrong one; three
        // stars for all right, two for four in five, one for three in five, none below.
        server.register(submitCode, new Handler() {
            @Override
            public JsonObject handle(Call call) {
                JsonObject pass = pass(call);
                if (pass == null) {
                    return Answers.fail(404, "没有找到该关卡");
                }
                JsonArray questions = pass.getAsJsonArray("questions");
                JsonArray answers = JsonParser.parseString(call.param("answerList")).getAsJsonArray();
                if (questions.get(0).getAsJsonObject().get("type").getAsInt() != 1) {
                    questions = questions.get(0).getAsJsonObject().getAsJsonArray("questionList");
                    answers = answers.get(0).getAsJsonObject().getAsJsonArray("answerList");
                }
                JsonArray scores = new JsonArray();
                int right = 0;
                for (int i = 0; i < questions.size(); i++) {
                    int correct = questions.get(i).getAsJsonObject().get("correctAnswerIdx").getAsInt();
                    boolean ok = i < answers.size()
                            && answers.get(i).getAsJsonObject().get("userAnswerIdx").getAsInt() == correct;
                    scores.add(ok ? 1 : 0);
                    right += ok ? 1 : 0;
                }
                int percent = right * 100 / questions.size();
                int starNum = percent == 100 ? 3 : percent >= 80 ? 2 : percent >= 60 ? 1 : 0;
                JsonObject stars = stars(call);
                String key = call.param("sectionId") + "#" + pass.get("passId").getAsInt();
                if (!stars.has(key) || stars.get(key).getAsInt() < starNum) {
                    stars.addProperty(key, starNum);
                }
                JsonObject answer = Answers.ok();
                answer.addProperty("starNum", starNum);
                answer.addProperty("scoreList", scores.toString());
                return answer;
            }
        });
    }

    /** The question of any pass whose aid is given, or null. */
    private static JsonObject question(Call call, String aid) {
        for (Map.Entry<String, JsonElement> section : call.data().getAsJsonObject("exercisePasses").entrySet()) {
            for (JsonElement pass : section.getValue().getAsJsonArray()) {
                for (JsonElement question : pass.getAsJsonObject().getAsJsonArray("questions")) {
                    if (FeedHandlers.text(question.getAsJsonObject(), "aid").equals(aid)) {
                        return question.getAsJsonObject();
                    }
                }
            }
        }
        return null;
    }

    private static JsonArray section(Call call) {
        String sectionId = call.param("sectionId");
        JsonObject sections = call.data().getAsJsonObject("exercisePasses");
        return sectionId == null || !sections.has(sectionId) ? null : sections.getAsJsonArray(sectionId);
    }

    private static JsonObject pass(Call call) {
        JsonArray passes = section(call);
        int passId = call.intParam("passId", -1);
        for (int i = 0; passes != null && i < passes.size(); i++) {
            if (passes.get(i).getAsJsonObject().get("passId").getAsInt() == passId) {
                return passes.get(i).getAsJsonObject();
            }
        }
        return null;
    }

    private static JsonObject stars(Call call) {
        JsonObject all = call.data().getAsJsonObject("exerciseStars");
        String user = call.userId() == null ? "guest" : call.userId();
        if (!all.has(user)) {
            all.add(user, new JsonObject());
        }
        return all.getAsJsonObject(user);
    }
}
