/*
 * Keeps a user's pay flag and pay status, and stores collected items in the LIKE table of
 * HistoryJsonDbHelper. Each database method opens its own helper and closes it before returning,
 * so no connection is held between calls.
 */
package com.edu.child.ebook.common;

import android.content.ContentValues;
import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.edu.child.ebook.bean.CollectItem;
import com.edu.child.ebook.bean.ProductType;
import com.edu.database.HistoryJsonDbHelper;

import java.util.ArrayList;

public class User {
    private boolean isPay;
    private static final String TAG = User.class.getSimpleName();

    public static enum PAY_STATUS {
        CHECKING, NOPAY, SUCCESS, TIMEOUT
    }

    /**
     * isPay starts false and payStatus starts at NOPAY; the two are set separately and neither
     * setter changes the other.
     */
    private PAY_STATUS payStatus = PAY_STATUS.NOPAY;

    public ArrayList<CollectItem> loadByType(Context context, ProductType type) {
        HistoryJsonDbHelper historyJsonDbHelper = new HistoryJsonDbHelper(context, HistoryJsonDbHelper.DBTableName.LIKE);
        ArrayList<CollectItem> list = historyJsonDbHelper.fetchDataByType(type);
        historyJsonDbHelper.close();
        return list;
    }

    public void save(Context context, CollectItem product) {
        // insertData first deletes the product's earlier row, so each product is kept once.
        HistoryJsonDbHelper historyJsonDbHelper = new HistoryJsonDbHelper(context, HistoryJsonDbHelper.DBTableName.LIKE);
        ContentValues value = new ContentValues();
        value.put(HistoryJsonDbHelper.DBKey.TXT_ID.name(), product.getPid());
        // The type is stored by its enum name and the whole item as fastjson text, so renaming a
        // ProductType constant changes what later rows hold.
        value.put(HistoryJsonDbHelper.DBKey.TXT_TYPE.name(), product.getType().name());
        value.put(HistoryJsonDbHelper.DBKey.TXT_JSON.name(), JSON.toJSONString(product));
        historyJsonDbHelper.insertData(product.getPid(), value);
        historyJsonDbHelper.close();
    }

    public boolean isPay() {
        return isPay;
    }

    public void setPay(boolean isPay) {
        this.isPay = isPay;
    }

    public PAY_STATUS getPayStatus() {
        return payStatus;
    }

    public void setPayStatus(PAY_STATUS payStatus) {
        this.payStatus = payStatus;
    }
}
