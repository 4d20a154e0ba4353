/*
 * Shows groups as rows labelled with the group name and its station count. An edit mode shows a
 * drag handle, and the normal mode shows a button that opens the group editor. isEditMode is read
 * on each bind, so rows switch only when they are redrawn. A single click listener serves every
 * row's button: getView stores the row's Group as the button's tag, and the listener reads that
 * tag back into the editor intent. isTablet decides which editor activity is started and which
 * host activity the context is cast to.
 */
package nl.belnotro.aeroweather.adapters;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;

import nl.belnotro.aeroweather.AeroWeatherTab;
import nl.belnotro.aeroweather.AeroweatherGroups;
import nl.belnotro.aeroweather.R;
import nl.belnotro.aeroweather.activity.EditGroup;
import nl.belnotro.aeroweather.activity.TabEditGroup;
import nl.belnotro.aeroweather.entity.Group;
import nl.belnotro.aeroweather.loaders.PreferenceLoader;

public class GroupListAdapter extends ArrayAdapter<Group> {

    private static String LOG_TAG = "GroupListAdapter : ";
    Context context;
    ArrayList<Group> items;
    /**
     * Stays false when the three-argument constructor is used, so that form always opens the phone
     * editor and needs an AeroweatherGroups context.
     */
    boolean isTablet;
    /**
     * Read by getView on every bind: true shows the drag handle and hides the editor button, false
     * does the reverse.
     */
    public boolean isEditMode = false;
    private Bitmap dragHandle = null;
    private Bitmap orderbyPreference = null;

    public GroupListAdapter(Context context, int resourceId,
                            ArrayList<Group> items) {
        super(context, resourceId, items);
        this.items = items;
        this.context = context;
        dragHandle = BitmapFactory.decodeResource(context.getResources(),
                R.drawable.draganchor);
        orderbyPreference = BitmapFactory.decodeResource(context.getResources(), R.drawable.link_btn);
    }

    public GroupListAdapter(Context context, int resourceId,
                            ArrayList<Group> items, boolean isTablet) {
        super(context, resourceId, items);
        this.items = items;
        this.context = context;
        this.isTablet = isTablet;
        dragHandle = BitmapFactory.decodeResource(context.getResources(),
                R.drawable.draganchor);
        orderbyPreference = BitmapFactory.decodeResource(context.getResources(), R.drawable.link_btn);
    }

    public ArrayList<Group> getItems() {
        return items;
    }

    /**
     * The context cast must match isTablet, AeroWeatherTab for tablets and AeroweatherGroups
     * otherwise, or the click throws ClassCastException. Both paths start the editor with request
     * code 200, so the result returns to that host's onActivityResult.
     */
    private View.OnClickListener nextImageViewClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {

            if (isTablet) {
                Intent intent = new Intent(context, TabEditGroup.class);
                intent.putExtra("group", (Group) view.getTag());
                ((AeroWeatherTab) context).startActivityForResult(intent, 200);
            } else {
                Intent intent = new Intent(context, EditGroup.class);
                intent.putExtra("group", (Group) view.getTag());
                ((AeroweatherGroups) context).startActivityForResult(intent, 200);
            }
        }
    };

    @Override
    public View getView(int pPosition, View pConvertView, ViewGroup pParent) {
        ViewHolder viewHolder;
        if (pConvertView == null) {
            LayoutInflater inflater = (LayoutInflater) getContext()
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            Log.v(LOG_TAG, "isTablet = false");
            pConvertView = inflater.inflate(
                    R.layout.group_list_item, pParent,
                    false);
            viewHolder = new ViewHolder();
            viewHolder.groupName = (TextView) pConvertView
                    .findViewById(R.id.group_list_name_text);
            viewHolder.nextImageView = (ImageView) pConvertView
                    .findViewById(R.id.group_list_row_imageview);
            viewHolder.rowHandle = (ImageView) pConvertView
                    .findViewById(R.id.group_list_row_handle_views);
            pConvertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) pConvertView.getTag();
        }
        // Bitmaps and visibility are set on every bind, not only on inflate, because a recycled
        // row may have been shown in the other mode.
        viewHolder.nextImageView.setImageBitmap(orderbyPreference);
        viewHolder.rowHandle.setImageBitmap(dragHandle);

        if (isEditMode) {
            viewHolder.rowHandle.setVisibility(View.VISIBLE);
            viewHolder.nextImageView.setVisibility(View.GONE);
        } else {
            viewHolder.rowHandle.setVisibility(View.GONE);
            viewHolder.nextImageView.setVisibility(View.VISIBLE);
        }
        viewHolder.nextImageView.setOnClickListener(nextImageViewClickListener);

        Group group = getItem(pPosition);
        viewHolder.group = group;
        viewHolder.groupName.setText(group.name + " ("
                + group.stationCount + ")");

        // Both branches set the background and the text colour, so a recycled row never keeps the
        // other theme's colours.
        if (PreferenceLoader.getInstance().isNightMode()) {
            ((RelativeLayout) pConvertView
                    .findViewById(R.id.station_row_item_container_layout))
                    .setBackgroundColor(-14869219);
            viewHolder.groupName.setTextColor(Color.WHITE);

        } else {
            ((RelativeLayout) pConvertView
                    .findViewById(R.id.station_row_item_container_layout))
                    .setBackgroundColor(Color.WHITE);
            viewHolder.groupName.setTextColor(Color.BLACK);
        }

        // Must be set on each bind, because a recycled button still carries the previous row's
        // group, which the shared listener would otherwise open.
        viewHolder.nextImageView.setTag(group);
        Log.d("Position ", "getView: " + pPosition);
        return pConvertView;
    }

    public static class ViewHolder {
        public Group group;
        public TextView groupName;
        public ImageView rowHandle;
        public ImageView nextImageView;
    }
}
