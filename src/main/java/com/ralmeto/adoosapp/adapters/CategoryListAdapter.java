/*
 * Fills a list or grid widget with one inflated cell per category, showing the category name in
 * upper case.
 */
package com.ralmeto.adoosapp.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralmeto.adoosapp.R;
import com.ralmeto.adoosapp.helpers.BitmapLoader;
import com.ralmeto.adoosapp.models.Taxonomy;

import java.util.List;

public class CategoryListAdapter extends BaseAdapter{
	
	private Context currentContext;
	private List<Taxonomy> categoryList;
	private LayoutInflater inflater;
	final private int REQ_WIDTH = 100;
	final private int REQ_HEIGTH = 100;
	private BitmapLoader imageLoader;

	public CategoryListAdapter(Context currentContext,	List<Taxonomy> categoryList){
		super();
		this.currentContext = currentContext;
		this.categoryList = categoryList;
		this.inflater = (LayoutInflater) currentContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	    this.imageLoader = BitmapLoader.INSTANCE;
	}
	

	public int getCount() {
		return categoryList.size();
	}

	public Object getItem(int position) {
		return categoryList.get(position);
	}

	public long getItemId(int position) {
		// The position doubles as the id, so ids move when the list changes.
		return position;
	}
	
	public View getView(int position, View convertView, ViewGroup parent) {
		// Inflated with no parent, so the root view's layout_ attributes are not turned into
		// layout params; a new view is built on every call.
		View v = inflater.inflate(
				R.layout.category_gridnode, null);		
		
		ImageView categoryPic = (ImageView) v.findViewById(R.id.category_pic);
		TextView categoryName = (TextView) v.findViewById(R.id.category_name);
		
		Taxonomy category = 
				categoryList.get(position);
		// category.getName() is passed to getString, so it is a string resource id; toUpperCase()
		// with no argument uses the default locale.
		categoryName.setText(
		currentContext.getResources().getString(
				category.getName()).toUpperCase());
		
		return v;
	}
}
