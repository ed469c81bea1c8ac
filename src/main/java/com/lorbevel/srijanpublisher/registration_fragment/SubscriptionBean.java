/*
 * Holds one subscription plan as plain strings plus a selection flag, so the amount, month count,
 * discounts and colour are kept exactly as given and never parsed. Both constructors take the
 * selection flag first and the colour last. Only the longer one sets the referral discount, and
 * the setters let any field change afterwards.
 */
package com.lorbevel.srijanpublisher.registration_fragment;

public class SubscriptionBean {

    /**
     * Every value here, including the amount, the month count and both discounts, is a String, so
     * any arithmetic on them must parse the text first and handle values that are not numeric.
     */
    private String subscrip_id;
    private String subscrip_name;
    private String subscrip_amt;
    private String subscrip_month;
    private String subscrip_discount;
    /**
     * Assigned only by the eight-argument constructor or setReferral_discount; after the
     * seven-argument constructor it stays null.
     */
    private String referral_discount;
    private String subscrip_color;
    /**
     * Selection state of the plan. Its getter is isSelectSubscription and its setter is
     * setSelectSubscription, so the property name drops the field's "is" prefix.
     */
    private boolean isSelectSubscription;

    /**
     * Builds a plan without a referral discount. All arguments after the flag are Strings taken by
     * position, so swapping the amount, month or discount still compiles but stores the values in
     * the wrong fields.
     */
    public SubscriptionBean(boolean isSelectSubscription,String subscrip_id, String subscrip_name, String subscrip_amt,
                            String subscrip_month,String subscrip_discount,String subscrip_color){
        this.isSelectSubscription=isSelectSubscription;
        this.subscrip_color=subscrip_color;
        this.subscrip_id=subscrip_id;
        this.subscrip_amt=subscrip_amt;
        this.subscrip_month=subscrip_month;
        this.subscrip_discount=subscrip_discount;
        this.subscrip_name=subscrip_name;
    }

    /**
     * Same as the shorter constructor, with referral_discount inserted between the plan discount
     * and the colour.
     */
    public SubscriptionBean(boolean isSelectSubscription,String subscrip_id, String subscrip_name, String subscrip_amt,
                            String subscrip_month,String subscrip_discount,String referral_discount,String subscrip_color){
        this.isSelectSubscription=isSelectSubscription;
        this.subscrip_color=subscrip_color;
        this.subscrip_id=subscrip_id;
        this.subscrip_amt=subscrip_amt;
        this.subscrip_month=subscrip_month;
        this.subscrip_discount=subscrip_discount;
        this.referral_discount=referral_discount;
        this.subscrip_name=subscrip_name;
    }
    public boolean isSelectSubscription() {
        return isSelectSubscription;
    }

    public void setSelectSubscription(boolean selectSubscription) {
        isSelectSubscription = selectSubscription;
    }

    public String getSubscrip_id() {
        return subscrip_id;
    }

    public void setSubscrip_id(String subscrip_id) {
        this.subscrip_id = subscrip_id;
    }

    public String getSubscrip_name() {
        return subscrip_name;
    }

    public void setSubscrip_name(String subscrip_name) {
        this.subscrip_name = subscrip_name;
    }

    public String getSubscrip_amt() {
        return subscrip_amt;
    }

    public void setSubscrip_amt(String subscrip_amt) {
        this.subscrip_amt = subscrip_amt;
    }

    public String getSubscrip_month() {
        return subscrip_month;
    }

    public void setSubscrip_month(String subscrip_month) {
        this.subscrip_month = subscrip_month;
    }

    public String getSubscrip_discount() {
        return subscrip_discount;
    }

    public void setSubscrip_discount(String subscrip_discount) {
        this.subscrip_discount = subscrip_discount;
    }

    public String getReferral_discount() {
        return referral_discount;
    }

    public void setReferral_discount(String referral_discount) {
        this.referral_discount = referral_discount;
    }

    public String getSubscrip_color() {
        return subscrip_color;
    }

    public void setSubscrip_color(String subscrip_color) {
        this.subscrip_color = subscrip_color;
    }
}
