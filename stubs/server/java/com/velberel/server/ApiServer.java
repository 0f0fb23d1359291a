/*
 * Stands in for the app's backend (the server behind CacheSetting.server_url), which can't be had.
 * This is a small working replacement: it answers the form POSTs that HttpUtils sends to /api,
 * checks apiId and token the way SimpleTokenUtil signs them, serves the placeholder images under
 * /img/ and the update package under /app/. The data is read once from stubs/server/seed.json and
 * then kept in memory; nothing is written back to disk.
 */
package com.velberel.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.TreeMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class ApiServer {

	/** seed.json, img/ and app/ live here, relative to the working directory (Maven runs from the project root). */
	static final File DIR = new File("stubs/server");
	static final String JSON = "application/json; charset=utf-8";

	/** The lucky draw's dice; tests may seed it. */
	public Random random = new Random();

	/** The version sysapp.getNewestAppVersion serves ("d.d.d"); seeded from seed.json, tests may change it. */
	public volatile String version;

	/** The whole state: the parsed seed, changed in place by the handlers. Guarded by this. */
	final JSONObject db;
	private final HttpServer http;
	private final ExecutorService pool;

	private ApiServer(int port) throws IOException {
		try {
			db = new JSONObject(new String(Files.readAllBytes(new File(DIR, "seed.json").toPath()), StandardCharsets.UTF_8));
			version = db.getJSONObject("app").getString("version");
		} catch (JSONException e) {
			throw new IOException("bad " + new File(DIR, "seed.json").getAbsolutePath() + ": " + e.getMessage(), e);
		}
		pool = Executors.newFixedThreadPool(4, r -> {
			Thread t = new Thread(r, "velberel-api");
			t.setDaemon(true);
			return t;
		});
		http = HttpServer.create(new InetSocketAddress(port), 0);
		http.createContext("/api", this::api);
		http.createContext("/img/", ex -> file(ex, "img", "image/png"));
		http.createContext("/app/", ex -> file(ex, "app", "application/vnd.android.package-archive"));
		http.setExecutor(pool);
		http.start();
	}

	/** Starts a server on the port (0 = a free one) and returns it running. */
	public static ApiServer start(int port) {
		try {
			return new ApiServer(port);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	public int getPort() {
		return http.getAddress().getPort();
	}

	public void stop() {
		http.stop(0);
		pool.shutdownNow();
	}

	public static void main(String[] args) {
		ApiServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
		System.out.println("velberel stub API server: http://localhost:" + server.getPort() + "/api"
				+ " (images under /img/, update package under /app/)");
	}

	// ---- dispatch: one case per functioncode, each calling a small method below ----

	private JSONObject dispatch(Req r) throws JSONException {
		switch (r.get("functioncode")) {
			case "sysapp.getNewestAppVersion": return newestAppVersion(r);
			case "user.insertUserLogin": return insertUserLogin(r);
			case "ad.selectAdInfoByAdCode": return ok(new JSONArray(rows("ads")));
			case "brand.queryBrandList": return ok(new JSONArray(rows("brands")));
			case "product.selectProductList": return ok(page(r.get("brandId").isEmpty() ? rows("products")
					: where("products", "brandId", r.get("brandId")), r));
			case "product.queryTagList": return ok(new JSONArray(where("tags", "categoryId", r.get("categoryId"))));
			case "brand.queryBrandListByCategoryId": return brandsOfCategory(r);
			case "product.selectProductByTypeId":
			case "product.selectProductByCategoryId":
			case "product.queryProductByTagId":
			case "product.selectProductBySearch":
			case "product.selectPromotionProduct": return ok(page(products(r), r));
			case "product.queryHotCarMakerList": return ok(new JSONArray(where("carMakers", "hotType", "1")));
			case "product.queryCarMakerList": return carMakers();
			case "product.queryCarModelByMakeId": return ok(new JSONArray(where("carModels", "carMakeId", r.get("carMakerId"))));
			case "product.queryCarTypeByModelId": return ok(new JSONArray(where("carTypes", "carModelId", r.get("carModelId"))));
			case "product.queryCarYearByTypeId": return ok(new JSONArray(where("carYears", "carTypelId", r.get("carTypeId"))));
			case "product.selectProductById": return productById(r);
			case "product.selectPromotionsByProductId": return promotionsOf(r.get("id"));
			case "shopCart.insertOrderShoppingCart": return addToCart(r);
			case "bespeak.insertBespeak": return bespeak(r);
			case "shopCart.queryOrderShoppingCartList": return cart(r);
			case "shopCart.updateShoppingCartCheck": return checkCart(r);
			case "shopCart.updateOrderShoppingCartProNum": return cartQuantity(r);
			case "shopCart.deleteShoppingCart": return ok(delete("cart", "id", r.get("cartId")) > 0 ? cartTotals(r.get("userId")) : null);
			case "order.insertOrder": return insertOrder(r);
			case "order.selectOrderList": return ok(page(orders(r.get("userId"), r.get("type")), r));
			case "order.cancelOrder": return cancelOrder(r);
			case "order.insertInvoice": return insertInvoice(r);
			case "logistic.insertLogisticEvaluation": return evaluate(r);
			case "orderreturn.insertOrderReturn": return orderReturn(r, "1", "2");
			case "orderreturn.cancelOrderReturn": return orderReturn(r, "2", "1");
			case "user.userinfo": return first("users", "userId", r.get("userId")) == null ? fail("no such user")
					: ok(first("users", "userId", r.get("userId")));
			case "lucky.result": return draw(r);
			case "seckilling.validate": return seckill(r, false);
			case "seckilling.pay": return seckill(r, true);
			case "lucky.userLuckyList": return ok(new JSONArray(where("luckyChances", "userId", r.get("userId"))));
			case "coupons.userCouponsList": return ok(new JSONArray(coupons(r.get("userId"))));
			case "shopCart.selectShoppingCarCount": return ok(cartCount(r.get("userId")));
			case "logistic.selectLogisticStatusList": return ok(new JSONArray(logisticOrders(r.get("userId"))));
			case "logistic.selectLogisticStatus": return first("orders", "id", r.get("orderId")) == null ? fail("no such order")
					: ok(first("orders", "id", r.get("orderId")));
			case "logistic.selectLogisticHistory": return ok(new JSONArray(where("logisticHistory", "userId", r.get("userId"))));
			case "user.userFeedback": return r.get("feedback").trim().isEmpty() ? fail("feedback is empty")
					: ok(insert("feedbacks", "id", new JSONObject().put("userId", r.get("userId")).put("feedback", r.get("feedback"))
							.put("createTime", System.currentTimeMillis())));
			case "logistic.selectLogisticStatusNum": return ok(logisticOrders(r.get("userId")).size());
			default: return fail("unknown functioncode");
		}
	}

	// ---- functioncodes ----

	/** sysapp.getNewestAppVersion (appId "1"): the served version and the absolute URL of the update package. */
	private JSONObject newestAppVersion(Req r) throws JSONException {
		JSONObject app = db.getJSONObject("app");
		if (!app.getString("appId").equals(r.get("appId"))) {
			return fail("unknown appId");
		}
		return ok(new JSONObject().put("version", version)
				.put("pkg", "http://" + r.host + "/app/" + app.getString("file")));
	}

	/** user.insertUserLogin (telphone, wechat): a known WeChat id logs its user in with the new phone, a new one makes a user. */
	private JSONObject insertUserLogin(Req r) throws JSONException {
		if (r.get("telphone").isEmpty() || r.get("wechat").isEmpty()) {
			return fail("telphone and wechat are needed");
		}
		JSONObject user = first("users", "wechatId", r.get("wechat"));
		if (user == null) {
			user = insert("users", "userId", new JSONObject().put("wechatId", r.get("wechat")).put("realName", "")
					.put("userShopName", "").put("address", "").put("shopLogo", "").put("isVip", "0").put("isHidden", "0")
					.put("userState", "1"));
		}
		user.put("telphone", r.get("telphone")).put("xindex", r.get("xindex")).put("yindex", r.get("yindex"));
		return ok(copy(user));
	}

	/** brand.queryBrandListByCategoryId: the brands that have products in the category, as tab entries. */
	private JSONObject brandsOfCategory(Req r) throws JSONException {
		JSONArray list = new JSONArray();
		for (JSONObject brand : rows("brands")) {
			for (JSONObject product : where("products", "brandId", brand.optString("id"))) {
				if (product.optString("categoryId").equals(r.get("categoryId"))) {
					list.put(new JSONObject().put("brandId", brand.optString("id")).put("brandName", brand.optString("brandName"))
							.put("brandType", brand.optString("brandType")).put("icon", brand.optString("icon"))
							.put("categoryId", r.get("categoryId")));
					break;
				}
			}
		}
		return ok(list);
	}

	/** product.queryCarMakerList: every car maker, in the order of their pinyin (carMakerPy). */
	private JSONObject carMakers() throws JSONException {
		List<JSONObject> list = rows("carMakers");
		list.sort((a, b) -> a.optString("carMakerPy").compareTo(b.optString("carMakerPy")));
		return ok(new JSONArray(list));
	}

	/**
	 * The products that match every filter the request sends: carTypeId (a car year the product fits), categoryId
	 * ("1" is the recommended category, which holds all), tagId, brandId, searchName (in the name) and promotionId
	 * (the product in that promotion, with its promotion price and stock).
	 */
	private List<JSONObject> products(Req r) throws JSONException {
		List<JSONObject> list = new ArrayList<JSONObject>();
		for (JSONObject product : rows("products")) {
			String category = r.get("categoryId");
			if (!r.get("carTypeId").isEmpty() && !product.optJSONArray("carYearIds").toString().contains("\"" + r.get("carTypeId") + "\"")
					|| !category.isEmpty() && !category.equals("1") && !product.optString("categoryId").equals(category)
					|| !r.get("tagId").isEmpty() && !("," + product.optString("productTag") + ",").contains("," + r.get("tagId") + ",")
					|| !r.get("brandId").isEmpty() && !product.optString("brandId").equals(r.get("brandId"))
					|| !product.optString("productName").contains(r.get("searchName"))) {
				continue;
			}
			if (!r.get("promotionId").isEmpty()) {
				product = withPromotion(product, r.get("promotionId"));
				if (product == null) {
					continue;
				}
			}
			list.add(product);
		}
		return list;
	}

	/** A copy of the product as sold in the promotion, or null when the product is not in it. */
	private JSONObject withPromotion(JSONObject product, String promotionId) throws JSONException {
		for (JSONObject price : where("productPromotions", "productId", product.optString("id"))) {
			if (price.optString("promotionId").equals(promotionId)) {
				JSONObject promotion = first("promotions", "id", promotionId);
				return copy(product).put("promotionId", promotionId).put("promotionPrice", price.opt("promotionPrice"))
						.put("promotionStock", price.opt("promotionStock")).put("name", promotion.optString("name"))
						.put("objectType", promotion.optString("objectType")).put("promotionIcon", promotion.optString("promotionIcon"));
			}
		}
		return null;
	}

	/** product.selectProductById (id, promotionId): the product, in the given promotion if any; its description's images made absolute. */
	private JSONObject productById(Req r) throws JSONException {
		JSONObject product = first("products", "id", r.get("id"));
		if (product == null) {
			return fail("no such product");
		}
		JSONObject promoted = r.get("promotionId").isEmpty() ? null : withPromotion(product, r.get("promotionId"));
		product = copy(promoted == null ? product : promoted);
		return ok(product.put("productDesc", product.optString("productDesc").replace("src=\"", "src=\"" + imgUrl(r))));
	}

	/** product.selectPromotionsByProductId (id): the promotions the product is in. */
	private JSONObject promotionsOf(String productId) throws JSONException {
		JSONArray list = new JSONArray();
		for (JSONObject price : where("productPromotions", "productId", productId)) {
			JSONObject promotion = first("promotions", "id", price.optString("promotionId"));
			list.put(new JSONObject().put("id", promotion.optString("id")).put("name", promotion.optString("name"))
					.put("title", promotion.optString("title")).put("category", promotion.optString("category")));
		}
		return ok(list);
	}

	/**
	 * shopCart.insertOrderShoppingCart: one more of the product (in its promotion) in the user's cart, checked; refused
	 * when the promotion's stock is gone.
	 */
	private JSONObject addToCart(Req r) throws JSONException {
		JSONObject product = first("products", "id", r.get("proId"));
		if (r.get("userId").isEmpty() || product == null) {
			return code("1001", "请先登录后再加入购物车");
		}
		JSONObject promoted = r.get("promotionId").isEmpty() ? null : withPromotion(product, r.get("promotionId"));
		if (promoted != null && promoted.optInt("promotionStock") <= 0) {
			return code("1003", "活动商品已抢光了！");
		}
		int num = Math.max(1, r.getInt("proNum", 1));
		for (JSONObject row : where("cart", "userId", r.get("userId"))) {
			if (row.optString("proId").equals(r.get("proId")) && row.optString("promotionId").equals(r.get("promotionId"))) {
				row.put("proNum", row.optInt("proNum") + num).put("isCheck", "1");
				return code("0000", "成功");
			}
		}
		JSONObject promotion = promoted == null ? new JSONObject() : first("promotions", "id", r.get("promotionId"));
		insert("cart", "id", new JSONObject().put("userId", r.get("userId")).put("proId", r.get("proId"))
				.put("proName", r.get("proName")).put("proPic", r.get("proPic")).put("proNum", num)
				.put("normalPrice", product.opt("normalPrice")).put("proPrice", r.getInt("proPrice", 0))
				.put("promotionPrice", promoted == null ? r.getInt("proPrice", 0) : promoted.opt("promotionPrice"))
				.put("promotionId", promoted == null ? "" : r.get("promotionId")).put("promotionName", promotion.optString("name"))
				.put("promotionTitle", promotion.optString("title")).put("promotionCategory", promotion.optString("category"))
				.put("promotionIcon", promotion.optString("promotionIcon")).put("isCheck", "1").put("state", "1")
				.put("datetime", System.currentTimeMillis()));
		return code("0000", "成功");
	}

	/** bespeak.insertBespeak (userId, productId): a reservation for when the product is back in stock. */
	private JSONObject bespeak(Req r) throws JSONException {
		if (r.get("userId").isEmpty() || first("products", "id", r.get("productId")) == null) {
			return code("1001", "预约失败");
		}
		insert("bespeaks", "id", new JSONObject().put("userId", r.get("userId")).put("productId", r.get("productId"))
				.put("createTime", System.currentTimeMillis()));
		return code("0000", "预约成功");
	}

	/** shopCart.queryOrderShoppingCartList (userId, pageNo, pageSize): the totals and one page of the cart's rows. */
	private JSONObject cart(Req r) throws JSONException {
		return ok(cartTotals(r.get("userId")).put("shoppingCartPoList", page(where("cart", "userId", r.get("userId")), r)));
	}

	/**
	 * The cart's totals over its checked rows, in whole yuan: proNum pieces, totalPrice at the normal prices, discountPrice
	 * to pay at the rows' (promotion) prices, and the difference; allProNum counts every row's pieces.
	 */
	JSONObject cartTotals(String userId) throws JSONException {
		int proNum = 0;
		int total = 0;
		int discount = 0;
		int pieces = 0;
		for (JSONObject row : where("cart", "userId", userId)) {
			pieces += row.optInt("proNum");
			if ("1".equals(row.optString("isCheck"))) {
				proNum += row.optInt("proNum");
				total += row.optInt("normalPrice") * row.optInt("proNum");
				discount += row.optInt("promotionPrice") * row.optInt("proNum");
			}
		}
		return new JSONObject().put("proNum", proNum).put("allProNum", pieces).put("totalPrice", total)
				.put("discountPrice", discount).put("difference", total - discount).put("messages", new JSONArray().put(0));
	}

	/** shopCart.updateShoppingCartCheck (userId, id, isCheck): checks or unchecks one row, or every row when no id is sent. */
	private JSONObject checkCart(Req r) throws JSONException {
		for (JSONObject row : where("cart", "userId", r.get("userId"))) {
			if (r.get("id").isEmpty() || row.optString("id").equals(r.get("id"))) {
				row.put("isCheck", "1".equals(r.get("isCheck")) ? "1" : "0");
			}
		}
		return ok(cartTotals(r.get("userId")));
	}

	/** shopCart.updateOrderShoppingCartProNum (id, userId, proNum): a row's new quantity, at least one. */
	private JSONObject cartQuantity(Req r) throws JSONException {
		JSONObject row = first("cart", "id", r.get("id"));
		int num = r.getInt("proNum", 0);
		if (row == null || !row.optString("userId").equals(r.get("userId"))) {
			return code("1001", "购物车中没有这件商品");
		}
		if (num < 1) {
			return code("1002", "商品数量至少为1件");
		}
		row.put("proNum", num);
		return code("0000", "成功").put("record", cartTotals(r.get("userId")));
	}

	/**
	 * order.insertOrder (userId, contact, phone, address, couponId, payType): an unpaid order of the cart's checked rows,
	 * which leave the cart; a coupon of the user lowers the price and is used up. Answers orderCode and finalPrice.
	 */
	private JSONObject insertOrder(Req r) throws JSONException {
		String userId = r.get("userId");
		JSONObject totals = cartTotals(userId);
		if (userId.isEmpty() || totals.optInt("proNum") == 0) {
			return fail("购物车中没有选中的商品");
		}
		if (r.get("contact").isEmpty() || r.get("phone").isEmpty() || r.get("address").isEmpty()) {
			return fail("请填写联系人、电话和地址");
		}
		int price = totals.optInt("discountPrice");
		int finalPrice = price;
		JSONObject coupon = first("coupons", "id", r.get("couponId"));
		if (coupon != null && coupon.optString("userId").equals(userId) && !"1".equals(coupon.optString("used"))) {
			coupon.put("used", "1");
			finalPrice = Math.max(0, price - coupon.optInt("worth"));
		}
		JSONArray products = new JSONArray();
		for (JSONObject row : where("cart", "userId", userId)) {
			if ("1".equals(row.optString("isCheck"))) {
				products.put(new JSONObject().put("id", String.valueOf(products.length() + 1)).put("productId", row.optString("proId"))
						.put("productName", row.optString("proName")).put("productPic", row.optString("proPic"))
						.put("productPrice", row.optInt("promotionPrice")).put("proOrderNum", row.optInt("proNum")).put("proState", "0"));
				delete("cart", "id", row.optString("id"));
			}
		}
		JSONObject order = newOrder(userId, products, price, finalPrice, totals.optInt("proNum")).put("payType", r.get("payType"))
				.put("contact", r.get("contact")).put("phone", r.get("phone")).put("orderAddress", r.get("address"));
		return ok(new JSONObject().put("orderCode", order.optString("orderCode")).put("finalPrice", finalPrice));
	}

	/**
	 * The user's orders, newest first, by the Me screen's filter: "receipt" those to receive (2, 3, 4), "assess" the
	 * finished ones not evaluated (5 to 8), "return" those with a return (6, 7, 8), anything else all of them.
	 */
	List<JSONObject> orders(String userId, String type) {
		String states = "receipt".equals(type) ? "[234]" : "assess".equals(type) ? "[5678]" : "return".equals(type) ? "[678]" : ".*";
		List<JSONObject> list = new ArrayList<JSONObject>();
		for (JSONObject order : where("orders", "userId", userId)) {
			if (order.optString("orderState").matches(states) && !("assess".equals(type) && "1".equals(order.optString("isEva")))) {
				list.add(0, order);
			}
		}
		return list;
	}

	/** The user's order with this field value, or null. */
	JSONObject order(Req r, String key, String value) {
		JSONObject order = first("orders", key, value);
		return order != null && order.optString("userId").equals(r.get("userId")) ? order : null;
	}

	/** order.cancelOrder (id, userId): an unpaid order is dropped. */
	private JSONObject cancelOrder(Req r) throws JSONException {
		JSONObject order = order(r, "id", r.get("id"));
		if (order == null || !"0".equals(order.optString("orderState"))) {
			return fail("只有未付款的订单可以取消");
		}
		delete("orders", "id", r.get("id"));
		return ok("");
	}

	/**
	 * order.insertInvoice (userId, orderCode, invoiceType, invoiceTitle): a supplementary invoice, waiting for the payment
	 * of its tax (6% of the order, at least 1 yuan). Answers the code and price to pay.
	 */
	private JSONObject insertInvoice(Req r) throws JSONException {
		JSONObject order = order(r, "orderCode", r.get("orderCode"));
		if (order == null || "1".equals(order.optString("isInvoice")) || order.optString("invoiceState").matches("[12]")) {
			return fail("该订单不能补开发票");
		}
		if (r.get("invoiceTitle").isEmpty()) {
			return fail("请填写发票抬头");
		}
		order.put("isInvoice", "2").put("invoiceState", "0").put("invoiceType", r.get("invoiceType")).put("invoiceTitle", r.get("invoiceTitle"));
		return ok(new JSONObject().put("invoiceCode", order.optString("orderCode") + "FP")
				.put("invoicePrice", Math.max(1, (order.optInt("finalPrice") * 6 + 99) / 100)));
	}

	/** logistic.insertLogisticEvaluation (orderId, userId, evaContent, three scores 1 to 5): a finished order's evaluation. */
	private JSONObject evaluate(Req r) throws JSONException {
		JSONObject order = order(r, "id", r.get("orderId"));
		if (order == null || !order.optString("orderState").matches("[5678]") || "1".equals(order.optString("isEva"))) {
			return fail("该订单不能评价");
		}
		if (r.get("evaContent").isEmpty() || r.getInt("evaMassScore", 0) < 1 || r.getInt("evaCostScore", 0) < 1 || r.getInt("evaLogisticScore", 0) < 1) {
			return fail("请填写评分和评价");
		}
		insert("evaluations", "id", new JSONObject().put("orderId", r.get("orderId")).put("userId", r.get("userId"))
				.put("evaContent", r.get("evaContent")).put("evaMassScore", r.getInt("evaMassScore", 0))
				.put("evaCostScore", r.getInt("evaCostScore", 0)).put("evaLogisticScore", r.getInt("evaLogisticScore", 0)));
		order.put("isEva", "1");
		return ok("");
	}

	/**
	 * orderreturn.insertOrderReturn (from proState "1" to "2") and orderreturn.cancelOrderReturn (from "2" back to "1")
	 * for one product of a finished order (orderId, proOrderId); the order is "6" while one of its products is being
	 * returned, else "5". A request keeps its reason and quantity.
	 */
	private JSONObject orderReturn(Req r, String from, String to) throws JSONException {
		JSONObject order = order(r, "id", r.get("orderId"));
		JSONObject product = null;
		JSONArray products = order == null ? new JSONArray() : order.optJSONArray("proOrders");
		for (int i = 0; i < products.length(); i++) {
			if (products.optJSONObject(i).optString("id").equals(r.get("proOrderId"))) {
				product = products.optJSONObject(i);
			}
		}
		if (product == null || !from.equals(product.optString("proState")) || !order.optString("orderState").matches("[56]")) {
			return fail("该商品不能退货");
		}
		product.put("proState", to);
		if ("2".equals(to)) {
			insert("returns", "id", new JSONObject().put("orderId", r.get("orderId")).put("proOrderId", r.get("proOrderId"))
					.put("userId", r.get("userId")).put("returnReason", r.get("returnReason")).put("productNumber", r.get("productNumber")));
		} else {
			delete("returns", "proOrderId", r.get("proOrderId"));
		}
		order.put("orderState", products.toString().contains("\"proState\":\"2\"") ? "6" : "5");
		return ok("");
	}

	/**
	 * lucky.result (orderId, userId): uses the chance the order gave and draws a prize, a coupon worth 5, 10 or 20 yuan
	 * valid for 30 days, or none (isSuccess false). The coupon is the user's.
	 */
	private JSONObject draw(Req r) throws JSONException {
		JSONObject chance = null;
		for (JSONObject row : where("luckyChances", "userId", r.get("userId"))) {
			if (row.optString("orderId").equals(r.get("orderId")) && "0".equals(row.optString("vuse"))) {
				chance = row;
			}
		}
		if (chance == null) {
			return fail("没有抽奖机会");
		}
		chance.put("vuse", "1");
		String worth = new String[] { "5", "10", "20", "" }[random.nextInt(4)];
		if (worth.isEmpty()) {
			return fail("没有抽中");
		}
		long now = System.currentTimeMillis();
		return ok(insert("coupons", "id", new JSONObject().put("userId", r.get("userId")).put("worth", worth)
				.put("validateBeginTime", now).put("validateEndTime", now + 30L * 24 * 3600 * 1000)));
	}

	/**
	 * seckilling.validate and seckilling.pay (seckillProId, userId): a VIP may grab a product of a running flash sale
	 * (flag "1") while stock is left; paying takes one from the stock and makes an unpaid order at the sale price.
	 */
	private JSONObject seckill(Req r, boolean pay) throws JSONException {
		JSONObject sale = first("seckills", "seckillProId", r.get("seckillProId"));
		JSONObject user = first("users", "userId", r.get("userId"));
		if (user == null || !"1".equals(user.optString("isVip")) || !"0".equals(user.optString("isHidden"))) {
			return fail("仅限会员抢购");
		}
		if (sale == null || !"1".equals(sale.optString("flag"))) {
			return fail("秒杀活动不在进行中");
		}
		if (sale.optInt("stockRest") <= 0) {
			return fail("已抢光了");
		}
		if (!pay) {
			return ok("").put("msg", "可以抢购");
		}
		sale.put("stockRest", sale.optInt("stockRest") - 1);
		int price = sale.optInt("seckillPrice");
		JSONArray products = new JSONArray().put(new JSONObject().put("id", "1").put("productId", sale.optString("productId"))
				.put("productName", sale.optString("productName")).put("productPic", sale.optString("productPic"))
				.put("productPrice", price).put("proOrderNum", 1).put("proState", "0"));
		JSONObject order = newOrder(r.get("userId"), products, price, price, 1).put("payType", "").put("orderAddress", "");
		return ok(new JSONObject().put("orderCode", order.optString("orderCode"))).put("msg", "抢购成功");
	}

	/** A new unpaid order of the user, with its code. */
	JSONObject newOrder(String userId, JSONArray products, int price, int finalPrice, int proNum) throws JSONException {
		JSONObject order = insert("orders", "id", new JSONObject().put("userId", userId).put("orderDate", System.currentTimeMillis())
				.put("orderState", "0").put("orderPrice", price).put("finalPrice", finalPrice).put("isInvoice", "0")
				.put("invoiceState", "").put("isEva", "0").put("proNum", proNum).put("proOrders", products)
				.put("logisticStatusList", new JSONArray()));
		return order.put("orderCode", String.format("VB%08d", order.optInt("id") + 20250000));
	}

	/** The user's coupons that are not used up. */
	List<JSONObject> coupons(String userId) {
		List<JSONObject> list = new ArrayList<JSONObject>();
		for (JSONObject coupon : where("coupons", "userId", userId)) {
			if (!"1".equals(coupon.optString("used"))) {
				list.add(coupon);
			}
		}
		return list;
	}

	/** How many rows the user's cart holds: the badge, which the cart screen lowers by one for each row it deletes. */
	int cartCount(String userId) {
		return where("cart", "userId", userId).size();
	}

	/** The user's orders that are in logistics: waiting for delivery (2), on the way (3), partly received (4). */
	List<JSONObject> logisticOrders(String userId) {
		List<JSONObject> list = new ArrayList<JSONObject>();
		for (JSONObject order : where("orders", "userId", userId)) {
			if (order.optString("orderState").matches("[234]")) {
				list.add(order);
			}
		}
		return list;
	}

	// ---- replies ----

	static JSONObject ok(Object record) throws JSONException {
		return new JSONObject().put("isSuccess", true).put("record", record);
	}

	static JSONObject fail(String msg) throws JSONException {
		return new JSONObject().put("isSuccess", false).put("msg", msg);
	}

	/** For the calls that test code "0000" instead of isSuccess (add to cart, reserve, cart quantity). */
	static JSONObject code(String code, String msg) throws JSONException {
		return new JSONObject().put("isSuccess", "0000".equals(code)).put("code", code).put("msg", msg);
	}

	// ---- state helpers for the handlers ----

	/** The rows of a seed table (live objects: changing one changes the state). */
	List<JSONObject> rows(String table) {
		List<JSONObject> list = new ArrayList<JSONObject>();
		JSONArray a = db.optJSONArray(table);
		for (int i = 0; a != null && i < a.length(); i++) {
			list.add(a.optJSONObject(i));
		}
		return list;
	}

	/** The rows whose key has this value (compared as text, so 1 and "1" match). */
	List<JSONObject> where(String table, String key, String value) {
		List<JSONObject> list = new ArrayList<JSONObject>();
		for (JSONObject row : rows(table)) {
			if (row.optString(key).equals(value)) {
				list.add(row);
			}
		}
		return list;
	}

	/** The first row whose key has this value, or null. */
	JSONObject first(String table, String key, String value) {
		List<JSONObject> list = where(table, key, value);
		return list.isEmpty() ? null : list.get(0);
	}

	/** Adds a row to a table, giving it the next numeric id under idKey ("id", "userId" ...) when it has none. */
	JSONObject insert(String table, String idKey, JSONObject row) throws JSONException {
		if (!db.has(table)) {
			db.put(table, new JSONArray());
		}
		if (row.optString(idKey).isEmpty()) {
			long max = 0;
			for (JSONObject old : rows(table)) {
				max = Math.max(max, old.optLong(idKey));
			}
			row.put(idKey, String.valueOf(max + 1));
		}
		db.getJSONArray(table).put(row);
		return row;
	}

	/** Removes the rows whose key has this value; returns how many. */
	int delete(String table, String key, String value) throws JSONException {
		JSONArray kept = new JSONArray();
		int removed = 0;
		for (JSONObject row : rows(table)) {
			if (row.optString(key).equals(value)) {
				removed++;
			} else {
				kept.put(row);
			}
		}
		db.put(table, kept);
		return removed;
	}

	/** A copy to send or change without touching the state. */
	static JSONObject copy(JSONObject o) throws JSONException {
		return new JSONObject(o.toString());
	}

	/** One page of a list, by the request's pageNo (from 1) and pageSize (default 10). */
	static JSONArray page(List<JSONObject> list, Req r) {
		int size = Math.max(1, r.getInt("pageSize", 10));
		int from = (Math.max(1, r.getInt("pageNo", 1)) - 1) * size;
		JSONArray a = new JSONArray();
		for (int i = from; i < list.size() && i < from + size; i++) {
			a.put(list.get(i));
		}
		return a;
	}

	/** The image address as the app uses it (img_url): seed paths and productDesc srcs are relative to it. */
	static String imgUrl(Req r) {
		return "http://" + r.host + "/img/";
	}

	// ---- HTTP ----

	/** One call: its form fields and the Host header it came in on. */
	static class Req {
		final Map<String, String> p;
		final String host;

		Req(Map<String, String> p, String host) {
			this.p = p;
			this.host = host;
		}

		/** The field's value, "" when it was not sent. */
		String get(String key) {
			String v = p.get(key);
			return v == null ? "" : v;
		}

		int getInt(String key, int fallback) {
			try {
				return Integer.parseInt(get(key).trim());
			} catch (NumberFormatException e) {
				return fallback;
			}
		}
	}

	private void api(HttpExchange ex) throws IOException {
		String path = ex.getRequestURI().getPath();
		if (!path.equals("/api") && !path.equals("/api/")) {
			send(ex, 404, "text/plain; charset=utf-8", "not found".getBytes(StandardCharsets.UTF_8));
			return;
		}
		if (!"POST".equals(ex.getRequestMethod())) {
			send(ex, 405, "text/plain; charset=utf-8", "POST only".getBytes(StandardCharsets.UTF_8));
			return;
		}
		String host = ex.getRequestHeaders().getFirst("Host");
		Req r = new Req(form(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)),
				host == null || host.isEmpty() ? "localhost:" + getPort() : host);
		send(ex, 200, JSON, answer(r).getBytes(StandardCharsets.UTF_8));
	}

	/** Token check, then the functioncode; one call at a time, and the reply is text before the lock is let go. */
	synchronized String answer(Req r) {
		try {
			JSONObject reply = tokenOk(r) ? dispatch(r) : fail("token error");
			return noNulls(reply).toString();
		} catch (Exception e) {
			e.printStackTrace();
			return "{\"isSuccess\":false,\"msg\":\"server error\"}";
		}
	}

	/** The app signs exactly {apiId, functioncode}; the secret comes from the seed's apiKeys by apiId. */
	private boolean tokenOk(Req r) {
		JSONObject keys = db.optJSONObject("apiKeys");
		String secret = keys == null ? null : keys.optString(r.get("apiId"), null);
		if (secret == null || r.get("apiId").isEmpty()) {
			return false;
		}
		Map<String, String> signed = new HashMap<String, String>();
		signed.put("apiId", r.get("apiId"));
		signed.put("functioncode", r.get("functioncode"));
		byte[] want = sign(signed, secret).getBytes(StandardCharsets.UTF_8);
		return MessageDigest.isEqual(want, r.get("token").getBytes(StandardCharsets.UTF_8));
	}

	/** SimpleTokenUtil's rule: keys sorted, key=value joined with &, HmacSHA256 with the secret, lowercase hex. */
	static String sign(Map<String, String> params, String secret) {
		StringBuilder text = new StringBuilder();
		for (Map.Entry<String, String> e : new TreeMap<String, String>(params).entrySet()) {
			text.append(text.length() > 0 ? "&" : "").append(e.getKey()).append('=').append(e.getValue());
		}
		try {
			Mac mac = Mac.getInstance("HmacSHA256");
			mac.init(new SecretKeySpec(secret.getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
			StringBuilder hex = new StringBuilder();
			for (byte b : mac.doFinal(text.toString().getBytes(StandardCharsets.UTF_8))) {
				hex.append(String.format("%02x", b & 0xff));
			}
			return hex.toString();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	/** The app reads every field with optString, where a JSON null turns into "null": send "" instead. */
	static Object noNulls(Object v) throws JSONException {
		if (v instanceof JSONObject) {
			JSONObject o = (JSONObject) v;
			for (Iterator<String> it = o.keys(); it.hasNext(); ) {
				String k = it.next();
				o.put(k, noNulls(o.opt(k)));
			}
		} else if (v instanceof JSONArray) {
			JSONArray a = (JSONArray) v;
			for (int i = 0; i < a.length(); i++) {
				a.put(i, noNulls(a.opt(i)));
			}
		}
		return v == null || v == JSONObject.NULL ? "" : v;
	}

	/** application/x-www-form-urlencoded, UTF-8. */
	static Map<String, String> form(String body) {
		Map<String, String> p = new HashMap<String, String>();
		for (String pair : body.split("&")) {
			if (pair.isEmpty()) {
				continue;
			}
			int eq = pair.indexOf('=');
			String k = eq < 0 ? pair : pair.substring(0, eq);
			String v = eq < 0 ? "" : pair.substring(eq + 1);
			p.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
		}
		return p;
	}

	/** GET /img/<path> and /app/<file>: a file under stubs/server/<folder>/, 404 when missing. */
	private void file(HttpExchange ex, String folder, String type) throws IOException {
		String name = ex.getRequestURI().getPath().substring(folder.length() + 2);
		File f = new File(new File(DIR, folder), name);
		if (!"GET".equals(ex.getRequestMethod())) {
			send(ex, 405, "text/plain; charset=utf-8", "GET only".getBytes(StandardCharsets.UTF_8));
		} else if (name.isEmpty() || name.contains("..") || !f.isFile()) {
			send(ex, 404, "text/plain; charset=utf-8", "not found".getBytes(StandardCharsets.UTF_8));
		} else {
			send(ex, 200, type, Files.readAllBytes(f.toPath()));
		}
	}

	private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(body);
		}
	}
}
