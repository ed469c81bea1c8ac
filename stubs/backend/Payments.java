// Stand-in for the app's web backend (which cannot be had): subscription plans and the billing stand-in
// (order ids, checksums, transaction saves). Every payment is unpaid unless a test called setPaymentsPaid(true).
package backend;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.time.LocalDate;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

final class Payments {
    private static final Pattern BUNDLE_PAIR = Pattern.compile("(\\w+)=([^,}\\]]*)");
    private final Store s;
    private final String secret = Long.toHexString(new SecureRandom().nextLong());

    Payments(Store s) {
        this.s = s;
    }

    void register(Map<String, BackendServer.Handler> r) {
        r.put("get_list_of_subscription_amt_for_app", q -> Store.array(s.plans));
        r.put("update_subscription", this::updateSubscription);
        r.put("discount_code_check", this::discountCheck);
        r.put("wallet_amount_check", q -> {
            double bal = Referrals.walletBalance(s, q.p("reg_id"));
            return bal <= 0 ? "0" : new JSONObject().put("WALLET_BAL", String.format(java.util.Locale.ROOT, "%.2f", bal));
        });
        r.put("get_order_id_for_app_paymet", q -> {
            String id = "ORD" + (100000 + Integer.parseInt(s.newId()));
            s.orders.put(id, new JSONObject(q.params).put("created", Store.stamp()));
            return new JSONObject().put("ORDERID", id);
        });
        r.put("get_paytm_checksumhash_app", q -> {
            String sum = checksum(q.params);
            s.checksums.add(sum);
            return new JSONObject().put("CHECKSUMHASH", sum);
        });
        // the checksum is checked against the order's parameters; whether it gets paid is the gateway's answer, later
        r.put("get_verify_checksumhash_app", q ->
                new JSONObject().put("status", s.checksums.contains(q.p("CHECKSUMHASH")) && checksum(q.params).equals(q.p("CHECKSUMHASH")) ? "TRUE" : "FALSE"));
        r.put("payment_transaction", this::paymentTransaction);
        r.put("save_transaction_status_app_payment_renewal", this::renewalPayment);
        r.put("save_transaction_status_app_payment", this::newPaidAccount);
        r.put("rtn_spc_registration", this::newPaidAccount);
        r.put("add_sibaccount", this::siblingAccount);
        for (String name : new String[]{"app_payment_failure_dets", "beforepay", "send_transaction_failure_mail"}) {
            r.put(name, q -> {
                s.log(name, withoutPasswords(q.params));
                return "true";
            });
        }
        r.put("get_payment_info", q -> {
            JSONArray out = new JSONArray();
            for (JSONObject p : s.payments) if (p.optString("REG_ID").equals(q.p("reg_id"))) out.put(p);
            return out;
        });
        r.put("myaccount_invoice_info", this::invoice);
        r.put("moneyback_from_app", q -> {
            if (s.user(q.p("reg_id")) == null) return "false";
            s.log("moneyback_from_app", q.params);
            return "Your request has been received. Our team will contact you.";
        });
        // free-trial extensions are not offered
        r.put("cas_engine/extension_mail_functions", q -> "failure");
    }

    private static Map<String, String> withoutPasswords(Map<String, String> params) {
        Map<String, String> out = new HashMap<>(params);
        out.keySet().removeIf(k -> k.toLowerCase().contains("password"));
        return out;
    }

    private String checksum(Map<String, String> params) {
        StringBuilder b = new StringBuilder();
        for (Map.Entry<String, String> e : new TreeMap<>(params).entrySet()) {
            if (!e.getKey().equals("CHECKSUMHASH")) b.append(e.getKey()).append('=').append(e.getValue()).append('|');
        }
        try {
            byte[] d = MessageDigest.getInstance("SHA-256").digest((b + secret).getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder();
            for (byte x : d) hex.append(String.format("%02x", x));
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    /** KEY=VALUE pairs of an Android Bundle.toString() text. */
    static Map<String, String> bundle(String text) {
        Map<String, String> out = new HashMap<>();
        Matcher m = BUNDLE_PAIR.matcher(text);
        while (m.find()) out.put(m.group(1), m.group(2).trim());
        return out;
    }

    private JSONObject plan(String id) {
        return Store.find(s.plans, "SUBSCRIPTION_ID", id);
    }

    private static int price(JSONObject plan) {
        return plan.optInt("SUBSCRIPTION_AMOUNT") - plan.optInt("SPECIAL_DISCOUNT");
    }

    /** Adds a row to the payment history. */
    static void record(Store s, Store.User u, String orderId, String amount, String desc, String method) {
        try {
            s.payments.add(new JSONObject().put("PAYMENT_HISTORY_ID", s.newId()).put("REG_ID", u.regId).put("ORDERID", orderId)
                    .put("TXNAMOUNT", amount).put("SUBSCRIPTION_DESC", desc).put("TXNDATE", Store.stamp())
                    .put("PAYMENT_METHOD", method.isEmpty() ? "Online" : method));
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Applies a paid plan to an account; false (nothing changes) unless the billing stand-in says paid. */
    private boolean pay(Store.User u, JSONObject plan, Map<String, String> txn) {
        if (!s.paymentsPaid || u == null || plan == null) return false;
        String status = txn.get("STATUS");
        if (status != null && !status.equals("TXN_SUCCESS")) return false;
        s.grantMonths(u, plan.optInt("SUBSCRIPTION_DURATION"));
        String amount = txn.containsKey("TXNAMOUNT") ? txn.get("TXNAMOUNT") : String.valueOf(price(plan));
        record(s, u, txn.getOrDefault("ORDERID", ""), amount, plan.optString("SUBSCRIPTION_DESC"), txn.getOrDefault("PAYMENTMODE", ""));
        return true;
    }

    private Object updateSubscription(BackendServer.Req q) throws JSONException {
        Store.User u = s.user(q.p("reg_id"));
        if (u == null) return new JSONObject().put("subscription_status", "false").put("response", "Unknown account");
        if (q.p("validity_type").equalsIgnoreCase("PROMO")) {
            // the free period counts from the registration day, so asking again never lengthens it
            Store.Code c = s.code(q.p("access_code"));
            int days = c != null && !c.type.equals("DISCOUNT") ? c.value : Store.FREE_TRIAL_DAYS;
            if (!u.regType.equals("PREM")) {
                LocalDate from = LocalDate.parse(u.created.substring(0, 10), Store.DAY);
                s.grant(u, "PROMO", from, from.plusDays(days));
            }
        } else if (plan(q.p("s_id")) != null) {
            u.pendingPlan = q.p("s_id");
        } else {
            return new JSONObject().put("subscription_status", "false").put("response", "Unknown plan");
        }
        return new JSONObject().put("subscription_status", "true").put("reg_id", u.regId).put("response", "Success");
    }

    private Object discountCheck(BackendServer.Req q) throws JSONException {
        Store.Code c = s.code(q.seg(0));
        if (c == null || !c.type.equals("DISCOUNT")) {
            return new JSONArray().put(new JSONObject().put("CODE_STATUS", "0").put("CODE", "Sorry, this code is not valid"));
        }
        JSONObject row = new JSONObject().put("CODE_STATUS", "1").put("capping_count", "1000").put("registered_count", "0")
                .put("CODE", "<b>Code applied:</b> Rs. " + c.value + " off");
        JSONObject plan = plan(q.seg(1));
        if (plan != null) row.put("DISCOUNTED_AMOUNT", String.valueOf(Math.max(0, price(plan) - c.value)));
        return new JSONArray().put(row);
    }

    private static JSONObject validity(JSONObject o, Store.User u) throws JSONException {
        Object from = u == null ? JSONObject.NULL : Accounts.day(u.validFrom), to = u == null ? JSONObject.NULL : Accounts.day(u.validTo);
        return o.put("VALID_FROM", from).put("VALID_TO", to).put("valid_from", from).put("valid_to", to);
    }

    /** payment_transaction: premium bought while registering. */
    private Object paymentTransaction(BackendServer.Req q) throws JSONException {
        Store.User u = s.user(q.p("reg_id"));
        JSONObject plan = plan(q.p("s_id").isEmpty() && u != null ? u.pendingPlan : q.p("s_id"));
        if (!pay(u, plan, bundle(q.p("transaction_bundle")))) {
            return validity(new JSONObject(), null).put("status", "false").put("activate", "false").put("response", "Payment not received");
        }
        s.sendOtp(Accounts.otpKey(u.regId, "Activation"), u.mobile, u.email, "Activation");
        return validity(new JSONObject(), u).put("status", "true").put("activate", "true").put("response", "Payment received");
    }

    private JSONObject planOf(BackendServer.Req q) {
        JSONObject plan = plan(q.p("amt"));
        if (plan == null) plan = Store.find(s.plans, "SUBSCRIPTION_DURATION", q.p("months"));
        return plan;
    }

    /** save_transaction_status_app_payment_renewal: renewal / upgrade of an existing account. */
    private Object renewalPayment(BackendServer.Req q) throws JSONException {
        Store.User u = s.user(q.p("reg_id"));
        if (!pay(u, planOf(q), bundle(q.p("TRANSACTION_DETAILS")))) {
            return new JSONObject().put("status", "FAILURE").put("reg_id", q.p("reg_id"));
        }
        if (!q.p("user_class").isEmpty() && s.category(q.p("user_class")) != null) s.setClasses(u, q.p("user_class"));
        return validity(new JSONObject(), u).put("status", "SUCCESS").put("reg_id", u.regId);
    }

    /** save_transaction_status_app_payment / rtn_spc_registration: a new account bought on the older payment page. */
    private Object newPaidAccount(BackendServer.Req q) throws JSONException {
        JSONObject plan = planOf(q);
        JSONObject fail = new JSONObject().put("status", "FAILURE");
        if (!s.paymentsPaid || plan == null || s.emailTaken(q.p("email_id")) || s.mobileTaken(q.p("mobile_no")) || q.p("password").isEmpty()) {
            return fail;
        }
        String name = (q.p("full_name") + " " + q.p("LAST_NAME")).trim();
        Store.User u = s.newUser(name, q.p("email_id"), q.p("mobile_no"), q.p("password"), q.p("user_class"), false);
        u.state = q.p("STATE");
        u.city = q.p("CITY");
        if (q.p("user_role").equalsIgnoreCase("Parent")) u.role = "F";
        if (q.p("REG_VIA").equals("RTN")) u.regVia = "RTN";
        if (!pay(u, plan, bundle(q.p("TRANSACTION_DETAILS")))) {
            s.users.remove(u.regId);
            return fail;
        }
        s.sendOtp(Accounts.otpKey(u.regId, "registration"), u.mobile, u.email, "registration");
        return validity(new JSONObject(), u).put("status", "SUCCESS").put("reg_id", u.regId);
    }

    /** add_sibaccount: a paid child account joined to the payer's family, with its own plan. */
    private Object siblingAccount(BackendServer.Req q) throws JSONException {
        JSONObject plan = planOf(q);
        Store.User head = s.user(q.p("family_id"));
        JSONObject fail = new JSONObject().put("status", "FAILURE");
        if (!s.paymentsPaid || plan == null || s.emailTaken(q.p("email_id")) || s.mobileTaken(q.p("mobile_no"))
                || q.p("password").length() < 6 || (head != null && !head.siblingId.equals("0"))) return fail;
        String name = (q.p("full_name") + " " + q.p("LAST_NAME")).trim();
        Store.User u = s.newUser(name, q.p("email_id"), q.p("mobile_no"), q.p("password"), q.p("user_class"), true);
        if (!pay(u, plan, bundle(q.p("TRANSACTION_DETAILS")))) {
            s.users.remove(u.regId);
            return fail;
        }
        if (head != null) {
            Accounts.join(s, head, u, "S");
            u.addAccount = "N";
        }
        return new JSONObject().put("status", "SUCCESS").put("reg_id", u.regId);
    }

    private Object invoice(BackendServer.Req q) throws JSONException {
        JSONObject p = Store.find(s.payments, "PAYMENT_HISTORY_ID", q.p("p_id"));
        if (p == null) return new JSONObject();
        Store.User u = s.user(p.optString("REG_ID"));
        JSONObject plan = Store.find(s.plans, "SUBSCRIPTION_DESC", p.optString("SUBSCRIPTION_DESC"));
        double paid = Double.parseDouble(p.optString("TXNAMOUNT", "0").replace(",", ""));
        double mrp = plan == null ? paid : plan.optDouble("SUBSCRIPTION_AMOUNT");
        double subtotal = paid / 1.18;
        return new JSONObject().put("count", "1").put("name", u == null ? "" : u.fullName()).put("mobile", u == null ? "" : u.mobile)
                .put("email", u == null ? "" : u.email).put("amount_paid", money(paid)).put("payment_date", p.optString("TXNDATE"))
                .put("mrp", money(mrp)).put("discount", money(Math.max(0, mrp - paid))).put("referral_discount", "0.00")
                .put("subtotal", money(subtotal)).put("gst", money(paid - subtotal))
                .put("subscription_plan", plan == null ? "" : plan.optString("SUBSCRIPTION_DURATION"))
                .put("payment_method", p.optString("PAYMENT_METHOD")).put("receipt_number", "RCPT" + p.optString("PAYMENT_HISTORY_ID"));
    }

    private static String money(double v) {
        return String.format(java.util.Locale.ROOT, "%.2f", v);
    }
}
