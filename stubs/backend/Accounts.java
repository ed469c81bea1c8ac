// Stand-in for the app's web backend (which cannot be had): accounts - registration with OTP, sign-in,
// activation, forgotten password, profile and family accounts.
package backend;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

final class Accounts {
    private final Store s;

    Accounts(Store s) {
        this.s = s;
    }

    void register(Map<String, BackendServer.Handler> r) {
        r.put("user_verification", this::signIn);
        r.put("after_renewal_login", q -> {
            Store.User u = s.user(q.p("reg_id"));
            return u == null ? fail() : userRow(u, false);
        });
        r.put("user_verification_details", q -> {
            Store.User u = s.user(q.seg(0));
            return u == null ? fail() : userRow(u, true);
        });
        r.put("check_user", q -> s.emailTaken(q.p("email_id")) ? "true" : "false");
        r.put("check_user_mobile", q -> s.mobileTaken(q.p("mobile_no")) ? "false" : "true");
        r.put("code_verify", this::codeVerify);
        r.put("reg_genotp", this::regGenOtp);
        r.put("verify_mob_otp", this::verifyMobOtp);
        r.put("register_user", this::registerUser);
        r.put("get_code_details", this::codeDetails);
        r.put("get_section", q -> new JSONArray());
        r.put("code_registration", this::codeRegistration);
        r.put("free_registration_entry", this::freeRegistration);
        r.put("registration_entry", q -> paidRegistration(q, q.p("FULL_NAME"), false));
        r.put("registration_entry_school_promotion", q -> paidRegistration(q, q.p("FIRST_NAME"), true));
        r.put("access_code_renewal", q -> renewal(q, false, true));
        r.put("school_promotion_renewal", q -> renewal(q, true, true));
        r.put("renewal_user_entry", q -> renewal(q, true, false));
        r.put("check_otp", this::checkOtp);
        r.put("resending_user_otp", q -> {
            Store.User u = s.user(q.seg(0));
            if (u == null) return "false";
            s.sendOtp(otpKey(u.regId, q.seg(1)), u.mobile, u.email, q.seg(1));
            return "true";
        });
        r.put("forget_password", this::forgetPassword);
        r.put("verify_otp", q -> s.otpMatches("forgot_pwd/" + q.p("reg_id"), q.p("otp")) ? "true" : "false");
        r.put("password_reset", this::passwordReset);
        r.put("user_details", q -> {
            Store.User u = s.user(q.seg(0));
            return u == null ? new JSONArray() : new JSONArray().put(details(u));
        });
        r.put("update_student_info", this::updateStudentInfo);
        r.put("edit_profile_otp", this::editProfileOtp);
        r.put("edit_profile_otp_verify", this::editProfileOtpVerify);
        r.put("update_communication_details", this::updateCommunication);
        r.put("update_school_details", q -> {
            Store.User u = s.user(q.p("reg_id"));
            if (u == null) return "false";
            u.schoolLocation = q.p("school_location");
            u.schoolCity = q.p("city");
            u.schoolState = q.p("school_state");
            u.schoolName = q.p("school_name");
            return "true";
        });
        r.put("change_password", q -> {
            Store.User u = s.user(q.p("reg_id"));
            if (u == null || !u.password.equals(q.p("old_pwd")) || q.p("new_pwd").length() < 6) return "false";
            u.password = q.p("new_pwd");
            return "true";
        });
        r.put("upload_profile_picture", this::uploadPicture);
        r.put("insert_gcm_user", q -> {
            Store.User u = s.user(q.p("reg_id"));
            if (u != null && q.has("fcm_id")) u.fcm = q.p("fcm_id");
            s.log("insert_gcm_user", q.params);
            return "true";
        });
        // family accounts
        r.put("get_sibling_ids_by_reg_id", this::siblings);
        r.put("add_account_status", q -> {
            Store.User u = s.user(q.seg(0));
            return u != null && (u.fatherId.equals("0") || u.motherId.equals("0") || u.siblingId.equals("0")) ? "true" : "false";
        });
        r.put("get_add_account", this::addedAccounts);
        r.put("mailmobcheck", this::mailMobCheck);
        r.put("add_account", this::addAccount);
        r.put("getchildinfos", q -> {
            JSONArray out = new JSONArray();
            Store.User u = s.user(q.p("reg_id"));
            if (u == null || u.familyId.equals("0")) return out;
            for (Store.User m : s.familyOf(u)) out.put(new JSONObject().put("REG_ID", m.regId).put("FIRST_NAME", m.firstName));
            return out;
        });
    }

    // ---- sign-in and the user row ----

    private Object signIn(BackendServer.Req q) throws JSONException {
        Store.User u = s.userByLogin(q.p("email_id"));
        if (u == null || !u.password.equals(q.p("password"))) return fail();
        u.platform = q.p("device");
        s.logins.add(new JSONObject().put("reg_id", u.regId).put("device", q.p("device")).put("at", Store.stamp()));
        return userRow(u, false);
    }

    private static JSONObject fail() throws JSONException {
        return new JSONObject().put("status", "false").put("response", "Invalid user name or password");
    }

    static String day(LocalDate d) {
        return d == null ? "" : d.format(Store.DAY);
    }

    /** The user row of user_verification / after_renewal_login (details=false) and user_verification_details. */
    JSONObject userRow(Store.User u, boolean details) throws JSONException {
        int pct = profilePercent(u);
        return new JSONObject()
                .put("status", "true").put("reg_id", u.regId).put("valid_status", Store.valid(u) ? "1" : "0")
                .put("category_id", u.categoryId).put("main_category_id", u.mainCategoryId)
                .put("access_code", u.accessCode).put("first_name", u.firstName)
                .put("valid_from", day(u.validFrom)).put("valid_to", day(u.validTo))
                .put("user_name", u.email).put("user_type", u.userType).put("reg_type", u.regType)
                .put("mobile_no", u.mobile).put("class_name", s.className(u))
                .put("add_account", u.addAccount).put("sibling_account", u.siblingAccount)
                .put("profile_completion_percent", details
                        ? new JSONObject().put("user_completed_percent", String.valueOf(pct)).toString() : String.valueOf(pct))
                .put("active_status", u.active ? "Y" : "N").put("active", u.active ? "ACT" : "")
                .put("mail_active_status", u.active ? "Y" : "N").put("activation_code", u.active ? "ACT" : "")
                .put("image_path", u.imagePath).put("reg_created_date", u.created)
                .put("donor_id", u.donorId.equals("0") ? JSONObject.NULL : u.donorId).put("bene_id", u.beneId)
                .put("FATHER_ID", u.fatherId).put("MOTHER_ID", u.motherId).put("STUD_ID", u.studId)
                .put("SIBILING_ID", u.siblingId).put("FAMILY_ID", u.familyId).put("FAMILY_ACCOUNT", u.familyAccount)
                .put("admin_page", "N").put("role", u.role).put("REG_VIA", u.regVia);
    }

    private static int profilePercent(Store.User u) {
        String[] fields = {u.firstName, u.lastName, u.gender, u.dobYear, u.father, u.mother, u.address, u.city, u.state,
                u.postal, u.schoolName, u.imagePath.equals(Store.NO_PICTURE) ? "" : u.imagePath};
        int filled = 0;
        for (String f : fields) if (!f.isEmpty()) filled++;
        return filled * 100 / fields.length;
    }

    /** The user_details row. */
    private static JSONObject details(Store.User u) throws JSONException {
        return new JSONObject()
                .put("REG_ID", u.regId).put("FIRST_NAME", u.firstName).put("MIDDLE_NAME", u.middleName).put("LAST_NAME", u.lastName)
                .put("GENDER", u.gender).put("DOB_YEAR", orNull(u.dobYear)).put("DOB_MONTH", orNull(u.dobMonth))
                .put("DOB_DAY", orNull(u.dobDay)).put("FATHER_NAME", u.father).put("MOTHER_NAME", u.mother)
                .put("ADDRESS1", u.address).put("CITY", u.city).put("STATE", u.state).put("POSTAL_CODE", u.postal)
                .put("COUNTRY", u.country).put("MOBILE_NO", u.mobile).put("EMAIL_ID", u.email)
                .put("SCHOOL_NAME", u.schoolName).put("SCHOOL_LOCATION", u.schoolLocation)
                .put("SCHOOL_CITY", u.schoolCity).put("SCHOOL_STATE", u.schoolState);
    }

    private static Object orNull(String v) {
        return v.isEmpty() ? JSONObject.NULL : v;
    }

    static String otpKey(String regId, String purpose) {
        return purpose.toLowerCase(Locale.ROOT) + "/" + regId;
    }

    // ---- registration (current screens: reg_genotp -> verify_mob_otp -> register_user) ----

    private Object codeVerify(BackendServer.Req q) throws JSONException {
        Store.Code c = s.code(q.p("access_code"));
        if (c == null || c.type.equals("DISCOUNT")) return new JSONObject().put("CODE_STATUS", "0");
        Store.User owner = s.user(c.ownerReg);
        return new JSONObject().put("CODE_STATUS", "1").put("CODE_TYPE", c.type)
                .put("CODE_NAME", owner != null ? owner.fullName() : c.code)
                .put("CODE_MSG", "Code applied: " + c.value + " days free access");
    }

    private Object regGenOtp(BackendServer.Req q) throws JSONException {
        String mobile = q.p("mobile_no").trim();
        if (!mobile.matches("\\d{6,15}")) return new JSONObject().put("response", "Invalid mobile number");
        if (s.mobileTaken(mobile)) return new JSONObject().put("response", "Mobile number already registered");
        String uid = "U" + s.newId();
        s.pending.put(uid, new JSONObject(q.params).put("verified", "N"));
        s.sendOtp("reg/" + uid, mobile, q.p("email_id"), "registration");
        return new JSONObject().put("response", "Success").put("uid", uid);
    }

    private Object verifyMobOtp(BackendServer.Req q) throws JSONException {
        JSONObject p = s.pending.get(q.p("uid"));
        boolean ok = p != null && p.optString("mobile_no").equals(q.p("mob").trim()) && s.otpMatches("reg/" + q.p("uid"), q.p("otp"));
        if (ok) p.put("verified", "Y");
        return new JSONObject().put("status", ok ? "true" : "false");
    }

    private Object registerUser(BackendServer.Req q) throws JSONException {
        JSONObject p = s.pending.get(q.p("uid"));
        String why = p == null || !p.optString("verified").equals("Y") ? "Mobile number not verified"
                : s.emailTaken(q.p("email_id")) ? "Email id already registered"
                : q.p("password").length() < 6 ? "Password too short"
                : s.category(q.p("user_class")) == null ? "Invalid class" : null;
        if (why != null) return new JSONObject().put("status", "false").put("response", why);
        Store.User u = s.newUser(q.p("user_name"), q.p("email_id"), p.optString("mobile_no"), q.p("password"), q.p("user_class"), true);
        u.state = q.p("user_state");
        u.country = q.p("country_name").isEmpty() ? u.country : q.p("country_name");
        u.fcm = q.p("fcm_id");
        Store.Code c = s.code(q.p("access_code"));
        if (c != null) {
            u.accessCode = c.code;
            if (c.type.equals("RETAIL") || c.type.equals("PROMO")) s.grant(u, "PROMO", Store.today(), Store.today().plusDays(c.value));
        }
        s.pending.remove(q.p("uid"));
        return new JSONObject().put("status", "true").put("reg_id", u.regId).put("response", "Success");
    }

    // ---- older registration screens (access codes, PayUMoney) ----

    private Object codeDetails(BackendServer.Req q) throws JSONException {
        String typed = q.has("ACCESS_CODE") ? q.p("ACCESS_CODE") : q.seg(0);
        Store.Code c = s.code(typed);
        if (c == null || c.type.equals("DISCOUNT")) {
            return new JSONArray().put(new JSONObject().put("CODE_STATUS", "0").put("CODE", "Sorry, '" + typed + "' is not a valid code"));
        }
        // a PAID code is bought through the gateway: its plans go as two parallel lists
        StringBuilder months = new StringBuilder(), amounts = new StringBuilder();
        for (JSONObject p : s.plans) {
            months.append(months.length() > 0 ? "," : "").append(p.optString("SUBSCRIPTION_DESC"));
            amounts.append(amounts.length() > 0 ? "," : "").append(p.optInt("SUBSCRIPTION_AMOUNT") - p.optInt("SPECIAL_DISCOUNT"));
        }
        boolean paid = c.type.equals("PAID");
        return new JSONArray().put(new JSONObject().put("CODE_STATUS", "1")
                .put("CODE", "Your code is valid: " + c.value + " days free access").put("USER_SELECTION", "Y")
                .put("payment_gateway", paid ? "Y" : "N").put("subscription", paid ? months.toString() : null).put("amount", paid ? amounts.toString() : null)
                .put("capping_count", "1000").put("registered_count", "0").put("CODE_TYPE", c.type).put("CODE_TYPE_SPECIFY", c.type)
                .put("LICENSE_COUNT", "1").put("LICENSE_DURATION", String.valueOf(c.value))
                .put("school_code_registration", "N").put("school_name", "").put("main_category_id", "5")
                .put("name", "Name").put("id", "Admission No").put("user_role", new JSONArray().put("Student").put("Parent")));
    }

    /** A new inactive account from one of the older forms; it is confirmed by check_otp (purpose registration). */
    private Store.User createPending(BackendServer.Req q, String fullName) {
        if (s.emailTaken(q.p("EMAIL_ID")) || s.mobileTaken(q.p("MOBILE_NO")) || q.p("PASSWORD").isEmpty()) return null;
        String name = q.has("LAST_NAME") ? fullName + " " + q.p("LAST_NAME") : fullName;
        Store.User u = s.newUser(name, q.p("EMAIL_ID"), q.p("MOBILE_NO"), q.p("PASSWORD"), q.p("CATEGORY_ID"), false);
        u.state = q.p("STATE");
        u.city = q.p("CITY");
        if (!q.p("COUNTRY").isEmpty()) u.country = q.p("COUNTRY");
        if (q.p("user_role").equalsIgnoreCase("Parent")) u.role = "F";
        s.sendOtp(otpKey(u.regId, "registration"), u.mobile, u.email, "registration");
        return u;
    }

    private Object codeRegistration(BackendServer.Req q) throws JSONException {
        Store.Code c = s.code(q.p("ACCESS_CODE"));
        Store.User u = c == null || c.type.equals("DISCOUNT") ? null : createPending(q, q.p("FULL_NAME"));
        if (u != null) {
            u.accessCode = c.code;
            s.grant(u, "PROMO", Store.today(), Store.today().plusDays(c.value));
        }
        String id = u == null ? "false" : u.regId;
        // Access_code_activation_two (which also sends LAST_NAME and CODE_TYPE) reads a JSON object, the older screen plain text
        return q.has("LAST_NAME") || q.has("CODE_TYPE") ? new JSONObject().put("reg_id", id) : id;
    }

    private Object freeRegistration(BackendServer.Req q) {
        Store.User u = createPending(q, q.p("FULL_NAME"));
        if (u == null) return "false";
        Store.Code c = s.code(q.p("RTN_CODE"));
        if (c != null && c.type.equals("RTN")) {
            u.regVia = "RTN";
            u.accessCode = c.code;
            s.grant(u, "FREE", Store.today(), Store.today().plusDays(c.value));
        }
        return u.regId;
    }

    /** registration_entry(_school_promotion): an account bought through the older payment page. */
    private Object paidRegistration(BackendServer.Req q, String name, boolean needsCode) {
        Store.Code c = s.code(q.p("ACCESS_CODE"));
        JSONObject plan = Store.find(s.plans, "SUBSCRIPTION_ID", q.p("SUBSCRIPTION_ID"));
        int months = plan != null ? plan.optInt("SUBSCRIPTION_DURATION") : monthsOf(q.p("SUBSCRIPTION_TYPE"));
        if (!s.paymentsPaid || !q.p("RESPCODE").equals("01") || months <= 0 || (needsCode && c == null)) return "false";
        Store.User u = createPending(q, name);
        if (u == null) return "false";
        s.grantMonths(u, months);
        Payments.record(s, u, q.p("ORDERID"), q.p("TXNAMOUNT"), months + " Months", q.p("PAYMENTMODE"));
        return u.regId;
    }

    private static int monthsOf(String text) {
        String digits = text.replaceAll("\\D", "");
        return digits.isEmpty() ? 0 : Integer.parseInt(digits);
    }

    /** access_code_renewal (free code), school_promotion_renewal (paid code), renewal_user_entry (paid plan). */
    private Object renewal(BackendServer.Req q, boolean paid, boolean needsCode) {
        Store.User u = s.user(q.p("REG_ID"));
        Store.Code c = s.code(q.p("ACCESS_CODE"));
        if (u == null || (needsCode && (c == null || c.code.equalsIgnoreCase(u.accessCode)))) return "false"; // a code renews once
        if (paid) {
            JSONObject plan = Store.find(s.plans, "SUBSCRIPTION_ID", q.p("SUBSCRIPTION_ID"));
            int months = plan != null ? plan.optInt("SUBSCRIPTION_DURATION") : monthsOf(q.p("SUBSCRIPTION_TYPE"));
            if (!s.paymentsPaid || !q.p("RESPCODE").equals("01") || months <= 0) return "false";
            s.grantMonths(u, months);
            Payments.record(s, u, q.p("ORDERID"), q.p("TXNAMOUNT"), months + " Months", q.p("PAYMENTMODE"));
        } else {
            s.grant(u, "PROMO", Store.today(), (Store.valid(u) ? u.validTo : Store.today()).plusDays(c.value));
        }
        if (c != null) u.accessCode = c.code;
        if (!q.p("MAIN_CATEGORY_ID").isEmpty() && !q.p("CATEGORY_ID").isEmpty()) s.setClasses(u, q.p("CATEGORY_ID"));
        s.sendOtp(otpKey(u.regId, "renewal"), u.mobile, u.email, "renewal");
        return u.regId;
    }

    private Object checkOtp(BackendServer.Req q) throws JSONException {
        Store.User u = s.user(q.p("reg_id"));
        if (u == null || !s.otpMatches(otpKey(u.regId, q.p("purpose")), q.p("otp"))) return "false";
        s.otps.remove(otpKey(u.regId, q.p("purpose")));
        u.active = true;
        if (!q.p("fcm_reg_id").isEmpty()) u.fcm = q.p("fcm_reg_id");
        long days = u.validTo == null ? 0 : java.time.temporal.ChronoUnit.DAYS.between(u.validFrom, u.validTo);
        return new JSONObject().put("VALID_FROM", day(u.validFrom)).put("VALID_TO", day(u.validTo))
                .put("duration", String.valueOf(days)).put("type", "DAY");
    }

    // ---- forgotten password ----

    private Object forgetPassword(BackendServer.Req q) throws JSONException {
        Store.User u = s.userByLogin(q.p("email_id"));
        if (u == null) return "false";
        s.sendOtp("forgot_pwd/" + u.regId, u.mobile, u.email, "password reset");
        String m = u.mobile;
        return new JSONObject().put("REG_ID", u.regId)
                .put("mobile_no", m.length() > 4 ? "X".repeat(m.length() - 4) + m.substring(m.length() - 4) : m);
    }

    /** For the password-reset screen that follows verify_otp: reg_id, otp and the new password. */
    private Object passwordReset(BackendServer.Req q) {
        Store.User u = s.user(q.p("reg_id"));
        String pwd = q.has("new_pwd") ? q.p("new_pwd") : q.p("password");
        if (u == null || pwd.length() < 6 || !s.otpMatches("forgot_pwd/" + u.regId, q.p("otp"))) return "false";
        s.otps.remove("forgot_pwd/" + u.regId);
        u.password = pwd;
        return "true";
    }

    // ---- profile ----

    private Object updateStudentInfo(BackendServer.Req q) {
        Store.User u = s.user(q.p("reg_id"));
        if (u == null) return "false";
        if (q.has("user_full_name")) {
            String[] n = q.p("user_full_name").trim().split("\\s+");
            if (n[0].isEmpty()) return "false";
            u.firstName = n[0];
            u.middleName = n.length > 2 ? String.join(" ", java.util.Arrays.copyOfRange(n, 1, n.length - 1)) : "";
            u.lastName = n.length > 1 ? n[n.length - 1] : "";
        }
        String g = q.p("user_gender");
        if (!g.isEmpty()) u.gender = g.substring(0, 1).toUpperCase(Locale.ROOT);
        LocalDate dob = parseDob(q.p("dob"));
        if (dob != null) {
            u.dobYear = String.valueOf(dob.getYear());
            u.dobMonth = String.valueOf(dob.getMonthValue());
            u.dobDay = String.valueOf(dob.getDayOfMonth());
        }
        u.father = q.p("user_father_name");
        u.mother = q.p("user_mother_name");
        return "true";
    }

    /** "d-M-yyyy" (picked), "dd-MMM-yyyy" (as loaded, e.g. 05-Mar-2001) or "dd-MM-yyyy". */
    private static LocalDate parseDob(String text) {
        for (String pattern : new String[]{"d-M-yyyy", "d-MMM-yyyy"}) {
            try {
                return LocalDate.parse(text.trim(), DateTimeFormatter.ofPattern(pattern, Locale.ENGLISH));
            } catch (RuntimeException ignored) {
            }
        }
        return null;
    }

    private Object editProfileOtp(BackendServer.Req q) throws JSONException {
        Store.User u = s.user(q.p("reg_id"));
        String mobile = q.p("mobile_no").trim();
        if (u == null || !mobile.matches("\\d{10}") || s.mobileTaken(mobile)) return new JSONObject().put("status", "101");
        s.sendOtp("edit/" + mobile, mobile, "", "mobile change");
        s.pending.put("edit/" + mobile, new JSONObject().put("reg_id", u.regId));
        return new JSONObject().put("status", "100");
    }

    private Object editProfileOtpVerify(BackendServer.Req q) throws JSONException {
        String mobile = q.p("mobile_no").trim();
        JSONObject p = s.pending.get("edit/" + mobile);
        if (p == null || !s.otpMatches("edit/" + mobile, q.p("otp_no"))) return new JSONObject().put("status", "101");
        Store.User u = s.user(p.optString("reg_id"));
        if (u != null) u.verifiedMobile = mobile;
        return new JSONObject().put("status", "100");
    }

    private Object updateCommunication(BackendServer.Req q) {
        Store.User u = s.user(q.p("reg_id"));
        String mobile = q.p("mobile").trim();
        if (u == null) return "false";
        if (!mobile.isEmpty() && !mobile.equals(u.mobile)) {
            if (!mobile.equals(u.verifiedMobile)) return "false";
            u.mobile = mobile;
        }
        u.address = q.p("address");
        u.city = q.p("city");
        u.state = q.p("school_state");
        u.postal = q.p("postal");
        return "true";
    }

    /** Profile picture upload (multipart: reg_id and one image file); served back under myprofile_images/. */
    private Object uploadPicture(BackendServer.Req q) {
        Store.User u = s.user(q.p("reg_id"));
        if (u == null || q.files.isEmpty()) return "false";
        String name = "profile_" + u.regId + "_" + s.newId() + ".jpg";
        s.images.put(name, q.files.values().iterator().next());
        u.imagePath = name;
        return name;
    }

    // ---- family accounts ----

    private Object siblings(BackendServer.Req q) throws JSONException {
        JSONArray out = new JSONArray();
        Store.User u = s.user(q.seg(0));
        if (u == null || u.familyId.equals("0")) return out;
        JSONArray kids = new JSONArray();
        for (Store.User m : s.familyOf(u)) {
            if (m.role.equals("S") && !m.regId.equals(u.regId)) {
                kids.put(new JSONObject().put("reg_id", m.regId).put("name", m.fullName())
                        .put("mcid", m.mainCategoryId).put("image_path", m.imagePath));
            }
        }
        if (kids.length() > 0) out.put(new JSONObject().put("father_id", u.fatherId).put("siblings", kids));
        return out;
    }

    private Object addedAccounts(BackendServer.Req q) throws JSONException {
        JSONArray out = new JSONArray();
        Store.User u = s.user(q.seg(0));
        if (u == null || u.familyId.equals("0")) return out;
        Store.User head = s.user(u.familyId);
        for (Store.User m : s.familyOf(u)) {
            if (m.regId.equals(u.familyId)) continue;
            out.put(new JSONObject().put("BENEFICIARY_NAME", m.fullName()).put("BENEFICIARY_EMAIL", m.email)
                    .put("CREATED_DATE", m.created).put("FATHER_ID", head.fatherId).put("MOTHER_ID", head.motherId)
                    .put("STUD_ID", head.studId).put("FAMILY_ID", head.familyId).put("SIBILING_ID", head.siblingId));
        }
        return out;
    }

    private Object mailMobCheck(BackendServer.Req q) throws JSONException {
        Store.User u = s.user(q.p("reg_id"));
        boolean pwdFree = q.p("password").length() >= 6;
        if (u != null) for (Store.User m : s.familyOf(u)) if (m.password.equals(q.p("password"))) pwdFree = false;
        return new JSONObject().put("mobile", s.mobileTaken(q.p("mobile")) ? "false" : "true")
                .put("email", s.emailTaken(q.p("email_id")) ? "false" : "true").put("password", pwdFree ? "true" : "false");
    }

    /** Adds a father (F), mother (M) or child (S) login to a premium account's family; they share its subscription. */
    private Object addAccount(BackendServer.Req q) {
        Store.User p = s.user(q.p("reg_id"));
        String kind = q.p("sibling_det").toUpperCase(Locale.ROOT);
        if (p == null || !p.regType.equals("PREM") || !Store.valid(p)) return "Only premium accounts can add family accounts";
        Store.User head = p.familyId.equals("0") ? p : s.user(p.familyId);
        String slot = kind.equals("F") ? head.fatherId : kind.equals("M") ? head.motherId : kind.equals("S") ? head.siblingId : "x";
        if (!slot.equals("0")) return "false";
        if (s.emailTaken(q.p("email_id")) || s.mobileTaken(q.p("mobile")) || q.p("pwd").length() < 6) return "false";
        String classes = q.p("category_id").isEmpty() ? head.categoryId : q.p("category_id");
        Store.User m = s.newUser(q.p("name"), q.p("email_id"), q.p("mobile"), q.p("pwd"), classes, true);
        m.platform = q.p("platform");
        join(s, head, m, kind);
        s.grant(head, head.regType, head.validFrom, head.validTo);
        return m.regId;
    }

    /** Links account m into head's family as father (F), mother (M) or child (S). */
    static void join(Store s, Store.User head, Store.User m, String kind) {
        head.familyId = head.regId;
        head.familyAccount = "Y";
        if (head.role.equals("S") && head.studId.equals("0")) head.studId = head.regId;
        if (kind.equals("F")) head.fatherId = m.regId;
        else if (kind.equals("M")) head.motherId = m.regId;
        else head.siblingId = m.regId;
        m.familyId = head.regId;
        m.role = kind;
        m.siblingAccount = kind.equals("S") ? "Y" : "N";
        for (Store.User f : s.familyOf(head)) copyLinks(head, f);
    }

    private static void copyLinks(Store.User from, Store.User to) {
        to.fatherId = from.fatherId;
        to.motherId = from.motherId;
        to.studId = from.studId;
        to.siblingId = from.siblingId;
        to.familyAccount = from.familyAccount;
    }

    static List<Store.User> children(Store s, Store.User parent) {
        List<Store.User> out = new ArrayList<>();
        for (Store.User m : s.familyOf(parent)) if (m.role.equals("S") && !m.regId.equals(parent.regId)) out.add(m);
        return out;
    }
}
