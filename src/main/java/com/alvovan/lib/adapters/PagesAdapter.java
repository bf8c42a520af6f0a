package com.alvovan.lib.adapters;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.alvovan.lib.repository.model.Photo;

import java.util.List;

/**
 * The drawer's page list: a row a page, showing its description, the current page marked. A tap
 * on a row reports its index to the listener.
 */
public class PagesAdapter extends BaseAdapter {

    public interface PagesAdapterListener {
        void setPageSelectedIndex(int index);

        int getSelectedPageIndex();

        String getPageDescription(int index);
    }

    private final Context mContext;
    private final List<Photo> mPages;
    private final PagesAdapterListener mListener;

    public PagesAdapter(Context context, List<Photo> pages, PagesAdapterListener listener) {
        mContext = context;
        mPages = pages;
        mListener = listener;
    }

    @Override
    public int getCount() {
        return mPages.size();
    }

    @Override
    public Photo getItem(int position) {
        return mPages.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        TextView row = convertView instanceof TextView ? (TextView) convertView : new TextView(mContext);
        row.setPadding(24, 16, 24, 16);
        row.setText((position + 1) + ". " + mListener.getPageDescription(position));
        boolean current = position == mListener.getSelectedPageIndex();
        row.setTypeface(current ? Typeface.DEFAULT_BOLD : Typeface.DEFAULT);
        row.setTextColor(Color.WHITE);
        row.setBackgroundColor(current ? 0x66FFFFFF : Color.TRANSPARENT);
        row.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mListener.setPageSelectedIndex(position);
            }
        });
        return row;
    }
}
