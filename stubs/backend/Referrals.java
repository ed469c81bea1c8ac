// Stand-in for the app's web backend (which cannot be had): referral codes, the cashback wallet computed from
// referred users' payments, payout bank details, and the donor / beneficiary pages.
package backend;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

final class Referrals {
    /** Cashback share of a referred user's payment. */
    static final double CASHBACK = 0.10;
    private final Store s;

    Referrals(Store s) {
        this.s = s;
    }

    void register(Map<String, BackendServer.Handler> r) {
        r.put("wallet_details", q -> {
            double bal = walletBalance(s, q.p("reg_id"));
            JSONObject o = new JSONObject().put("wallet_amount", money(bal));
            if (bal > 0) o.put("upto_date", Store.today().format(Store.DAY))
                    .put("next_transfer", Store.today().withDayOfMonth(1).plusMonths(1).format(Store.DAY));
            return o;
        });
        r.put("my_wallet_summary", q -> new JSONObject().put("my_wallet", Store.array(earnings(q.p("reg_id")))));
        r.put("cash_reward_transactions", q -> {
            if (q.p("type").equalsIgnoreCase("SETTLEMENTS")) return new JSONObject().put("settlements", ""); // no payouts are made
            List<JSONObject> e = earnings(q.p("reg_id"));
            return new JSONObject().put("earnings", e.isEmpty() ? (Object) "" : Store.array(e));
        });
        r.put("ref_free_prem_tabs", this::referredUsers);
        r.put("referral_bankdetails", this::bankDetails);
        r.put("ifsc_verify", q -> {
            JSONObject b = Store.find(s.ifsc, "IFSC_CODE", q.p("ifsc_code").trim().toUpperCase(Locale.ROOT));
            return b == null ? new JSONObject().put("status", "false")
                    : new JSONObject().put("status", "true").put("BANK", b.optString("BANK")).put("BRANCH", b.optString("BRANCH"));
        });
        r.put("share_referral", q -> {
            for (Store.Code c : s.codes.values()) if (c.type.equals("REF") && c.ownerReg.equals(q.p("reg_id"))) return c.code;
            return "\"false\"";
        });
        r.put("donor_details", q -> {
            Store.User u = s.user(q.p("reg_id")), d = u == null ? null : s.user(u.donorId);
            return new JSONObject().put("data", d == null ? (Object) false
                    : new JSONObject().put("FIRST_NAME", d.firstName).put("MOBILE_NO", d.mobile).put("EMAIL_ID", d.email));
        });
        r.put("beneficiary_details", this::beneficiaries);
        r.put("walletbal_isbank_walletsummary", q -> new JSONObject().put("walletbalance", money(walletBalance(s, q.p("reg_id"))))
                .put("wallet_summary", Store.array(earnings(q.p("reg_id")))));
        // donating subscriptions is a payment: the billing stand-in leaves it unpaid
        r.put("donation_insert", q -> new JSONObject().put("message", "failure"));
        for (String name : new String[]{"refer_friends", "fnd_trnsfer_otp", "referral_earnings_submit"}) {
            r.put(name, q -> {
                s.log(name, q.params);
                return "true";
            });
        }
    }

    private static String money(double v) {
        return String.format(Locale.ROOT, "%.2f", v);
    }

    /** Accounts registered with a referral code owned by reg. */
    static List<Store.User> referred(Store s, String reg) {
        List<Store.User> out = new ArrayList<>();
        for (Store.User u : s.users.values()) {
            Store.Code c = u.accessCode.isEmpty() ? null : s.code(u.accessCode);
            if (c != null && c.type.equals("REF") && c.ownerReg.equals(reg) && !reg.isEmpty()) out.add(u);
        }
        return out;
    }

    /** One earning per payment made by a referred account. */
    static List<JSONObject> earnings(Store s, String reg) {
        List<JSONObject> out = new ArrayList<>();
        try {
            for (Store.User u : referred(s, reg)) {
                for (JSONObject p : Store.all(s.payments, "REG_ID", u.regId)) {
                    double paid = Double.parseDouble(p.optString("TXNAMOUNT", "0").replace(",", ""));
                    out.add(new JSONObject().put("referral_name", u.fullName()).put("payment_date", p.optString("TXNDATE"))
                            .put("plan", p.optString("SUBSCRIPTION_DESC")).put("cash_reward", money(paid * CASHBACK))
                            .put("amount_paid", money(paid)).put("status", "Credited"));
                }
            }
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return out;
    }

    private List<JSONObject> earnings(String reg) {
        return earnings(s, reg);
    }

    static double walletBalance(Store s, String reg) {
        double sum = 0;
        for (JSONObject e : earnings(s, reg)) sum += Double.parseDouble(e.optString("cash_reward"));
        return sum;
    }

    private Object referredUsers(BackendServer.Req q) throws JSONException {
        JSONArray free = new JSONArray(), prem = new JSONArray();
        for (Store.User u : referred(s, q.p("reg_id"))) {
            if (u.regType.equals("PREM")) {
                for (JSONObject p : Store.all(s.payments, "REG_ID", u.regId)) {
                    double paid = Double.parseDouble(p.optString("TXNAMOUNT", "0").replace(",", ""));
                    prem.put(new JSONObject().put("reg_id", u.regId).put("lisence_name", u.fullName()).put("liscence_type", "PREM")
                            .put("payment_method", p.optString("PAYMENT_METHOD")).put("subscription", p.optString("SUBSCRIPTION_DESC"))
                            .put("cashback_amt", money(paid * CASHBACK)).put("sub_amount", money(paid)).put("status", "Credited"));
                }
                continue;
            }
            int lessons = 0, tests = 0, logins = 0;
            String last = "";
            java.util.Set<String> seen = new java.util.HashSet<>();
            for (Store.Study st : s.studies) if (st.reg.equals(u.regId) && seen.add(st.lesson)) lessons++;
            for (Store.Attempt a : s.attempts) if (a.reg.equals(u.regId)) tests++;
            for (JSONObject l : s.logins) {
                if (l.optString("reg_id").equals(u.regId)) {
                    logins++;
                    last = l.optString("at");
                }
            }
            free.put(new JSONObject().put("name", u.fullName()).put("registered_date", u.created.substring(0, 10))
                    .put("acc_stat", Store.valid(u) ? "Active" : "Expired").put("promo_type", u.regType)
                    .put("lesson_count", String.valueOf(lessons)).put("test_attended", String.valueOf(tests))
                    .put("tot_no_of_logins", String.valueOf(logins)).put("last_login", last).put("validity_till", Accounts.day(u.validTo)));
        }
        return new JSONObject().put("free_promo_users", free.length() == 0 ? JSONObject.NULL : free)
                .put("premium_users", prem.length() == 0 ? JSONObject.NULL : prem);
    }

    /** The accounts whose subscription this user pays for (a test's addBeneficiary). */
    private Object beneficiaries(BackendServer.Req q) throws JSONException {
        JSONArray out = new JSONArray();
        for (Store.User b : s.users.values()) {
            if (q.p("reg_id").isEmpty() || !b.donorId.equals(q.p("reg_id"))) continue;
            List<String> boards = new ArrayList<>(), classes = new ArrayList<>();
            for (String id : Store.ids(b.categoryId)) {
                JSONObject c = s.category(id), board = s.board(c.optString("MAIN_CATEGORY_ID"));
                if (board != null && !boards.contains(board.optString("MAIN_CATEGORY_NAME"))) boards.add(board.optString("MAIN_CATEGORY_NAME"));
                classes.add(c.optString("CATEGORY_NAME"));
            }
            // a donor is never sent the beneficiary's password
            out.put(new JSONObject().put("BENI_ID", b.regId).put("FULL_NAME", b.fullName()).put("EMAIL_ID", b.email).put("PASSWORD", "")
                    .put("MOBILE_NO", b.mobile).put("BOARD", String.join(", ", boards)).put("CLASS_NAME", String.join(", ", classes))
                    .put("SCHOOL_NAME", b.schoolName).put("DONAR_FLAG", "Y").put("DONAR_ID", b.donorId).put("DONOR_DETAILS", "Y"));
        }
        return out.length() == 0 ? new JSONObject().put("message", "No beneficiaries yet").put("data", false)
                : new JSONObject().put("message", "Students whose subscription you pay for").put("data", out);
    }

    /** Payout account: SHOW, ENTER (first time), EDIT without otp (sends one), EDIT with otp. */
    private Object bankDetails(BackendServer.Req q) throws JSONException {
        Store.User u = s.user(q.p("reg_id"));
        if (u == null) return "\"false\"";
        String action = q.p("action").toUpperCase(Locale.ROOT);
        if (action.equals("SHOW")) return u.bank == null ? "\"false\"" : u.bank;
        if (action.equals("EDIT") && !q.has("otp") && !q.has("acc_no")) {
            s.sendOtp("bank/" + u.regId, u.mobile, u.email, "bank details");
            return "\"otp_sent\"";
        }
        boolean allowed = action.equals("ENTER") ? u.bank == null : action.equals("EDIT") && s.otpMatches("bank/" + u.regId, q.p("otp"));
        JSONObject b = Store.find(s.ifsc, "IFSC_CODE", q.p("ifsc_code").trim().toUpperCase(Locale.ROOT));
        if (!allowed || b == null || q.p("acc_no").trim().isEmpty() || q.p("acc_holder_name").trim().isEmpty()) return "\"false\"";
        s.otps.remove("bank/" + u.regId);
        u.bank = new JSONObject().put("ACCOUNT_HOLDER_NAME", q.p("acc_holder_name").trim()).put("BANK_NAME", b.optString("BANK"))
                .put("ACCOUNT_NUMBER", q.p("acc_no").trim()).put("BRANCH", b.optString("BRANCH")).put("IFSC_CODE", b.optString("IFSC_CODE"));
        return "\"success\"";
    }
}
