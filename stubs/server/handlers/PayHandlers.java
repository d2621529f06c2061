package server.handlers;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

import server.Answers;
import server.Call;
import server.Handler;
import server.StubServer;

/**
 * Part of the stand-in server (stubs/server): the codes of the pay part that reach the server:
 * the goods page, orders and their status, the class time a user holds, the share texts of a
 * parent's payment, purchase records, refunds, gift cards and the config lists (refund reasons).
 * An order is created and kept, but never paid here: payment belongs to the Alipay and WeChat
 * stand-ins, so an order stays unpaid (status 1).
 */
public class PayHandlers {

    static final int STATUS_NOT_LOGGED_IN = 401;
    static final int STATUS_UNPAID = 1;

    public static void register(final StubServer server) {
        // The goods list page (PayUrlBean), a path beside the API codes.
        server.register("goods/getGoodsListUrl", new Handler() {
            @Override
            public JsonObject handle(Call call) {
                JsonObject answer = Answers.ok();
                answer.addProperty("url", server.getBaseUrl() + pay(call).get("goodsPage").getAsString());
                return answer;
            }
        });
        // A new order (LivePayment) for goodsNo: Alipay (101) and WeChat (201) in the app get what
        // their SDK takes; a parent's code (102 Alipay, 202 WeChat) is the address of the order's
        // pay page.
        server.register("1000103", new UserHandler() {
            @Override
            JsonObject handle(Call call, String uid) {
                JsonObject goods = find(pay(call).getAsJsonArray("goods"), "goodsNo", call.param("goodsNo"));
                if (goods == null) {
                    return Answers.fail(1, "商品不存在");
                }
                String payType = String.valueOf(call.param("payType"));
                JsonArray orders = pay(call).getAsJsonArray("orders");
                String orderNo = "P" + (100001 + orders.size());
                String price = String.format("%.2f", goods.get("price").getAsInt() / 100f);
                String payStr;
                if ("101".equals(payType)) {
                    payStr = "out_trade_no=\"" + orderNo + "\"&subject=\"" + goods.get("name").getAsString()
                            + "\"&total_fee=\"" + price + "\"";
                } else if ("201".equals(payType)) {
                    // The request has no sign field, which a WeChat Pay app request carries and
                    // WeChat checks before paying, and its appId and partnerId are fixed values,
                    // so this payStr cannot start a real WeChat payment.
                    JsonObject req = new JsonObject();
                    req.addProperty("appId", "wx_stand_in");
                    req.addProperty("partnerId", "stand_in_partner");
                    req.addProperty("prepayId", "prepay_" + orderNo);
                    req.addProperty("packageValue", "Sign=WXPay");
                    req.addProperty("nonceStr", Long.toHexString(orderNo.hashCode()));
                    req.addProperty("timeStamp", String.valueOf(System.currentTimeMillis() / 1000));
                    payStr = req.toString();
                } else if ("102".equals(payType) || "202".equals(payType)) {
                    payStr = server.getBaseUrl() + pay(call).get("parentPayPage").getAsString() + "?orderNo=" + orderNo;
                } else {
                    return Answers.fail(1, "不支持的支付方式");
                }
                JsonObject order = new JsonObject();
                order.addProperty("orderNo", orderNo);
                order.addProperty("uid", uid);
                order.addProperty("goodsNo", goods.get("goodsNo").getAsString());
                order.addProperty("payType", payType);
                order.addProperty("payStr", payStr);
                order.addProperty("status", STATUS_UNPAID);
                orders.add(order);
                JsonObject answer = Answers.ok();
                answer.addProperty("orderNo", orderNo);
                answer.addProperty("payStr", payStr);
                answer.addProperty("available", 1);
                return answer;
            }
        });
        // The status of one of the user's orders (OrderStatus).
        server.register("1000104", new UserHandler() {
            @Override
            JsonObject handle(Call call, String uid) {
                JsonObject order = find(pay(call).getAsJsonArray("orders"), "orderNo", call.param("orderNo"));
                if (order == null || !uid.equals(order.get("uid").getAsString())) {
                    return Answers.fail(1, "订单不存在");
                }
                JsonObject answer = Answers.ok();
                answer.addProperty("status", order.get("status").getAsInt());
                return answer;
            }
        });
        // The class time, month days, points and card coupons the user holds (ScoreAndSecBean).
        UserHandler balance = new UserHandler() {
            @Override
            JsonObject handle(Call call, String uid) {
                JsonObject answer = Answers.ok();
                for (Map.Entry<String, JsonElement> field : account(call, uid).entrySet()) {
                    answer.add(field.getKey(), field.getValue());
                }
                answer.addProperty("isOverflow", 0);
                answer.addProperty("ticketNum", SettingHandlers.coupons(call, uid).size());
                return answer;
            }
        };
        server.register("1000105", balance);
        server.register("pay_10005", balance);
        // What a parent is sent to pay the user's latest code order of goodsNo (SharePayInfo): QQ
        // and SMS carry the Alipay order's page, WeChat the WeChat order's; the SMS text holds "XX"
        // where the link goes. The share image is not served here, so WeChat gets no thumbnail.
        server.register("1000106", new UserHandler() {
            @Override
            JsonObject handle(Call call, String uid) {
                String goodsNo = call.param("goodsNo");
                JsonObject goods = find(pay(call).getAsJsonArray("goods"), "goodsNo", goodsNo);
                if (goods == null) {
                    return Answers.fail(1, "商品不存在");
                }
                String aliUrl = null;
                String wxUrl = null;
                for (JsonElement element : pay(call).getAsJsonArray("orders")) {
                    JsonObject order = element.getAsJsonObject();
                    if (uid.equals(order.get("uid").getAsString()) && goodsNo.equals(order.get("goodsNo").getAsString())) {
                        if ("102".equals(order.get("payType").getAsString())) {
                            aliUrl = order.get("payStr").getAsString();
                        } else if ("202".equals(order.get("payType").getAsString())) {
                            wxUrl = order.get("payStr").getAsString();
                        }
                    }
                }
                if (aliUrl == null && wxUrl == null) {
                    return Answers.fail(1, "请先下单");
                }
                String title = "帮我支付：" + goods.get("name").getAsString();
                String content = "我在学习中需要" + goods.get("name").getAsString() + "，请帮我支付";
                String image = server.getBaseUrl() + pay(call).get("shareImage").getAsString();
                JsonObject shareList = new JsonObject();
                shareList.add("qq", shareItem(title, content, aliUrl, wxUrl, image));
                shareList.add("sms", shareItem(title, content + "：XX", aliUrl, wxUrl, image));
                shareList.add("weixin", shareItem(title, content, aliUrl, wxUrl, image));
                JsonObject answer = Answers.ok();
                answer.add("shareList", shareList);
                return answer;
            }
        });
        // The user's purchase records, newest first, a page of "limit" (PurchaseRecordListBean;
        // the newer pages' PayPurchaseRecordListBean has the same shape).
        UserHandler records = new UserHandler() {
            @Override
            JsonObject handle(Call call, String uid) {
                JsonArray mine = new JsonArray();
                for (JsonElement record : pay(call).getAsJsonArray("records")) {
                    if (uid.equals(record.getAsJsonObject().get("uid").getAsString())) {
                        mine.add(record);
                    }
                }
                List<JsonElement> sorted = mine.asList();
                Collections.sort(sorted, new Comparator<JsonElement>() {
                    @Override
                    public int compare(JsonElement a, JsonElement b) {
                        return Long.compare(b.getAsJsonObject().get("createTime").getAsLong(),
                                a.getAsJsonObject().get("createTime").getAsLong());
                    }
                });
                int limit = call.intParam("limit", 12);
                int from = (call.intParam("page", 1) - 1) * limit;
                JsonArray list = new JsonArray();
                for (int i = from; i >= 0 && i < sorted.size() && i < from + limit; i++) {
                    JsonObject record = sorted.get(i).getAsJsonObject().deepCopy();
                    record.addProperty("createTime", record.get("createTime").getAsString());
                    list.add(record);
                }
                JsonObject answer = Answers.ok();
                answer.add("list", list);
                return answer;
            }
        };
        server.register("1000101", records);
        server.register("pay_10001", records);
        // What the user may have refunded (RefundDetail): the purchases not yet refunded, and
        // those already applied for.
        server.register("1000116", new UserHandler() {
            @Override
            JsonObject handle(Call call, String uid) {
                JsonArray refundable = new JsonArray();
                JsonArray unrefund = new JsonArray();
                int refundableSec = 0;
                int refundablePrice = 0;
                int unrefundSec = 0;
                for (JsonObject purchase : purchases(call, uid)) {
                    JsonObject item = new JsonObject();
                    item.addProperty("secNum", purchase.get("secNum").getAsString());
                    item.addProperty("createTime", purchase.get("createTime").getAsString());
                    // the item's status is the way it was paid: 1 Alipay, 2 WeChat
                    item.addProperty("status", "2".equals(purchase.get("payType").getAsString()) ? "1" : "2");
                    item.addProperty("payType", purchase.get("payType").getAsString());
                    if ("none".equals(purchase.get("refund").getAsString())) {
                        refundable.add(item);
                        refundableSec += purchase.get("secNum").getAsInt();
                        refundablePrice += purchase.get("price").getAsInt();
                    } else {
                        unrefund.add(item);
                        unrefundSec += purchase.get("secNum").getAsInt();
                    }
                }
                JsonObject answer = Answers.ok();
                answer.addProperty("refundableTotalNum", String.valueOf(refundableSec));
                answer.addProperty("refundablePrice", String.valueOf(refundablePrice));
                answer.addProperty("unrefundTotalNum", String.valueOf(unrefundSec));
                answer.add("refundableList", refundable);
                answer.add("unrefundList", unrefund);
                return answer;
            }
        });
        // A refund of all the user's refundable purchases (RefundResult), with a reason: their
        // class time leaves the user's account and the records show it as being refunded.
        server.register("1000117", new UserHandler() {
            @Override
            JsonObject handle(Call call, String uid) {
                if (isBlank(call.param("reasonId")) && isBlank(call.param("remark"))) {
                    return Answers.fail(1, "请选择退款原因");
                }
                int sec = 0;
                int price = 0;
                for (JsonObject purchase : purchases(call, uid)) {
                    if ("none".equals(purchase.get("refund").getAsString())) {
                        purchase.addProperty("refund", "applied");
                        purchase.addProperty("reasonId", call.param("reasonId"));
                        purchase.addProperty("remark", call.param("remark"));
                        sec += purchase.get("secNum").getAsInt();
                        price += purchase.get("price").getAsInt();
                    }
                }
                if (sec == 0) {
                    return Answers.fail(1, "没有可退款的课时");
                }
                JsonObject account = account(call, uid);
                account.addProperty("secNum", Math.max(0, account.get("secNum").getAsInt() - sec));
                addRecord(call, uid, 6, sec);
                JsonObject answer = Answers.ok();
                answer.addProperty("refundText", String.format("退款申请已提交，%.2f元将在7个工作日内退回原支付账户", price / 100f));
                return answer;
            }
        });
        // A gift card exchanged for class time (BBObject): each card once.
        server.register("1000118", new UserHandler() {
            @Override
            JsonObject handle(Call call, String uid) {
                JsonObject card = find(pay(call).getAsJsonArray("giftCards"), "cardPassword", call.param("cardPassword"));
                if (card == null) {
                    return Answers.fail(1, "卡密错误，请核对后重新输入");
                }
                if (card.has("usedBy")) {
                    return Answers.fail(1, "该卡已被兑换");
                }
                card.addProperty("usedBy", uid);
                int sec = card.get("secNum").getAsInt();
                JsonObject account = account(call, uid);
                account.addProperty("secNum", account.get("secNum").getAsInt() + sec);
                addRecord(call, uid, 2, sec);
                JsonObject answer = Answers.ok();
                answer.addProperty("msg", "兑换成功，获得" + sec / 60 + "分钟课时");
                return answer;
            }
        });
        // Config lists (ConfigParam): "keys" is a JSON array of names; kvList holds the lists the
        // server has, each entry an id and its text.
        server.register("1000092", new Handler() {
            @Override
            public JsonObject handle(Call call) {
                JsonObject lists = call.data().getAsJsonObject("configLists");
                JsonObject kvList = new JsonObject();
                String keys = call.param("keys");
                if (keys != null) {
                    for (JsonElement name : JsonParser.parseString(keys).getAsJsonArray()) {
                        if (lists.has(name.getAsString())) {
                            kvList.add(name.getAsString(), lists.get(name.getAsString()));
                        }
                    }
                }
                JsonObject answer = Answers.ok();
                answer.add("kvList", kvList);
                return answer;
            }
        });
    }

    /** A code that needs a logged-in session: without one the answer is 401. */
    private abstract static class UserHandler implements Handler {

        @Override
        public JsonObject handle(Call call) {
            if (call.userId() == null) {
                return Answers.fail(STATUS_NOT_LOGGED_IN, "请先登录");
            }
            return handle(call, call.userId());
        }

        abstract JsonObject handle(Call call, String uid);
    }

    private static JsonObject pay(Call call) {
        return call.data().getAsJsonObject("pay");
    }

    private static JsonObject find(JsonArray array, String field, String value) {
        for (JsonElement element : array) {
            JsonElement own = element.getAsJsonObject().get(field);
            if (own != null && own.getAsString().equals(value)) {
                return element.getAsJsonObject();
            }
        }
        return null;
    }

    /** The user's account, made empty on first use. */
    static JsonObject account(Call call, String uid) {
        JsonObject accounts = pay(call).getAsJsonObject("accounts");
        if (!accounts.has(uid)) {
            JsonObject account = new JsonObject();
            account.addProperty("secNum", 0);
            account.addProperty("freeDays", 0);
            account.addProperty("scoreNum", 0);
            accounts.add(uid, account);
        }
        return accounts.getAsJsonObject(uid);
    }

    private static List<JsonObject> purchases(Call call, String uid) {
        List<JsonObject> mine = new ArrayList<JsonObject>();
        for (JsonElement purchase : pay(call).getAsJsonArray("purchases")) {
            if (uid.equals(purchase.getAsJsonObject().get("uid").getAsString())) {
                mine.add(purchase.getAsJsonObject());
            }
        }
        return mine;
    }

    private static void addRecord(Call call, String uid, int status, int sec) {
        JsonObject record = new JsonObject();
        record.addProperty("uid", uid);
        record.addProperty("status", status);
        record.addProperty("amount", String.valueOf(sec));
        record.addProperty("createTime", System.currentTimeMillis() / 1000);
        pay(call).getAsJsonArray("records").add(record);
    }

    private static JsonObject shareItem(String title, String content, String aliUrl, String wxUrl, String image) {
        JsonObject item = new JsonObject();
        item.addProperty("title", title);
        item.addProperty("content", content);
        item.addProperty("shareUrlAli", aliUrl);
        item.addProperty("shareUrlWeixin", wxUrl);
        item.addProperty("imgUrl", image);
        return item;
    }

    private static boolean isBlank(String text) {
        return text == null || text.trim().length() == 0;
    }
}
