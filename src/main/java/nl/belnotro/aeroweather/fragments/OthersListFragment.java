/*
 * Shows a list of other products fetched as JSON from a web service, and opens a store page for a
 * tapped entry. onCreateView binds listAdapter to otherList, then listItems checks connectivity
 * and either starts the background task behind a progress dialog or shows an offline message. The
 * task parses the response off the UI thread and publishes products one at a time.
 * onProgressUpdate appends each product to otherList and refreshes the adapter, and onPostExecute
 * dismisses the dialog. onDestroyView cancels the task and drops the dialog.
 */
package nl.belnotro.aeroweather.fragments;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import java.util.ArrayList;

import nl.belnotro.aeroweather.AeroweatherApplication;
import nl.belnotro.aeroweather.R;
import nl.belnotro.aeroweather.adapters.OtherItemsListAdapter;
import nl.belnotro.aeroweather.entity.OthersListItem;
import nl.belnotro.aeroweather.utils.CommonFunctions;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;

public class OthersListFragment extends Fragment implements View.OnClickListener, AdapterView.OnItemClickListener {
    
    private static String LOG_TAG = "OthersListFragment";
    View view;
    Activity parentActivity;

    TextView txtOthersTitle;
    ListView listView;
    View emptyView;
    ProgressDialog progressDialog;
    /**
     * Backing list shared with listAdapter; it is only changed on the UI thread (cleared in
     * listItems, appended in onListItemFound), and each change is followed by
     * notifyDataSetChanged.
     */
    ArrayList<OthersListItem> otherList = new ArrayList<>();
    OthersListItem selectedItem;
    OtherItemsListAdapter listAdapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        parentActivity = getActivity();
        view = inflater.inflate(R.layout.others_list, null);
        txtOthersTitle = (TextView) view.findViewById(R.id.txtOthersTitle);
        txtOthersTitle.setText(parentActivity.getResources().getString(R.string.other_products));
        
        listView = (ListView) view.findViewById(R.id.lstOthersList);
        emptyView = view.findViewById(R.id.others_list_empty_view);
        // The empty view is optional in the layout; without it an empty list simply shows nothing
        // and no message is set here.
        if (emptyView != null) {
            TextView emptyMessageTextView = emptyView.findViewById(R.id.others_list_empty_view_text);
            emptyMessageTextView.setText(parentActivity.getResources().getString(R.string.other_products_not_available));
            listView.setEmptyView(emptyView);
        }
        // Taps on the container outside the list rows reach onClick, which clears the current
        // selection.
        view.findViewById(R.id.others_list_view).setOnClickListener(this);
        listAdapter = new OtherItemsListAdapter(parentActivity, R.layout.others_list_item, otherList);
        listView.setAdapter(listAdapter);
        listView.setOnItemClickListener(this);
        listItems();
        return view;
    }
    
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.others_list_view:
            	resetItemSelection();
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        AeroweatherApplication.isProFeatureEnabled();
    }

    @Override
    public void onDestroyView() {
        // After cancel, AsyncTask no longer delivers onProgressUpdate or onPostExecute, so no
        // items reach a destroyed view; the dialog is then dismissed and nulled so a later
        // listItems builds a fresh one.
        othersListTask.cancel(true);
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
        super.onDestroyView();
    }

    private void listItems() {
    	
    	Log.v(LOG_TAG, "Going to list other items");
    	otherList.clear();
        if (CommonFunctions.checkInternetConnection(parentActivity)) {
            // Reuses an existing dialog; it is indeterminate and not cancelable, so it stays until
            // onFinishedListing or onDestroyView dismisses it.
            if (progressDialog == null) {
                progressDialog = ProgressDialog.show(parentActivity, "", getResources().getString(R.string.loading), true, false);
            }            
            // The task is a single field instance, and an AsyncTask instance can be executed only
            // once per fragment instance.
            othersListTask.execute();
        } else {
            Toast.makeText(parentActivity, parentActivity.getResources().getString(R.string.check_internet_connection), Toast.LENGTH_LONG).show();
            // Offline case: the empty view's text is replaced so it says the data did not load
            // rather than that no products exist.
            TextView emptyMessageTextView = emptyView.findViewById(R.id.others_list_empty_view_text);
            emptyMessageTextView.setText(parentActivity.getResources().getString(R.string.dropbox_data_not_loaded_message));
        }
    }

    /**
     * Fetch and parse run on a background thread; each parsed product crosses to the UI thread
     * separately through publishProgress.
     */
    AsyncTask<Void, OthersListItem, Void> othersListTask = new AsyncTask<Void, OthersListItem, Void>() {
        @Override
        protected Void doInBackground(Void... params) {

        	// Get response from other services url
        	String serviceUrl = parentActivity.getResources().getString(R.string.other_products_service_url) + "nl.belnotro.aeroweather.free";        	
        	String userListingJson = CommonFunctions.getResponseFor(serviceUrl);
        	
            // A null or blank response skips parsing, so the task finishes with no items and the
            // empty view stays visible.
            if (userListingJson != null && userListingJson.trim().length() > 0) {
                try {
                    JSONParser parser = new JSONParser();
                    Object obj = parser.parse(userListingJson);
                    JSONObject jsonObject = (JSONObject) obj;     
                    
                    JSONArray productArray = (JSONArray) jsonObject.get("products");
                    
                    // Each product must carry all six keys: a missing key makes toString throw,
                    // the catch ends the loop, and items already published stay in the list; a
                    // missing products array fails the same way before any item.
                    for(Object productObj : productArray) {
                    	
                    	JSONObject product = (JSONObject) productObj;
	                    OthersListItem item = new OthersListItem();
	                    item.title = product.get("title").toString();
	                    item.description = product.get("description").toString();
	                    item.payTag = product.get("payTag").toString();
	                    item.packageId = product.get("packageId").toString();
	                    item.storeUrl = product.get("storeUrl").toString();
	                    item.iconUrl = product.get("iconUrl").toString();
	                    publishProgress(item);
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            return null;
        }

        @Override
        protected void onProgressUpdate(OthersListItem... progress) {
            super.onProgressUpdate(progress);
            onListItemFound(progress[0]);
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            onFinishedListing();
        }
    };
    
    /**
     * Called with false while items stream in, keeping the dialog up until onFinishedListing.
     */
    private void updateUIList(boolean isToCancelProgress) {

        if (isToCancelProgress && progressDialog != null) {
            progressDialog.dismiss();
        }
        try {
        	Log.v(LOG_TAG, "We have " + otherList.size() + " items");
            listAdapter.notifyDataSetChanged();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {    	
    	
    	// The store page opens through a market URI only when packageId is non-blank; otherwise
    	// the tap only records selectedItem.
    	selectedItem = listAdapter.getItem(position);
    	Log.v(LOG_TAG, "Selected item : " + selectedItem.title);
    	
    	if(selectedItem.packageId != null && selectedItem.packageId.trim().length() > 0) {
    		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + selectedItem.packageId));
    		startActivity(intent);
    	}
    }
    
    private void resetItemSelection() {
    	
    	try {
    		selectedItem = null;
    		// Clears the adapter's highlighted item as well, and the notify redraws the rows to
    		// drop it.
    		listAdapter.setSelectedItem(null);
            listAdapter.notifyDataSetChanged();
        } catch (Exception e) {
            e.printStackTrace();
        }
	}
    
    private void onListItemFound(OthersListItem item) {
    	otherList.add(item);
        updateUIList(false);
    }

    /**
     * Dismisses without nulling, so the field still refers to the dismissed dialog until
     * onDestroyView.
     */
    private void onFinishedListing() {
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }

}
