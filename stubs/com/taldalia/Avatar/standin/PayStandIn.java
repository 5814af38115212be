// Stands in for the app's pay server (www.payservice.example, /fs_client_api/client/...), which can't be had. It makes
// and records real orders for a copy (order/pay/fsAdd with the payType given to register; order/alipay/fsAdd, always
// payType 1), answers an order's recorded state (order/payResult) and WeChat's unified order (wxPay/unifiedOrder).
// Requests are JSON POSTs signed in their headers (H-Sign = Md5SignUtil.sign(H-Common-Param + H-Key + H-Timestamp),
// H-Key "common", a 17-digit H-Timestamp); others are refused. Answers are {"code":0,"msg":{...}} or {"code":1,
// "msg":"reason"}. Orders stay unpaid (state "0"): only a test's own markPaid call sets one paid ("2").
// Tests start the server (StandInServer) with register(payType, amount).
package com.taldalia.Avatar.standin;

import com.common.sign.Md5SignUtil;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.Headers;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;

public final class PayStandIn {
    public static final String ORDER_PATH = "/fs_client_api/client/order/pay/fsAdd";
    public static final String ALIPAY_ORDER_PATH = "/fs_client_api/client/order/alipay/fsAdd";
    public static final String RESULT_PATH = "/fs_client_api/client/order/payResult";
    public static final String WX_ORDER_PATH = "/fs_client_api/client/wxPay/unifiedOrder";
    public static final String NOTIFY_URL = "https://www.payservice.example/fs_client_api/client/order/notify";

    /** A recorded order; what the app reads keeps the names of its NetPayInfo. */
    public static final class Order {
        public String orderNo, apkName, pkgName, subject, body, notifyUrl, alipayInfo, appId, appKey;
        public int payType, amount;
        public volatile String state = "0";
    }

    private static final Map<String, Order> ORDERS = new LinkedHashMap<String, Order>();
    private static final Gson GSON = new Gson();
    private static int amount;

    private PayStandIn() {}

    /** Serves the four calls with no orders yet; new orders get this payType and amount (in fen). */
    public static void register(final int payType, int amountInFen) {
        synchronized (ORDERS) {
            ORDERS.clear();
            amount = amountInFen;
        }
        serve(ORDER_PATH, req -> newOrder(req, payType));
        serve(ALIPAY_ORDER_PATH, req -> newOrder(req, 1));
        serve(RESULT_PATH, req -> {
            Order o = order(req);
            JsonObject state = new JsonObject();
            if (o != null) state.addProperty("state", o.state);
            return o == null ? fail("订单不存在") : ok(state);
        });
        serve(WX_ORDER_PATH, req -> {
            Order o = order(req);
            JsonObject wx = new JsonObject();
            if (o != null) {
                wx.addProperty("orderNo", o.orderNo);
                wx.addProperty("prepayId", "wx" + o.orderNo);
            }
            return o == null ? fail("订单不存在") : ok(wx);
        });
    }

    /** The orders made so far, oldest first. */
    public static List<Order> orders() {
        synchronized (ORDERS) {
            return new ArrayList<Order>(ORDERS.values());
        }
    }

    /** For tests only: the order is paid from now on. */
    public static void markPaid(String orderNo) {
        synchronized (ORDERS) {
            ORDERS.get(orderNo).state = "2";
        }
    }

    private static void serve(String path, final Function<JsonObject, String> answer) {
        StandInServer.handle(path, exchange -> {
            String json;
            try {
                JsonElement req = JsonParser.parseString(StandInServer.body(exchange));
                json = !signed(exchange.getRequestHeaders()) ? fail("签名错误")
                        : req.isJsonObject() ? answer.apply(req.getAsJsonObject()) : fail("参数错误");
            } catch (RuntimeException e) {
                json = fail("参数错误");
            }
            StandInServer.reply(exchange, 200, "application/json;charset=utf-8", json);
        });
    }

    private static boolean signed(Headers h) {
        String param = h.getFirst("H-Common-Param"), key = h.getFirst("H-Key"), time = h.getFirst("H-Timestamp");
        return param != null && "common".equals(key) && time != null && time.matches("\\d{17}")
                && Md5SignUtil.sign(param + key + time).equals(h.getFirst("H-Sign"));
    }

    private static String newOrder(JsonObject req, int payType) {
        if (!req.has("apkName") || !req.has("pkgName")) return fail("参数错误");
        Order o = new Order();
        o.apkName = req.get("apkName").getAsString();
        o.pkgName = req.get("pkgName").getAsString();
        o.payType = payType;
        o.subject = "创建" + o.apkName + "分身";
        o.body = o.pkgName;
        o.notifyUrl = NOTIFY_URL;
        o.appId = "standin-dl-app";
        o.appKey = "standin-dl-key";
        synchronized (ORDERS) {
            o.amount = amount;
            o.orderNo = String.format("FS%tY%<tm%<td%06d", new java.util.Date(), ORDERS.size() + 1);
            o.alipayInfo = "out_trade_no=" + o.orderNo + "&subject=" + o.subject
                    + "&total_amount=" + String.format("%d.%02d", o.amount / 100, o.amount % 100) + "&notify_url=" + NOTIFY_URL;
            ORDERS.put(o.orderNo, o);
        }
        return ok(GSON.toJsonTree(o));
    }

    private static Order order(JsonObject req) {
        synchronized (ORDERS) {
            return req.has("orderNo") ? ORDERS.get(req.get("orderNo").getAsString()) : null;
        }
    }

    private static String ok(JsonElement msg) {
        JsonObject o = new JsonObject();
        o.addProperty("code", 0);
        o.add("msg", msg);
        return o.toString();
    }

    private static String fail(String why) {
        JsonObject o = new JsonObject();
        o.addProperty("code", 1);
        o.addProperty("msg", why);
        return o.toString();
    }
}
