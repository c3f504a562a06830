/*
 * Feeds a list view with e-book rows, each showing a poster, name and price, from the adapter's
 * own copy of the product list. setlist and clearData replace or empty that copy and ask the view
 * to redraw. getView reuses recycled rows through a holder kept in each row's tag.
 */
package com.edu.child.ebook.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.edu.child.ebook.R;
import com.edu.child.ebook.bean.Productitem;
import com.edu.manager.BitmapLoadManager;
import com.edu.util.ContextUtil;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class EBookAdapter extends BaseAdapter {

	public EBookAdapter(Context context,List<Productitem> sl){

		// Copies the caller's list, so later changes to that list are not seen until setlist is
		// called.
		products = new CopyOnWriteArrayList<Productitem>(sl);
	}

	private CopyOnWriteArrayList<Productitem> products;

	public void setlist(List<Productitem> sl){
		products.clear();
		products.addAll(sl);
		this.notifyDataSetChanged();
	}

	public void clearData() {
		products.clear();
		this.notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return products == null ? 0 : products.size();
	}

	@Override
	public Object getItem(int position) {
		// A position outside 0..count-1 yields null rather than an exception.
		if(position >= 0 && position < getCount()) {
			return products.get(position);
		}
		return null;
	}

	@Override
	public long getItemId(int position) {

		if(position >= 0 && position < getCount()) {
			// The row id is the product's pid converted to a long; a position out of range gets 0.
			return Long.valueOf(products.get(position).getPid());
		}

		return 0;
	}
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;

		Productitem ebook = products.get(position);

		if (convertView == null) {
			viewHolder = new ViewHolder();

			convertView = ContextUtil.findLayout(parent.getContext(),R.layout.ebook_item);
			viewHolder.img = (ImageView) convertView.findViewById(R.id.ebook_img);
			viewHolder.title = (TextView) convertView.findViewById(R.id.ebook_item_title);
			viewHolder.price = (TextView) convertView.findViewById(R.id.ebook_price);

			convertView.setTag(viewHolder);

		} else {

			viewHolder = (ViewHolder) convertView.getTag();
		}

		// Resets the image first so a recycled row does not keep the previous book's poster while
		// the new one loads, or when there is none.
		viewHolder.img.setImageResource(R.drawable.img_default);

		String posterURL = ebook.getPoster();

		// Skips loading when the poster is empty or is the literal text "null".
		if(!TextUtils.isEmpty(posterURL) && !posterURL.equals("null")) {
			BitmapLoadManager.startLoadImage(ebook.getPoster(), viewHolder.img);
		}

		viewHolder.title.setText(ebook.getName());
		viewHolder.price.setText(ebook.getPrice());

		return convertView;
	}

	public final class ViewHolder {
		public ImageView img;
		public TextView title;
		public TextView price;
	}
}
