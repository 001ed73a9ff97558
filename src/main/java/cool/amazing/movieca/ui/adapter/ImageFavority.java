/*
 * Feeds a list view with Category rows, each showing a name and an image handed to
 * ImageDownloader. mData is the caller's list, held by reference. origMData starts empty and is
 * grown only by updateData, and resetData refills mData from it.
 */
package cool.amazing.movieca.ui.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cool.amazing.movieca.bll.Category;
import cool.amazing.movieca.data.ImageDownloader;
import cool.amazing.movieca.ui.R;

import java.util.ArrayList;

public class ImageFavority extends BaseAdapter {

    private String TAG = "ImageFavority";

    private Context mContext;

    private ArrayList<Category> mData;

    private LayoutInflater mInflater;

    private ImageDownloader imageDownloader;

    private ArrayList<Category> origMData;

    public ImageFavority(Context context, ArrayList<Category> mData, int type) {
        mContext = context;
        this.mData = mData;

        origMData = new ArrayList<Category>();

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

    public ArrayList<Category> getData() {
        return mData;
    }

    /**
     * Returns null, and id 0, for every position; row data is read from getData().
     */
    public Object getItem(int pos) {
        return null;
    }

    public long getItemId(int pos) {
        return 0;
    }

    /**
     * A view is inflated from image_category only when no recycled view is given. The ViewHolder
     * tag keeps the image view and the title view, which is looked up as txtName here.
     */
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.image_category, parent, false);
            holder = new ViewHolder();
            holder.thumb = (ImageView) convertView.findViewById(R.id.image);
            holder.title = (TextView) convertView.findViewById(R.id.txtName);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        holder.title.setText(mData.get(position).Name);
        imageDownloader.loadImage(mData.get(position).Image, holder.thumb);

        return convertView;
    }
    
    /**
     * After this call, mData holds exactly the rows added through updateData, since origMData
     * never receives the constructor rows.
     */
    public void resetData() {
        mData.clear();
        mData.addAll(origMData);
        notifyDataSetChanged();
    }

    /**
     * Appends to both lists so resetData can restore them. arr must not be null, and neither may
     * mData, since addAll is called on each.
     */
    public void updateData(ArrayList<Category> arr) {
        mData.addAll(arr);
        origMData.addAll(arr);
        notifyDataSetChanged();
    }

    class ViewHolder {
        ImageView thumb;
        TextView title;
    }
}
