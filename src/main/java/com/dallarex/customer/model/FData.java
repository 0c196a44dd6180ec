/*
 * Gson model for the nested "fdata" block found in booking status and invoice replies, holding
 * fee, discount, coupon, payment, note and signature values, all as strings. Nothing is computed
 * here: subtotals, totals and deductions arrive ready-made from the JSON, and callers convert them
 * to numbers themselves. A missing key leaves its field null.
 */
package com.dallarex.customer.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class FData implements Serializable {

    @Expose
    @SerializedName("wallet_deduction")
    String wallet_deduction;
    @Expose
    @SerializedName("payment_type")
    String payment_type;


    @Expose
    @SerializedName("pro_note")
    String pro_note;

    @Expose
    @SerializedName("time_fees")
    String time_fees;
    @Expose
    @SerializedName("mat_fees")
    String mat_fees;

    @Expose
    @SerializedName("sub_total_cust")
    String sub_total_cust;

    @Expose
    @SerializedName("misc_fees")
    String misc_fees;
    @Expose
    @SerializedName("coupon_discount")
    String coupon_discount;
    @Expose
    @SerializedName("total_pro")
    String total_pro;

    /**
     * coupon_per and coupon_type go into camelCase fields while the rest keep snake_case names;
     * Gson matches on the JSON key either way.
     */
    @Expose
    @SerializedName("coupon_per")
    String couponPercent;

    @Expose
    @SerializedName("coupon_type")
    String couponType;

    @Expose
    @SerializedName("paid_amount")
    String paid_amount;


    @Expose
    @SerializedName("sign_url")
    String sign_url;

    /**
     * This getter and getsPaidAmount carry an extra "s" prefix unlike the other getters, which
     * matters when searching for their callers.
     */
    public String getsWalletDeduction() {
        return wallet_deduction;
    }

    public String getsPaidAmount() {
        return paid_amount;
    }

    public String getCouponPercent() {
        return couponPercent;
    }

    public String getCouponType() {
        return couponType;
    }

    public String getSign_url() {
        return sign_url;
    }

    public String getMisc_fees() {
        return misc_fees;
    }

    public String getTotal_pro() {
        return total_pro;
    }

    public String getPayment_type() {
        return payment_type;
    }

    public String getCoupon_discount() {
        return coupon_discount;
    }

    public String getPro_note() {
        return pro_note;
    }

    public String getMat_fees() {
        return mat_fees;
    }

    public String getTime_fees() {
        return time_fees;
    }

    public String getSub_total_cust() {
        return sub_total_cust;
    }
}
