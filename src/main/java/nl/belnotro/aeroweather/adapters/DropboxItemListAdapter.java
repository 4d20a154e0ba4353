/*
 * Binds a list of Dropbox entries to rows that show a folder or file icon and the entry name, with
 * one entry highlighted as selected. The caller sets the selected entry through setSelectedItem,
 * and getView compares each row's entry against it on every bind. A recycled row therefore gets
 * both its icon and its background reset each time it is shown.
 */
package nl.belnotro.aeroweather.adapters;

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
import nl.belnotro.aeroweather.backup.DropboxItem;

public class DropboxItemListAdapter extends ArrayAdapter<DropboxItem> {

	Context context;
	ArrayList<DropboxItem> fileList;
	private DropboxItem selectedItem;

	/**
	 * Decoded once in the constructor and shared by every row, so binding a row never decodes a
	 * bitmap.
	 */
	private Bitmap folderImage = null;
	private Bitmap fileImage = null;

	public DropboxItemListAdapter(Context context, int resourceId,
			ArrayList<DropboxItem> items) {
		super(context, resourceId, items);
		this.context = context;
		this.fileList = items;
		folderImage = BitmapFactory.decodeResource(context.getResources(),
				R.drawable.folder_icon);
		fileImage = BitmapFactory.decodeResource(context.getResources(),
				R.drawable.file_icon);

	}

	public View getView(int pPosition, View pConvertView, ViewGroup pParent) {
		ViewHolder viewHolder;
		if (pConvertView == null) {
			LayoutInflater inflater = (LayoutInflater) getContext()
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// Inflating against pParent with attachToRoot false gives the row the list's layout
			// params without adding it to the parent, which the ListView does itself.
			pConvertView = inflater.inflate(R.layout.dropbox_item, pParent,
					false);

			viewHolder = new ViewHolder();
			viewHolder.dropboxFileImage = (ImageView) pConvertView
					.findViewById(R.id.imgDropboxFileImage);
			viewHolder.itemName = (TextView) pConvertView
					.findViewById(R.id.txtDropboxFileName);
			pConvertView.setTag(viewHolder);

		} else {
			viewHolder = (ViewHolder) pConvertView.getTag();
		}

		DropboxItem item = getItem(pPosition);
		viewHolder.item = item;

		if (item.isFolder) {
			viewHolder.dropboxFileImage.setImageBitmap(folderImage);
		} else {
			viewHolder.dropboxFileImage.setImageBitmap(fileImage);
		}

		viewHolder.itemName.setText(item.name);
		if (item.equals(selectedItem)) {
			pConvertView.setBackgroundColor(context.getResources().getColor(
					R.color.text_color));
		} else {
			pConvertView.setBackgroundColor(context.getResources().getColor(
					R.color.white));
		}

		return pConvertView;
	}

	public static class ViewHolder {
		public DropboxItem item;
		public ImageView dropboxFileImage;
		public TextView itemName;
	}

	/**
	 * Only stores the reference, so visible rows change their highlight only the next time getView
	 * binds them.
	 */
	public void setSelectedItem(DropboxItem item) {
		selectedItem = item;
	}

}
