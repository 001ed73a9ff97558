/*
 * Feeds a list view with Category rows, each showing a name and an image handed to
 * ImageDownloader, and filters those rows by name. Two lists are kept: mData is what the view
 * shows, and origMData is the full set that the filter searches. updateData appends to both lists,
 * while addData replaces only mData. When mType is 1, the constructor, resetData, updateData and
 * filter results re-sort mData by name, ignoring case. The filter builds its result from origMData
 * in performFiltering, and publishResults then swaps that result in as mData and notifies the
 * view.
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
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;

import cool.amazing.movieca.bll.Category;
import cool.amazing.movieca.data.ImageDownloader;
import cool.amazing.movieca.ui.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class ImageCategory extends BaseAdapter implements Filterable {

    private String TAG = "ImageCategory";

    private Context mContext;

    private ArrayList<Category> mData;

    private LayoutInflater mInflater;

    private ImageDownloader imageDownloader;

    /**
     * Copy of the constructor list, grown only by updateData. The filter and resetData read from
     * it, so rows set through addData never reach it.
     */
    private ArrayList<Category> origMData;

    /**
     * Only the value 1 is tested, and it turns on name sorting.
     */
    private int mType;

    public ImageCategory(Context context, ArrayList<Category> mData, int type) {
        mType = type;
        mContext = context;
        // The caller's list is kept by reference, not copied. Sorting, addData and resetData
        // change the caller's list too, until a filter result replaces mData.
        this.mData = mData;

        origMData = new ArrayList<Category>();
        if (this.mData != null && this.mData.size() > 0) {
            origMData.addAll(this.mData);
        }

        // type 1 keeps the list sorted by name
        if (mType == 1) {
            if (this.mData != null && this.mData.size() > 0) {
                Collections.sort(this.mData, new SortList());
            }
        }

        mInflater = LayoutInflater.from(this.mContext);

        // Decoded once per adapter and passed to the single ImageDownloader that every row uses.
        Bitmap thumb = BitmapFactory.decodeResource(context.getResources(), R.drawable.thumb);

        imageDownloader = new ImageDownloader(context, thumb);
    }

    public void addData(ArrayList<Category> arr) {
        // Only mData is replaced, and origMData keeps its rows, so a later filter or resetData
        // works from the older full set.
        mData.clear();
        if (arr != null) {
            mData.addAll(arr);
        }
        notifyDataSetChanged();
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

    @Override
    public Filter getFilter() {
        return new Filter() {

            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                FilterResults oReturn = new FilterResults();
                ArrayList<Category> arrOrig = new ArrayList<Category>();
                arrOrig.addAll(origMData);
                // A null or empty constraint yields a copy of all originals. Matching is a
                // case-blind substring test: "war" becomes "WAR", which "STAR WARS" contains.
                if (constraint != null && constraint.length() != 0) {
                    ArrayList<Category> arrFiltered = new ArrayList<Category>();
                    for (Category g : arrOrig) {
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
                // When nothing matches, the previous mData stays in place and the view is only
                // invalidated.
                if (results.count == 0) {
                    notifyDataSetInvalidated();
                } else {
                    mData = (ArrayList<Category>) results.values;
                    if (mType == 1) {
                        Collections.sort(mData, new SortList());
                    }
                    // A result as large as origMData is treated as unfiltered. resetData then
                    // clears the result list just assigned and refills it from origMData.
                    if (mData.size() == origMData.size()) {
                        resetData();
                    }
                    notifyDataSetChanged();
                }
            }
        };
    }

    /**
     * Returns null, and id 0, for every position, so callers needing a row must index getData().
     */
    public Object getItem(int pos) {
        return null;
    }

    public long getItemId(int pos) {
        return 0;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // Rows are recycled: a view is inflated only when convertView is null. Its ViewHolder is
        // stored as the tag, so findViewById runs once per inflated row.
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.image_category, parent, false);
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
    
    public void resetData() {
        mData.clear();
        mData.addAll(origMData);
        if (mType == 1) {
            Collections.sort(this.mData, new SortList());
        }
        notifyDataSetChanged();
    }

    public void updateData(ArrayList<Category> arr) {
        // Null or empty input is ignored. Otherwise the rows go into both lists, so a later filter
        // can find them.
        if (arr != null && arr.size() > 0) {
            mData.addAll(arr);
            origMData.addAll(arr);
            if (mType == 1) {
                Collections.sort(this.mData, new SortList());
            }
            notifyDataSetChanged();
        }
    }

    class ViewHolder {
        ImageView thumb;
        TextView title;
        TextView update;
    }
    
    /**
     * Orders rows by Name, ignoring case; for example, "action" sorts before "Drama" because 'a'
     * precedes 'd'.
     */
    class SortList implements Comparator {
        public int compare(Object a, Object b) {
            Category ap = (Category) a;
            Category bp = (Category) b;
            return ap.Name.compareToIgnoreCase(bp.Name);
        }
    }
}
