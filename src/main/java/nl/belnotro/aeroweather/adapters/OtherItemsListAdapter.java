/*
 * Binds items with a title, description and remote icon to list rows, highlighting the one passed
 * to setSelectedItem. Icons come through an ImageLoader built on the application context.
 * DisplayImage receives the adapter's context cast to Activity, so the adapter must be created
 * with an Activity. Every bind resets the text, the icon request and the background, since rows
 * are recycled.
 */
package nl.belnotro.aeroweather.adapters;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

import nl.belnotro.aeroweather.R;
import nl.belnotro.aeroweather.entity.OthersListItem;
import nl.belnotro.aeroweather.utils.ImageLoader;

public class OtherItemsListAdapter extends ArrayAdapter<OthersListItem> {

    Context context;
    ArrayList<OthersListItem> itemList;
    private OthersListItem selectedItem;
    private Bitmap folderImage = null;
    private Bitmap fileImage = null;

    /**
     * One loader serves every row of this adapter.
     */
    private ImageLoader imageLoader;

    public OtherItemsListAdapter(Context context, int resourceId,
                                 ArrayList<OthersListItem> items) {
        super(context, resourceId, items);
        this.context = context;
        this.itemList = items;
        folderImage = BitmapFactory.decodeResource(context.getResources(),
                R.drawable.folder_icon);
        fileImage = BitmapFactory.decodeResource(context.getResources(),
                R.drawable.file_icon);
        imageLoader = new ImageLoader(context.getApplicationContext());

    }

    public View getView(int pPosition, View pConvertView, ViewGroup pParent) {
        ViewHolder viewHolder;
        if (pConvertView == null) {
            LayoutInflater inflater = (LayoutInflater) getContext()
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            pConvertView = inflater.inflate(R.layout.others_list_item, pParent,
                    false);

            viewHolder = new ViewHolder();
            viewHolder.image = (ImageView) pConvertView
                    .findViewById(R.id.itemImage);
            viewHolder.itemTitle = (TextView) pConvertView
                    .findViewById(R.id.txtItemTitle);
            viewHolder.itemDescription = (TextView) pConvertView
                    .findViewById(R.id.txtItemDescription);
            pConvertView.setTag(viewHolder);

        } else {
            viewHolder = (ViewHolder) pConvertView.getTag();
        }

        OthersListItem item = getItem(pPosition);
        // Kept in the holder so code that has a row view can reach its item through the view's
        // tag.
        viewHolder.item = item;

        viewHolder.itemTitle.setText(item.title);
        viewHolder.itemDescription.setText(item.description);

        // Called on every bind so each recycled row requests the current item's iconUrl; it fails
        // with ClassCastException if the context is not an Activity.
        imageLoader.DisplayImage(item.iconUrl, (Activity) context, viewHolder.image);

        // The selected row uses title_bg_color and every other row is reset to white, so a
        // recycled row does not keep the highlight.
        if (item.equals(selectedItem)) {
            pConvertView.setBackgroundColor(context.getResources().getColor(
                    R.color.title_bg_color));
        } else {
            pConvertView.setBackgroundColor(context.getResources().getColor(
                    R.color.white));
        }

        return pConvertView;
    }

    public static class ViewHolder {
        public OthersListItem item;
        public ImageView image;
        public TextView itemTitle;
        public TextView itemDescription;
    }

    /**
     * Only stores the item, so visible rows change their highlight the next time getView binds
     * them.
     */
    public void setSelectedItem(OthersListItem item) {
        selectedItem = item;
    }

}
