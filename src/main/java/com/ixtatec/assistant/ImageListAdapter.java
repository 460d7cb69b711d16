package com.ixtatec.assistant;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.ixtatec.assistant.sdk.R;

import java.util.List;

/**
 * Shows one image per URL. A null list gives zero rows, so getUrl and getView are never reached
 * for it.
 */
public class ImageListAdapter extends BaseAdapter {
    private List<String> urls;
    private Context context;

    public ImageListAdapter(Context context, List<String> urls) {
        this.urls = urls;
        this.context = context;
    }

    public String getUrl(int position) {
        return this.urls.get(position);
    }

    @Override
    public int getCount() {
        return this.urls == null ? 0 : this.urls.size();
    }

    @Override
    public Object getItem(int position) {
        return this.getUrl(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View view, ViewGroup parent) {
        // The holder is stored in the tag on inflation and read back on reuse.
        ImageViewHolder viewHolder = null;

        if (view == null) {
            // With a null parent, layout params from the root of image_item_layout are not
            // applied.
            view = LayoutInflater.from(this.context).inflate(R.layout.image_item_layout, null);
            viewHolder = new ImageViewHolder(view);
            view.setTag(viewHolder);
        } else {
            viewHolder = (ImageViewHolder)view.getTag();
        }

        // The image is reloaded on every bind, so a reused row shows its current URL.
        ImageLoader.load2(context, getUrl(position), viewHolder.imageView);
        return view;
    }

    private class ImageViewHolder {
        private ImageView imageView;

        public ImageViewHolder(View view) {
            this.imageView = (ImageView)view.findViewById(R.id.imgId);
        }
    }

}
