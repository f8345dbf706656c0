/*
 * A serializable bank-card account record with card, branch, location, identity-document and
 * contact fields. Several strings start as "" rather than null, while the rest start as null.
 */
package com.zaltatro.android.ringtone.model;

import java.io.Serializable;
import java.util.List;

public class UserBankInfo implements Serializable {
    public String coffer_id;//银行卡账户id
    public String user_name = "";//用户名
    public String bank_icon;//银行icon
    public String city;
    public int city_code;
    public String province = "";
    public String bank_name = "";//开户银行
    public String bank_id;
    public String bank_card_no;//银行卡号
    public String bank_branch_name = "";//开户支行
    public String identity_card_back = "";//身份证反面
    public String identity_card_front = "";//身份证正面
    public String identity_card_back_md5 = "";//身份证反面
    public String identity_card_front_md5 = "";//身份证正面
    public String phone;
    public String email;
    public String identity_card = "";
    public int type;//添加方式（0：正则表达式，1：人工处理，2：客服修改的）

    /**
     * Wraps a list of records for serialization as one object; the list is null until assigned.
     */
    public static class UserBankInfoList implements Serializable {
        public List<UserBankInfo> list;
    }

}
