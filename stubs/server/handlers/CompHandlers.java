/*
 * Registers the composition and classical-text codes as handlers that read and change the shared
 * JsonObject from call.data(): compArticles, compComments, compClips (one array per user id),
 * compComplaints, compScans, literature and classicalWords. Changes made there, such as a raised
 * readNum, a stored comment or a clip, stay in place and are seen by later calls, because
 * StubServer runs each handle inside its own lock. Comment ids ("c" plus a number) and clip favIds
 * both take numbers from one compNextId counter through nextId. Several codes share one handler
 * object, so newer and older screens get the same answer; the exception is detail, which
 * comp_10003 wraps to Base64-encode its "list" through Answers.encode, while 1000021 returns it
 * unchanged. Paging goes through page, which treats page numbers as 1-based and any number below 1
 * as 1. For example, page 2 with a size of 10 gives items 10 to 19, or fewer when the array ends
 * earlier.
 */
package server.handlers;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.UUID;

import server.Answers;
import server.Call;
import server.Handler;
import server.StubServer;

/**
 * Part of the stand-in server (stubs/server): the codes of the comp part (compositions: main page,
 * categories, search, detail, comments and danmu, clips, complaints, the contribution sign-in;
 * classical texts: list and search, detail, exercises, words), on the articles, comments and
 * texts of data/Comp.json.
 */
public class CompHandlers {

    public static void register(StubServer server) {
        // Main page (CompositionBean): the newest day's cards, the news and the four sections.
        server.register("comp_10014", new Handler() {
            @Override
            public JsonObject handle(Call call) {
                JsonObject answer = Answers.ok();
                answer.add("compositionList", cards(call, newestDay(call)));
                answer.add("newsList", call.data().getAsJsonArray("compNews").deepCopy());
                answer.add("recommendList", call.data().getAsJsonArray("compCategories").deepCopy());
                return answer;
            }
        });
        // Earlier days' cards (CompositionPreviewBean), one day a page; nextNo "0" ends them.
        server.register("comp_10015", new Handler() {
            @Override
            public JsonObject handle(Call call) {
                return answer("list", cards(call, call.intParam("date_no", newestDay(call))));
            }
        });
        // A section's list (CompositionList): the articles of a category, with a tag if given; a
        // section's own id (the older screens' "全部") takes the articles of all its categories.
        Handler list = new Handler() {
            @Override
            public JsonObject handle(Call call) {
                List<String> catIds = new ArrayList<String>();
                catIds.add(call.param("catId"));
                for (JsonElement section : call.data().getAsJsonArray("compCategories")) {
                    if (section.getAsJsonObject().get("id").getAsString().equals(call.param("catId"))) {
                        for (JsonElement cat : section.getAsJsonObject().getAsJsonArray("catList")) {
                            catIds.add(cat.getAsJsonObject().get("id").getAsString());
                        }
                    }
                }
                JsonArray found = new JsonArray();
                for (JsonObject article : articles(call)) {
                    if (catIds.contains(article.get("catId").getAsString())
                            && hasTag(article, call.param("tags"))) {
                        found.add(article);
                    }
                }
                return compositions(page(found, call.intParam("page", 1), call.intParam("limit", 10)));
            }
        };
        server.register("comp_10005", list);
        // The same, under the code of the older screens (activity/composition).
        server.register("1000096", list);
        // Search (CompositionList): articles whose title, summary or text hold the keywords.
        Handler search = new Handler() {
            @Override
            public JsonObject handle(Call call) {
                JsonArray found = new JsonArray();
                for (JsonObject article : articles(call)) {
                    if (matches(article, call.param("keywords")) && hasTag(article, call.param("tags"))) {
                        found.add(article);
                    }
                }
                JsonObject answer = compositions(
                        page(found, call.intParam("pageNo", 1), call.intParam("pageSize", 10)));
                answer.addProperty("sessionId", call.param("sessionId"));
                return answer;
            }
        };
        server.register("comp_10009", search);
        // The same, under the code of the older screens (activity/composition).
        server.register("1000067", search);
        // Suggestions while typing (EssaySuggestBean): titles that hold the text.
        server.register("comp_10001", new Handler() {
            @Override
            public JsonObject handle(Call call) {
                JsonArray list = new JsonArray();
                for (JsonObject article : articles(call)) {
                    if (list.size() < call.intParam("limit", 5)
                            && article.get("title").getAsString().contains(call.param("keywords"))) {
                        JsonObject suggest = new JsonObject();
                        suggest.add("title", article.get("title"));
                        list.add(suggest);
                    }
                }
                return answer("list", list);
            }
        });
        // Hot keywords of a subject, 0 Chinese and 1 English (EssayHotTagBean).
        Handler hotTags = new Handler() {
            @Override
            public JsonObject handle(Call call) {
                JsonArray words = call.data().getAsJsonObject("compHotTags")
                        .getAsJsonArray(String.valueOf(call.intParam("subject", 0)));
                JsonArray list = new JsonArray();
                for (int i = 0; words != null && i < words.size() && i < call.intParam("limit", 6); i++) {
                    JsonObject tag = new JsonObject();
                    tag.add("keywords", words.get(i));
                    list.add(tag);
                }
                return answer("list", list);
            }
        };
        server.register("comp_10002", hotTags);
        // The same, under the code of the older screens (activity/composition).
        server.register("1000020", hotTags);
        // An article (EssayDetailBean): read once more; its summary as the remark; its paragraphs,
        // each with its clip state.
        // The newer model decodes the paragraphs; the older screens' (model/EssayDetailBean) reads
        // them plain.
        final Handler detail = new Handler() {
            @Override
            public JsonObject handle(Call call) {
                JsonObject article = article(call, call.param("articleId"));
                if (article == null) {
                    return Answers.fail(404, "文章不存在");
                }
                article.addProperty("readNum", article.get("readNum").getAsInt() + 1);
                JsonObject answer = Answers.ok();
                for (String key : new String[] {"articleId", "title", "author", "schoolName", "grade",
                        "className", "readNum"}) {
                    answer.add(key, article.get(key));
                }
                answer.add("remark", article.get("summary"));
                answer.addProperty("source", call.param("source"));
                answer.addProperty("isFav", clip(call, article, 0) != null ? 1 : 0);
                JsonArray paragraphs = new JsonArray();
                JsonArray texts = article.getAsJsonArray("paragraphs");
                for (int i = 0; i < texts.size(); i++) {
                    JsonObject clip = clip(call, article, i + 1);
                    JsonObject paragraph = new JsonObject();
                    paragraph.add("content", texts.get(i));
                    paragraph.addProperty("is_fav", clip != null ? 1 : 0);
                    paragraph.addProperty("favId", clip != null ? clip.get("favId").getAsString() : "");
                    paragraph.addProperty("pFavNum", "0");
                    paragraphs.add(paragraph);
                }
                answer.add("list", paragraphs);
                answer.add("tags", tagObjects(article, "tag"));
                JsonObject share = new JsonObject();
                share.add("title", article.get("title"));
                share.add("content", article.get("summary"));
                share.addProperty("img", server.getBaseUrl() + "h5/comp-share.png");
                share.addProperty("url", server.getBaseUrl() + "h5/comp.html?articleId=" + article.get("articleId").getAsString());
                answer.add("shareInfo", share);
                return answer;
            }
        };
        server.register("comp_10003", new Handler() {
            @Override
            public JsonObject handle(Call call) throws Exception {
                return Answers.encode(detail.handle(call), "list");
            }
        });
        // The same, under the code of the older screens (activity/composition).
        server.register("1000021", detail);
        // Comments (CompCommentBean): each comment followed by its replies; lft 0 is the last page.
        // With a comment_id (comp_10019, the message centre's 查看原文), that comment only, or the
        // one a reply is filed under; the count is the article's all the same.
        Handler comments = new Handler() {
            @Override
            public JsonObject handle(Call call) {
                JsonObject target = comment(call, call.param("comment_id"));
                String shown = target == null || target.get("level").getAsInt() == 1
                        ? call.param("comment_id") : target.get("comment_id").getAsString();
                JsonArray list = new JsonArray();
                int total = 0;
                for (JsonElement element : call.data().getAsJsonArray("compComments")) {
                    JsonObject comment = element.getAsJsonObject();
                    if (comment.get("article_id").getAsString().equals(call.param("article_id"))
                            && comment.get("level").getAsInt() == 1) {
                        total++;
                        if (shown != null && !shown.equals(comment.get("id").getAsString())) {
                            continue;
                        }
                        list.add(comment.deepCopy());
                        for (JsonElement reply : call.data().getAsJsonArray("compComments")) {
                            if (comment.get("id").equals(reply.getAsJsonObject().get("comment_id"))) {
                                list.add(reply.deepCopy());
                            }
                        }
                    }
                }
                JsonObject answer = Answers.ok();
                answer.add("list", list);
                answer.addProperty("lft", 0);
                answer.addProperty("totalCount", total);
                return answer;
            }
        };
        server.register("comp_10020", comments);
        server.register("comp_10025", comments);
        server.register("comp_10019", comments);
        // A new comment (a danmu) or a reply to one (DanMuResponse): stored, a reply under its
        // comment's article, as the message centre's comment page sends none, and a reply to a
        // reply (level 3) under the same comment, answering the reply's writer; its id answered.
        Handler addComment = new Handler() {
            @Override
            public JsonObject handle(Call call) {
                String content = call.param("content");
                if (content == null || content.trim().length() == 0) {
                    return Answers.fail(1, "评论内容不能为空");
                }
                JsonObject parent = comment(call, call.param("comment_id"));
                boolean toReply = parent != null && parent.get("level").getAsInt() != 1;
                JsonObject comment = new JsonObject();
                comment.addProperty("id", "c" + nextId(call));
                comment.addProperty("article_id", parent == null ? call.param("article_id")
                        : parent.get("article_id").getAsString());
                comment.addProperty("comment_id", parent == null ? ""
                        : parent.get(toReply ? "comment_id" : "id").getAsString());
                comment.addProperty("content", content);
                comment.addProperty("src_uid", call.userId());
                comment.addProperty("src_nick_name", nickName(call, call.userId()));
                if (parent != null) {
                    comment.add("dst_uid", parent.get("src_uid"));
                    comment.add("dst_nick_name", parent.get("src_nick_name"));
                }
                comment.addProperty("add_time", new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date()));
                comment.addProperty("level", parent == null ? 1 : toReply ? 3 : 2);
                call.data().getAsJsonArray("compComments").add(comment);
                return answer("comment_id", comment.get("id"));
            }
        };
        server.register("comp_10021", addComment);
        server.register("comp_10022", addComment);
        // A clip of an article (no pids) or of its paragraphs (pids, 1-based, comma separated).
        Handler addClip = new Handler() {
            @Override
            public JsonObject handle(Call call) {
                JsonObject article = article(call, call.param("articleId"));
                if (call.userId() == null || article == null) {
                    return Answers.fail(401, "请先登录");
                }
                String pids = call.param("pids");
                StringBuilder favIds = new StringBuilder();
                for (String pid : pids == null ? new String[] {"0"} : pids.split(",")) {
                    JsonObject clip = clip(call, article, Integer.parseInt(pid.trim()));
                    if (clip == null) {
                        clip = new JsonObject();
                        clip.addProperty("favId", String.valueOf(nextId(call)));
                        clip.add("articleId", article.get("articleId"));
                        clip.add("title", article.get("title"));
                        clip.add("summary", article.get("summary"));
                        clip.addProperty("pid", Integer.parseInt(pid.trim()));
                        clip.addProperty("type", pids == null ? 1 : 2);
                        clip.addProperty("source", call.intParam("source", 0));
                        clip.addProperty("createTime", System.currentTimeMillis() / 1000);
                        userClips(call).add(clip);
                    }
                    favIds.append(favIds.length() > 0 ? "," : "").append(clip.get("favId").getAsString());
                }
                JsonObject answer = Answers.ok();
                answer.addProperty("favIds", favIds.toString());
                return answer;
            }
        };
        server.register("comp_10006", addClip);
        // The same, under the code of the older screens (activity/composition).
        server.register("1000097", addClip);
        // Removes a clip by its id.
        Handler removeClip = new Handler() {
            @Override
            public JsonObject handle(Call call) {
                JsonArray clips = userClips(call);
                for (int i = 0; clips != null && i < clips.size(); i++) {
                    if (clips.get(i).getAsJsonObject().get("favId").getAsString().equals(call.param("favId"))) {
                        clips.remove(i);
                        return Answers.ok();
                    }
                }
                return Answers.fail(1, "收藏不存在");
            }
        };
        server.register("comp_10007", removeClip);
        // The same, under the code of the older screens (activity/composition).
        server.register("1000098", removeClip);
        // The user's clips of a type (ClipList) after the id given as offset, the last id the app
        // holds; a paragraph clip holds its text.
        server.register("comp_10008", new Handler() {
            @Override
            public JsonObject handle(Call call) {
                JsonArray clips = userClips(call);
                JsonArray list = new JsonArray();
                for (int i = clips == null ? 0 : clips.size() - 1; i >= 0; i--) {
                    JsonObject clip = clips.get(i).getAsJsonObject().deepCopy();
                    if (clip.get("type").getAsInt() == call.intParam("type", 1)
                            && clip.get("favId").getAsInt() > call.intParam("offset", 0)) {
                        if (clip.get("type").getAsInt() == 2) {
                            JsonObject paragraph = new JsonObject();
                            paragraph.add("content", article(call, clip.get("articleId").getAsString())
                                    .getAsJsonArray("paragraphs").get(clip.get("pid").getAsInt() - 1));
                            paragraph.add("favId", clip.get("favId"));
                            JsonArray paragraphs = new JsonArray();
                            paragraphs.add(paragraph);
                            clip.add("list", paragraphs);
                        }
                        list.add(clip);
                    }
                }
                return answer("list", list);
            }
        });
        // The sections with their categories (CompositionCategoryList), for the older screens.
        server.register("1000095", new Handler() {
            @Override
            public JsonObject handle(Call call) {
                JsonArray categories = new JsonArray();
                for (JsonElement element : call.data().getAsJsonArray("compCategories")) {
                    JsonObject section = element.getAsJsonObject();
                    JsonObject category = new JsonObject();
                    category.add("catId", section.get("id"));
                    category.add("catName", section.get("name"));
                    JsonArray children = new JsonArray();
                    int articleNum = 0;
                    for (JsonElement cat : section.getAsJsonArray("catList")) {
                        JsonObject child = new JsonObject();
                        child.add("catId", cat.getAsJsonObject().get("id"));
                        child.add("catName", cat.getAsJsonObject().get("name"));
                        children.add(child);
                        for (JsonObject article : articles(call)) {
                            articleNum += article.get("catId").equals(child.get("catId")) ? 1 : 0;
                        }
                    }
                    category.addProperty("articleNum", articleNum);
                    category.add("children", children);
                    categories.add(category);
                }
                return answer("list", categories);
            }
        });
        // A report on an article (comp_10018) or on a comment (comp_10013): kept for review.
        Handler complaint = new Handler() {
            @Override
            public JsonObject handle(Call call) {
                String content = call.param("content");
                if (content == null || content.trim().length() == 0) {
                    return Answers.fail(1, "请填写举报原因");
                }
                JsonObject record = new JsonObject();
                record.addProperty("article_id", call.param("article_id"));
                record.addProperty("comment_id", call.param("comment_id"));
                record.addProperty("content", content);
                record.addProperty("uid", call.userId());
                call.data().getAsJsonArray("compComplaints").add(record);
                return Answers.ok();
            }
        };
        server.register("comp_10013", complaint);
        server.register("comp_10018", complaint);

        // Contribution from the computer: the scanned code of its sign-in page is taken for the
        // user (scan_10003), then confirmed by the same user (scan_10004).
        server.register("scan_10003", new Handler() {
            @Override
            public JsonObject handle(Call call) {
                if (call.userId() == null) {
                    return Answers.fail(401, "请先登录");
                }
                JsonObject scan = new JsonObject();
                scan.addProperty("uid", call.userId());
                scan.addProperty("confirmed", false);
                call.data().getAsJsonObject("compScans").add(call.param("uuid"), scan);
                return Answers.ok();
            }
        });
        server.register("scan_10004", new Handler() {
            @Override
            public JsonObject handle(Call call) {
                JsonObject scan = call.data().getAsJsonObject("compScans").getAsJsonObject(call.param("uuid"));
                if (scan == null || call.userId() == null || !call.userId().equals(scan.get("uid").getAsString())) {
                    return Answers.fail(1, "二维码已失效，请重新扫描");
                }
                scan.addProperty("confirmed", true);
                return Answers.ok();
            }
        });

        // Classical texts (LiteratureDataBean): of a school stage (1 primary, 2 junior, 3 senior,
        // 0 all), whose id is the keywords or whose title, author or text hold them; 10 a page.
        server.register("liter_10001", new Handler() {
            @Override
            public JsonObject handle(Call call) {
                String keywords = call.param("keywords") == null ? "" : call.param("keywords");
                int grade = call.intParam("grade", 0);
                JsonArray found = new JsonArray();
                for (JsonElement element : call.data().getAsJsonArray("literature")) {
                    JsonObject text = element.getAsJsonObject();
                    if ((grade <= 0 || text.get("grade").getAsInt() == grade)
                            && (text.get("id").getAsString().equals(keywords)
                            || text.get("title").getAsString().contains(keywords)
                            || text.get("author").getAsString().contains(keywords)
                            || text.get("content").getAsString().contains(keywords))) {
                        JsonObject item = new JsonObject();
                        for (String key : new String[] {"id", "title", "author", "preview"}) {
                            item.add(key, text.get(key));
                        }
                        found.add(item);
                    }
                }
                return answer("list", page(found, call.intParam("page", 1), 10));
            }
        });
        // A classical text (ClassicDetail): text, translation and appreciation, its exercise count
        // and a token for the page's web view.
        server.register("liter_10002", new Handler() {
            @Override
            public JsonObject handle(Call call) {
                JsonObject text = literature(call, call.param("id"));
                if (text == null) {
                    return Answers.fail(404, "没有找到这篇古文");
                }
                JsonObject answer = Answers.ok();
                for (String key : new String[] {"id", "author", "content", "translation", "appreciation",
                        "mp3Url", "mp3Size"}) {
                    answer.add(key, text.get(key));
                }
                answer.addProperty("checkPoint", text.get("title").getAsString());
                answer.addProperty("exercise", text.getAsJsonArray("exercises").size());
                answer.addProperty("token", UUID.randomUUID().toString());
                return Answers.encode(answer, "appreciation", "content", "translation");
            }
        });
        // A text's exercises (ClassicalExerciseResponse), a page at a time.
        server.register("liter_10003", new Handler() {
            @Override
            public JsonObject handle(Call call) {
                JsonObject text = literature(call, call.param("id"));
                JsonArray exercises = text == null ? new JsonArray() : text.getAsJsonArray("exercises");
                JsonObject answer = Answers.ok();
                answer.addProperty("total", exercises.size());
                answer.addProperty("page", call.intParam("page", 1));
                answer.add("list", page(exercises, call.intParam("page", 1), call.intParam("limit", 10)));
                return Answers.encode(answer, "list");
            }
        });
        // A word's explanation (ClassicalWordDetail).
        server.register("liter_10004", new Handler() {
            @Override
            public JsonObject handle(Call call) {
                JsonObject words = call.data().getAsJsonObject("classicalWords");
                for (String kind : new String[] {"substantives", "functions"}) {
                    for (JsonElement word : words.getAsJsonArray(kind)) {
                        if (word.getAsJsonObject().get("id").getAsString().equals(call.param("id"))) {
                            JsonObject answer = Answers.ok();
                            answer.add("id", word.getAsJsonObject().get("id"));
                            answer.add("info", word.getAsJsonObject().get("info"));
                            return answer;
                        }
                    }
                }
                return Answers.fail(404, "没有找到这个词");
            }
        });
        // The word lists (ClassicalWordsResponse): content words and function words.
        server.register("liter_10005", new Handler() {
            @Override
            public JsonObject handle(Call call) {
                JsonObject answer = Answers.ok();
                JsonObject words = call.data().getAsJsonObject("classicalWords");
                for (String kind : new String[] {"substantives", "functions"}) {
                    JsonArray list = new JsonArray();
                    for (JsonElement word : words.getAsJsonArray(kind)) {
                        JsonObject item = word.getAsJsonObject().deepCopy();
                        item.remove("info");
                        list.add(item);
                    }
                    answer.add(kind, list);
                }
                return answer;
            }
        });
    }

    /** A success answer with one field. */
    private static JsonObject answer(String key, JsonElement value) {
        JsonObject answer = Answers.ok();
        answer.add(key, value);
        return answer;
    }

    private static Iterable<JsonObject> articles(Call call) {
        List<JsonObject> list = new ArrayList<JsonObject>();
        for (JsonElement element : call.data().getAsJsonArray("compArticles")) {
            list.add(element.getAsJsonObject());
        }
        return list;
    }

    private static JsonObject article(Call call, String articleId) {
        for (JsonObject article : articles(call)) {
            if (article.get("articleId").getAsString().equals(articleId)) {
                return article;
            }
        }
        return null;
    }

    private static JsonObject comment(Call call, String id) {
        return FeedHandlers.find(call.data().getAsJsonArray("compComments"), "id", id);
    }

    private static JsonObject literature(Call call, String id) {
        for (JsonElement text : call.data().getAsJsonArray("literature")) {
            if (text.getAsJsonObject().get("id").getAsString().equals(id)) {
                return text.getAsJsonObject();
            }
        }
        return null;
    }

    private static int newestDay(Call call) {
        int newest = 0;
        for (JsonObject article : articles(call)) {
            newest = Math.max(newest, article.get("dateNo").getAsInt());
        }
        return newest;
    }

    /** The cards of a day (CompositionCardMainBean), with the number of the day before it. */
    private static JsonObject cards(Call call, int day) {
        JsonArray list = new JsonArray();
        int before = 0;
        for (JsonObject article : articles(call)) {
            int dateNo = article.get("dateNo").getAsInt();
            if (dateNo == day) {
                JsonObject card = new JsonObject();
                card.add("id", article.get("articleId"));
                card.add("title", article.get("title"));
                card.add("author", article.get("author"));
                card.add("summary", article.get("summary"));
                card.add("body", article.get("summary"));
                card.add("hotComment", article.get("hotComment"));
                card.addProperty("tag", article.getAsJsonArray("tags").get(0).getAsString());
                card.addProperty("commentNum", String.valueOf(commentCount(call, article)));
                list.add(card);
            } else if (dateNo < day) {
                before = Math.max(before, dateNo);
            }
        }
        JsonObject main = new JsonObject();
        main.add("list", list);
        main.addProperty("dateNo", String.valueOf(day));
        main.addProperty("nextNo", String.valueOf(before));
        main.addProperty("title", "第" + day + "期");
        return main;
    }

    private static int commentCount(Call call, JsonObject article) {
        int count = 0;
        for (JsonElement comment : call.data().getAsJsonArray("compComments")) {
            if (comment.getAsJsonObject().get("article_id").equals(article.get("articleId"))) {
                count++;
            }
        }
        return count;
    }

    private static boolean hasTag(JsonObject article, String tag) {
        return tag == null || tag.length() == 0 || article.getAsJsonArray("tags").toString().contains("\"" + tag + "\"");
    }

    private static boolean matches(JsonObject article, String keywords) {
        if (keywords == null || keywords.trim().length() == 0) {
            return false;
        }
        String text = article.get("title").getAsString() + article.get("summary").getAsString()
                + article.getAsJsonArray("paragraphs").toString();
        for (String word : keywords.trim().split("\\s+")) {
            if (!text.toLowerCase().contains(word.toLowerCase())) {
                return false;
            }
        }
        return true;
    }

    private static JsonArray tagObjects(JsonObject article, String key) {
        JsonArray tags = new JsonArray();
        for (JsonElement name : article.getAsJsonArray("tags")) {
            JsonObject tag = new JsonObject();
            tag.add(key, name);
            tags.add(tag);
        }
        return tags;
    }

    /** The articles as a CompositionList answer. */
    private static JsonObject compositions(JsonArray articles) {
        JsonArray list = new JsonArray();
        for (JsonElement element : articles) {
            JsonObject article = element.getAsJsonObject();
            JsonObject item = new JsonObject();
            item.add("articleId", article.get("articleId"));
            item.add("title", article.get("title"));
            item.add("summary", article.get("summary"));
            item.addProperty("readNum", article.get("readNum").getAsString());
            item.addProperty("wordsNum", article.getAsJsonArray("paragraphs").toString().length());
            item.add("tags", tagObjects(article, "tag"));
            list.add(item);
        }
        return answer("list", list);
    }

    private static JsonArray page(JsonArray all, int page, int size) {
        JsonArray list = new JsonArray();
        for (int i = (Math.max(page, 1) - 1) * size; i < all.size() && i < Math.max(page, 1) * size; i++) {
            list.add(all.get(i));
        }
        return list;
    }

    private static JsonArray userClips(Call call) {
        if (call.userId() == null) {
            return null;
        }
        JsonObject clips = call.data().getAsJsonObject("compClips");
        if (!clips.has(call.userId())) {
            clips.add(call.userId(), new JsonArray());
        }
        return clips.getAsJsonArray(call.userId());
    }

    /** The user's clip of an article's paragraph (pid 1-based) or of the whole article (pid 0). */
    private static JsonObject clip(Call call, JsonObject article, int pid) {
        JsonArray clips = userClips(call);
        for (int i = 0; clips != null && i < clips.size(); i++) {
            JsonObject clip = clips.get(i).getAsJsonObject();
            if (clip.get("articleId").equals(article.get("articleId")) && clip.get("pid").getAsInt() == pid) {
                return clip;
            }
        }
        return null;
    }

    private static int nextId(Call call) {
        int id = call.data().get("compNextId").getAsInt();
        call.data().addProperty("compNextId", id + 1);
        return id;
    }

    private static String nickName(Call call, String uid) {
        for (JsonElement user : call.data().getAsJsonArray("users")) {
            JsonObject profile = user.getAsJsonObject();
            if (uid != null && uid.equals(profile.get("uid").getAsString()) && profile.has("nickName")) {
                return profile.get("nickName").getAsString();
            }
        }
        return "游客";
    }
}
