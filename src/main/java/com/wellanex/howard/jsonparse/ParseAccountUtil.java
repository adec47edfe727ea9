/*
 * Turns server responses whose "returnInfo" array holds bill or message records into model lists.
 * Each method walks the array in order, reads six fields per element with optString and builds one
 * model per element, so output order matches the array. The four bill parsers return the shared
 * BillInterface type, letting callers hold wallet, red-packet, integral and gold bills in one
 * list; parseUserMessage returns MessageInfo. Every method returns null, not an empty list, when
 * anything inside its loop throws.
 */
package com.wellanex.howard.jsonparse;

import com.wellanex.howard.bean.BillInterface;
import com.wellanex.howard.bean.GoldBill;
import com.wellanex.howard.bean.IntegralBill;
import com.wellanex.howard.bean.MessageInfo;
import com.wellanex.howard.bean.RedPacketBill;
import com.wellanex.howard.bean.WalletBill;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * @Description: 解析json数据
 */
public class ParseAccountUtil {

    public static List<BillInterface> parseWalletBill(JSONObject jsonObject) {
        List<BillInterface> list = new ArrayList<>();
        // This call sits outside the try, so a null jsonObject throws NullPointerException to the
        // caller instead of yielding null; the same holds in every method here.
        JSONArray jsonarray = jsonObject.optJSONArray("returnInfo");
        try {
            // When "returnInfo" is absent or not an array, jsonarray is null and length() throws,
            // which the catch turns into a null result; an empty array gives an empty list.
            for (int i = 0; i < jsonarray.length(); i++) {
                // optJSONObject yields null for an element that is not an object, so one such
                // element makes the next line throw and the whole call return null.
                JSONObject json = jsonarray.optJSONObject(i);
                // optString gives "" for a missing key and the string form of numbers or booleans,
                // e.g. dealSum 12.5 becomes "12.5".
                String userId = json.optString("userId");
                String walletId = json.optString("walletId");
                String dealSum = json.optString("dealSum");
                String dealType = json.optString("dealType");
                String createDate = json.optString("createDate");
                String dealDesc = json.optString("dealDesc");
                WalletBill model = new WalletBill(userId, walletId, dealSum, dealType, createDate, dealDesc);
                list.add(model);
            }
            return list;
        } catch (Exception e) {
            // Any partial list built so far is dropped.
            return null;
        }

    }

    public static List<BillInterface> parseRedPacketBill(JSONObject jsonObject) {

        List<BillInterface> list = new ArrayList<>();
        JSONArray jsonarray = jsonObject.optJSONArray("returnInfo");
        try {
            for (int i = 0; i < jsonarray.length(); i++) {
                JSONObject json = jsonarray.optJSONObject(i);
                String userId = json.optString("userId");
                String redPacketId = json.optString("redPacketId");
                String dealSum = json.optString("dealSum");
                String dealType = json.optString("dealType");
                String createDate = json.optString("createDate");
                String dealDesc = json.optString("dealDesc");
                // redPacketId takes the place of walletId; the other five keys match the wallet
                // parser.
                RedPacketBill model = new RedPacketBill(userId, redPacketId, dealSum, dealType, createDate, dealDesc);
                list.add(model);
            }

            return list;
        } catch (Exception e) {
            return null;
        }

    }

    public static List<BillInterface> parseIntegralBill(JSONObject jsonObject) {

        List<BillInterface> list = new ArrayList<>();
        JSONArray jsonarray = jsonObject.optJSONArray("returnInfo");
        try {
            for (int i = 0; i < jsonarray.length(); i++) {
                JSONObject json = jsonarray.optJSONObject(i);
                String userId = json.optString("userId");
                // Integral records use integralSum, integralType and integralDesc where the other
                // bills use dealSum, dealType and dealDesc.
                String integralId = json.optString("integralId");
                String integralSum = json.optString("integralSum");
                String integralType = json.optString("integralType");
                String createDate = json.optString("createDate");
                String integralDesc = json.optString("integralDesc");
                IntegralBill model = new IntegralBill(userId, integralId, integralSum, integralType, createDate, integralDesc);
                list.add(model);
            }
            return list;
        } catch (Exception e) {
            return null;
        }

    }

    public static List<BillInterface> parseGoldBill(JSONObject jsonObject) {
        List<BillInterface> list = new ArrayList<>();
        JSONArray jsonarray = jsonObject.optJSONArray("returnInfo");
        try {
            for (int i = 0; i < jsonarray.length(); i++) {
                JSONObject json = jsonarray.optJSONObject(i);
                String userId = json.optString("userId");
                String goldId = json.optString("goldId");
                String dealSum = json.optString("dealSum");
                String dealType = json.optString("dealType");
                String createDate = json.optString("createDate");
                String dealDesc = json.optString("dealDesc");
                GoldBill model = new GoldBill(userId, goldId, dealSum, dealType, createDate, dealDesc);
                list.add(model);
            }
            return list;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * 返回json字符串转换为对象
     */
    public static List<MessageInfo> parseUserMessage(JSONObject jsonObject) {
        // Same walk as the bill parsers, but reads msgType, msgFlag and msgText and returns
        // MessageInfo objects.
        List<MessageInfo> list = new ArrayList<>();
        JSONArray jsonarray = jsonObject.optJSONArray("returnInfo");
        try {
            for (int i = 0; i < jsonarray.length(); i++) {
                JSONObject json = jsonarray.optJSONObject(i);
                String userId = json.optString("userId");
                String msgId = json.optString("msgId");
                String msgType = json.optString("msgType");
                String createDate = json.optString("createDate");
                String msgFlag = json.optString("msgFlag");
                String msgText = json.optString("msgText");
                MessageInfo model = new MessageInfo(userId, msgId, msgType, createDate, msgFlag, msgText);
                list.add(model);
            }

            return list;
        } catch (Exception e) {
            return null;
        }

    }
}
