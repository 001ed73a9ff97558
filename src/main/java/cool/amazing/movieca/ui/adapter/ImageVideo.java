/*
 * Feeds a list view with Video rows that show only the name text from the image_video layout.
 * mData is the caller's list held by reference, so removeData and updateData change that list too.
 * refreshData only tells the view to redraw after outside changes to the list.
 */
package cool.amazing.movieca.ui.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cool.amazing.movieca.bll.Video;
import cool.amazing.movieca.data.ImageDownloader;
import cool.amazing.movieca.ui.R;

import java.util.ArrayList;

public class ImageVideo extends BaseAdapter {

    private Context mContext;

    private ArrayList<Video> mData;

    private LayoutInflater mInflater;

    private ImageDownloader imageDownloader;

    public ImageVideo(Context context, ArrayList<Video> mData) {
        mContext = context;
        this.mData = mData;

        mInflater = LayoutInflater.from(this.mContext);

        Bitmap thumb = BitmapFactory.decodeResource(context.getResources(), R.drawable.thumb);

        imageDownloader = new ImageDownloader(context, thumb);
    }

    public int getCount() {
        if (mData != null) {
            return mData.size();
        }
        return 0;
    }

    public ArrayList<Video> getData() {
        return mData;
    }

    /**
     * Returns null, and id 0, for every position.
     */
    public Object getItem(int pos) {
        return null;
    }

    public long getItemId(int pos) {
        return 0;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            // Inflated only when no recycled view is passed; the holder in the tag saves the
            // txtName lookup on reuse.
            convertView = mInflater.inflate(R.layout.image_video, parent, false);
            holder = new ViewHolder();
            holder.title = (TextView) convertView.findViewById(R.id.txtName);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        holder.title.setText(mData.get(position).Name);

        return convertView;
    }

    public void refreshData() {
        notifyDataSetChanged();
    }

    /**
     * A null list is skipped, but the view is still notified, and getCount then returns 0.
     */
    public void removeData() {
        if (mData != null) {
            mData.clear();
        }
        notifyDataSetChanged();
    }

    /**
     * arr must not be null and mData must exist, or addAll throws a NullPointerException.
     */
    public void updateData(ArrayList<Video> arr) {
        mData.addAll(arr);
        notifyDataSetChanged();
    }

    class ViewHolder {
        TextView title;
    }
}
