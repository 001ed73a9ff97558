/*
 * Feeds a list view with Video rows, each showing a name and an image handed to ImageDownloader,
 * and can filter those rows by name. mData is what the view shows, while origMData is a copy of
 * the constructor list plus any rows added by updateData. getFilter searches origMData, and
 * publishResults swaps the result in as mData. removeData clears only mData, so resetData, or a
 * filter with an empty constraint, brings the rows back from origMData.
 */
package cool.amazing.movieca.ui.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.ImageView;
import android.widget.TextView;

import cool.amazing.movieca.bll.Video;
import cool.amazing.movieca.data.ImageDownloader;
import cool.amazing.movieca.ui.R;

import java.util.ArrayList;
import java.util.Comparator;

public class ImageVideo_img extends BaseAdapter {

    private Context mContext;

    private ArrayList<Video> mData;

    private LayoutInflater mInflater;

    private ImageDownloader imageDownloader;

    /**
     * Search source for the filter. Nothing here clears it, so it outlives removeData.
     */
    private ArrayList<Video> origMData;

    public ImageVideo_img(Context context, ArrayList<Video> mData) {
        mContext = context;
        // The caller's list is kept by reference until a filter result replaces it.
        this.mData = mData;

        origMData = new ArrayList<Video>();
        // A null or empty start list leaves origMData empty.
        if (this.mData != null && this.mData.size() > 0) {
            origMData.addAll(this.mData);
        }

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
     * Returns null, and id 0, for every position; rows are read through getData().
     */
    public Object getItem(int pos) {
        return null;
    }

    public long getItemId(int pos) {
        return 0;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A view is inflated only when nothing is recycled. The tag's ViewHolder keeps the image
        // and title views, so later calls just rebind them.
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.image_video_img, parent, false);
            holder = new ViewHolder();
            holder.thumb = (ImageView) convertView.findViewById(R.id.image);
            holder.title = (TextView) convertView.findViewById(R.id.smalltitle);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        holder.title.setText(mData.get(position).Name);
        imageDownloader.loadImage(mData.get(position).Image, holder.thumb);

        return convertView;
    }
    
    public Filter getFilter() {
        return new Filter() {

            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                FilterResults oReturn = new FilterResults();
                ArrayList<Video> arrOrig = new ArrayList<Video>();
                arrOrig.addAll(origMData);
                // With a constraint, the match is a case-blind substring test: "sea" matches "Open
                // Sea" once both are upper-cased. With no constraint, a copy of every original is
                // returned.
                if (constraint != null && constraint.length() != 0) {
                    ArrayList<Video> arrFiltered = new ArrayList<Video>();
                    for (Video g : arrOrig) {
                        if (g.Name.toUpperCase().contains(constraint.toString().toUpperCase())) {
                            arrFiltered.add(g);
                        }

                    }
                    oReturn.values = arrFiltered;
                    oReturn.count = arrFiltered.size();
                } else {
                    oReturn.values = arrOrig;
                    oReturn.count = arrOrig.size();
                }
                return oReturn;
            }

            @SuppressWarnings("unchecked")
            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                // An empty result leaves mData unchanged and only invalidates the view.
                if (results.count == 0) {
                    notifyDataSetInvalidated();
                } else {
                    mData = (ArrayList<Video>) results.values;
                    // An equal size means nothing was filtered out, so resetData refills the new
                    // result list from origMData and notifies the view.
                    if (mData.size() == origMData.size()) {
                        resetData();
                    }
                    notifyDataSetChanged();
                }
            }
        };
    }

    /**
     * Only notifies the view, for changes made directly to the list returned by getData().
     */
    public void refreshData() {
        notifyDataSetChanged();
    }

    /**
     * A null list is skipped; origMData is untouched, so the rows can be restored later.
     */
    public void removeData() {
        if (mData != null) {
            mData.clear();
        }
        notifyDataSetChanged();
    }

    public void resetData() {
        mData.clear();
        mData.addAll(origMData);
        notifyDataSetChanged();
    }
    
    public void updateData(ArrayList<Video> arr) {
        // Null or empty input is ignored; otherwise the rows are added to both lists, so the
        // filter sees them.
        if (arr != null && arr.size() > 0) {
            mData.addAll(arr);
            origMData.addAll(arr);
            notifyDataSetChanged();
        }
    }

    class ViewHolder {
        ImageView thumb;
        TextView title;
    }
    
    /**
     * Orders Videos by Name, ignoring case; for example, "alien" sorts before "Brave".
     */
    class SortList implements Comparator {
        public int compare(Object a, Object b) {
            Video ap = (Video) a;
            Video bp = (Video) b;
            return ap.Name.compareToIgnoreCase(bp.Name);
        }
    }
}
