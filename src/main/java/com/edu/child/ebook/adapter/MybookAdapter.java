/*
 * Backs the favourites list view: it holds a copy of the saved products and draws each one as a
 * poster and title row. clear and setDataList swap the copy and ask the view to redraw. Every
 * lookup by position goes through invertedOrderPosition, which returns the position unchanged, so
 * rows appear in list order.
 */
package com.edu.child.ebook.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.edu.child.ebook.R;
import com.edu.child.ebook.bean.Productitem;
import com.edu.manager.BitmapLoadManager;
import com.edu.util.ContextUtil;

import java.util.ArrayList;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 收藏列表数据适配器
 */
public class MybookAdapter extends BaseAdapter {
    private CopyOnWriteArrayList<Productitem> items;

    public MybookAdapter(Context context, ArrayList<Productitem> itemList) {
        // Copies the given list, so later edits to itemList are not seen until setDataList is
        // called.
        items = new CopyOnWriteArrayList<Productitem>(itemList);
    }

    public void clear() {
        items.clear();
        notifyDataSetChanged();
    }

    public void setDataList(ArrayList<Productitem> datas) {
        items.clear();
        items.addAll(datas);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        // An empty list gives null here and 0 from getItemId.
        return items != null && !items.isEmpty() ?
                items.get(invertedOrderPosition(position)) : null;
    }

    @Override
    public long getItemId(int position) {
        return items != null && !items.isEmpty() ?
                Long.valueOf(items.get(invertedOrderPosition(position)).getPid()) : 0;
    }

    /**
     * The single place that maps a row position to a list index; as written it is the identity, so
     * row 3 reads item 3.
     */
    private int invertedOrderPosition(int position) {
        return position; // 顺序
    }

    private class Holder {
        public ImageView img;
        public TextView text;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Holder holder;
        // A recycled row already carries its Holder in the tag, so its child views are not looked
        // up again.
        if (convertView != null) {
            holder = (Holder) convertView.getTag();
        } else {
            holder = new Holder();

            convertView = ContextUtil.findLayout(parent.getContext(), R.layout.product_item);
            holder.img = (ImageView) convertView.findViewById(R.id.product_image);
            holder.text = (TextView) convertView.findViewById(R.id.product_title);

            convertView.setTag(holder);
        }

        final Productitem productDetail = items.get(invertedOrderPosition(position));

        // Shows the default image before any async load so a reused row never shows another item's
        // poster.
        holder.img.setImageResource(R.drawable.img_default);
        holder.text.setText(productDetail.getName());

        // 有海报地址时加载并显示海报，否则记录日志
        String posterURL = productDetail.getPoster();
        if(!TextUtils.isEmpty(posterURL) && !posterURL.equals("null")) {
            BitmapLoadManager.startLoadImage(posterURL, holder.img);
        } else {
            Log.w(getClass().getSimpleName(), "name=" + productDetail.getName() + "; posterURL=" + posterURL);
        }

        return convertView;
    }


}
