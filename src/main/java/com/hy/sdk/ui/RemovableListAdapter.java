/*
 * Abstract base adapter that shows each item as a row: its toString text, then a delete icon
 * pushed to the right edge. Tapping a delete icon reports that row's position through
 * OnDeleteListener. Rows are built in code on every getView call, and the icon image is loaded by
 * name through ResourceManager.
 */
package com.hy.sdk.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.hy.mid.ContextUtil;
import com.hy.mid.ResourceManager;

import java.util.ArrayList;
import java.util.List;

public  abstract class RemovableListAdapter<T> extends BaseAdapter {
    private Context context;
    private LayoutInflater inflater;
    OnDeleteListener deleteListener;

    private List<T> items = new ArrayList<T>();
    ResourceManager resources;

	private int selectedIndex = 0;

    public RemovableListAdapter(Context c,ResourceManager pRes) {
    	resources = pRes;
        init(c);
    }

    private void init(Context c) {
        context = c;
        inflater = (LayoutInflater) c.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return this.items.size();
    }

    @Override
    public Object getItem(int i) {
        // Returns the item's toString rather than the item itself, which getView relies on when it
        // casts the result to String.
        return this.items.get(i).toString();
    }

    @Override
    public long getItemId(int i) {
        // The position doubles as the id.
        return i;
    }


    @Override
    public View getView(final int position, View view, ViewGroup parent) {

        ItemHolder holder = null;

        LinearLayout mainLayout = new LinearLayout(context);
        mainLayout.setBackgroundColor(0xFFDCDCDC);
        mainLayout.setOrientation(LinearLayout.HORIZONTAL);
        mainLayout.setGravity(Gravity.CENTER_VERTICAL);


        holder = new ItemHolder();
        holder.label = new TextView(context);
        
        holder.label.setTextColor(Color.BLACK);
        holder.label.setTextSize(16);
        holder.label.setSingleLine(); 
        
        LinearLayout.LayoutParams labelParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        // These vertical margins are raw pixels, while the delete icon's size is given in dp.
        labelParams.setMargins(0, 8, 0, 8);


        mainLayout.addView(holder.label, labelParams);


        holder.spacer = new View(context);
        // Weight 1 lets the spacer take the free width, which pushes the delete icon to the right
        // end.
        LinearLayout.LayoutParams spacerParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT, 1);
        mainLayout.addView(holder.spacer, spacerParams);


        holder.deleteButton = new ImageView(context);


        LinearLayout.LayoutParams deleteParams = new LinearLayout.LayoutParams(dipToPx(15), dipToPx(15));
        deleteParams.setMargins(0, 8, 8, 8);

        mainLayout.addView(holder.deleteButton, deleteParams);


        String itemText = (String) this.getItem(position);
        holder.label.setText(itemText);
        setBackgroundCompat(holder.deleteButton, loadDrawable("btn_account_del.png"));

        // position is captured when the row is built. A listener must be set through
        // setOnDeleteListener before any tap, because it is called without a null check.
        holder.deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                deleteListener.onDelete(position);
            }
        });

        return mainLayout;
    }

    public void setOnDeleteListener(OnDeleteListener listener) {
        deleteListener = listener;
    }

    @SuppressLint("NewApi")
    private void setBackgroundCompat(View v, Drawable drawable){
        // setBackground exists only from API 16, so older devices use setBackgroundDrawable.
        if(Build.VERSION.SDK_INT < 16){
            v.setBackgroundDrawable(drawable);
        } else {
            v.setBackground(drawable);
        }
    }
    
    private Drawable loadDrawable(String pName){
    	return resources.getDrawable(pName);
    }
    
    private int dipToPx(float value){
    	return ContextUtil.dip2px(context, value);
    }

    public static class ItemHolder {
        public TextView label;
        public ImageView deleteButton;
        public View spacer;
    }

    public interface OnDeleteListener {
        void onDelete(int position);
    }

    public interface OnPositionListener {
		void onPosition(int position);
	}

}
