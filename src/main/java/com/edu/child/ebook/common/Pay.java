/*
 * Saves an order for one fixed product to the payment endpoint, and when the reply carries an SMS
 * signature and phone number, shows them in a dialog. A single eagerly created instance is shared
 * through getInstance. connectPay stores the activity in context, opens a progress dialog, builds
 * the order and passes the request to ConnectTask with the caller's callback or, if that is null,
 * this instance. showSMSInfo and creatAppSerialNo read context, so connectPay must run first;
 * context keeps the most recent activity.
 */
package com.edu.child.ebook.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.edu.child.ebook.R;
import com.edu.util.ConnectTask;
import com.edu.util.ContextUtil;
import com.edu.util.GlobalMethod;
import com.edu.util.UpdateTagSingleton;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class Pay implements Handler.Callback, DialogInterface.OnClickListener {
    private static Pay instance = new Pay();

    private Pay() {

    }

    private Context context;

    /**
     * 展示订购方式
     *
     * @param sign  短验签名
     * @param phone 短验发送的手机号码
     */
    public void showSMSInfo(String sign, String phone) {
        // Back cannot dismiss the dialog; the confirm button has no listener and only closes it,
        // as AlertDialog buttons do by default.
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setIcon(R.drawable.ic_launcher);
        builder.setTitle(R.string.app_name);
        builder.setCancelable(false);
        // The arrays pair by index, so "sign" goes with the sign value and "phone" with the phone
        // value.
        String[] target = {"sign", "phone"};
        String[] replace = {sign, phone};
        builder.setMessage(ContextUtil.replaceTargetAndRed(context.getString(R.string.pay_sms_tx), target, replace));

        builder.setPositiveButton(R.string.btn_confirm, null);
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    /**
     * 连接服务前预处理
     *
     * @param activity
     * @param callback 为null时，则使用pay内置的callback
     */
    public void connectPay(Activity activity, Handler.Callback callback) {
        this.context = activity;
        Common.getInstance().showProgressDialog(activity, R.string.progress_message);
        JSONArray jsonArr = new JSONArray();
        try {
            JSONObject product = new JSONObject();
            product.put(NetParam.Key.PRODUCT_ID, "80005");
            product.put(NetParam.Key.PRODUCT_NAME, "乐学·故事");
            product.put(NetParam.Key.TERMINAL_IDENTIFICATION, UpdateTagSingleton.getUPDATE_TAG(activity));
            product.put(NetParam.Key.PRODUCT_PRICE, 30);
            product.put(NetParam.Key.PRODUCT_TYPE,  "GOODSTYPE_01");
            product.put(NetParam.Key.ORDER_MODE, "PAYMENT_02");
            jsonArr.put(product);
            // With a caller-supplied callback, this instance's handleMessage does not receive the
            // reply, so it does not close the progress dialog.
            savePayList(creatAppSerialNo(), jsonArr, (callback == null) ? this : callback);
        } catch (JSONException e) {
            Log.w(getClass().getSimpleName(), e);
        }
    }

    /**
     * 获取年月日时分秒毫秒
     *
     * @return 年月日时分秒毫秒 yyyyMMddHHmmssSSS 17位
     */
    public final static String getTime() {
        SimpleDateFormat df = new SimpleDateFormat("yyyyMMddHHmmssSSS");
        String str = df.format(new Date());
        return str;
    }

    // ------------------------------------------------------- 保存订单
    /**
     * 生成订单号
     *
     * @return
     */
    private String creatAppSerialNo() {
        // The serial number joins the 17-digit timestamp, the stored eduId and nextInt(999). That
        // last value runs from 0 to 998 with no zero padding, so the tail has one to three digits
        // and the total length varies.
        Random random = new Random();
        String appSerialNo = "";
        // 年月日时分秒毫秒
        appSerialNo += getTime();
        // eduId
        appSerialNo += GlobalMethod.getPreferences(context, "eduId");
        // 随机数
        appSerialNo += random.nextInt(999);
        return appSerialNo;
    }

    /**
     * 保存订单到服务器
     *
     * @param appSerialNo 订单号
     * @param jsonArr     订购商品信息
     */
    private void savePayList(String appSerialNo, JSONArray jsonArr, Handler.Callback callback) {
        Bundle data = new Bundle();
        data.putString(NetParam.Key.URL, NetParam.URL.PRE_URL_FOR_PAY + NetParam.URL.SAVE_ORDER_URL);
        try {
            JSONObject jsonObj = new JSONObject();
            // The same serial number goes under both "appserialno" and "ordernum".
            jsonObj.put(NetParam.Key.HUAN_id, GlobalMethod.getPreferences(context, "eduId"));
            jsonObj.put(NetParam.Key.APP_SERIAL_no, appSerialNo);
            jsonObj.put(NetParam.Key.ORDER_NUM, appSerialNo);
            jsonObj.put(NetParam.Key.ORDER_DETAILSES, jsonArr);
            Log.d("connectPay", jsonObj.toString());
            data.putString(NetParam.Key.PARAMS, jsonObj.toString());
        } catch (JSONException e) {
            Log.e(getClass().getSimpleName(), "保存订购订单", e);
        }
        // If building the JSON fails, the bundle holds only the URL and the request is still sent.
        Log.d(getClass().getSimpleName() + "ConnectTask", "保存订购订单数据");
        ConnectTask.connect(true, data, callback);
    }

    public static Pay getInstance() {
        return instance;
    }

    @Override
    public boolean handleMessage(Message msg) {
        // The progress dialog is closed before any check, so it goes away on failed replies too.
        // The SMS dialog is shown, and true returned, only when msg.obj is a JSONObject with both
        // "sign" and "phone". Any other reply returns false, and the warning is logged only when
        // msg itself is non-null.
        Common.getInstance().cancelProgressDialog();
        if (msg != null) {
            if (msg.obj != null && msg.obj instanceof JSONObject) {
                JSONObject jo = (JSONObject) msg.obj;
                if (jo.has("sign") && jo.has("phone")) {
                    try {
                        showSMSInfo(jo.getString("sign"), jo.getString("phone"));
                        return true;
                    } catch (JSONException e) {
                        Log.w(getClass().getSimpleName(), e);
                    }

                }
            }
            Log.w(getClass().getSimpleName(), "订购订单数据 保存失败 时间：" + getTime());
        }
        return false;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {

    }

}
