/*
 * Shows the saved station groups under a fixed nearby header row, lets the user reorder them by
 * dragging and open, add or delete groups, and refreshes stored METAR and TAF weather for all
 * stations. onStart calls loadGroupList, which builds the adapter from storage and wires the
 * buttons. After that, the fragment reloads groups through StationGroupLoadTask, which passes each
 * found group to the UI thread. Reordering only changes the adapter until the user leaves edit
 * mode, when the new order is written to each group's sequenceOrder. A refresh starts METAR and
 * TAF loader tasks whose completion callbacks hide the loading label again.
 */
package nl.belnotro.aeroweather.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.mobeta.android.dslv.DragSortController;
import com.mobeta.android.dslv.DragSortItemView;
import com.mobeta.android.dslv.DragSortListView;

import java.util.ArrayList;
import java.util.Date;

import nl.belnotro.aeroweather.AeroWeatherTab;
import nl.belnotro.aeroweather.R;
import nl.belnotro.aeroweather.adapters.GroupListAdapter;
import nl.belnotro.aeroweather.entity.Group;
import nl.belnotro.aeroweather.entity.Station;
import nl.belnotro.aeroweather.entity.StationWeather;
import nl.belnotro.aeroweather.entity.StationWeatherCollection;
import nl.belnotro.aeroweather.enums.Enums;
import nl.belnotro.aeroweather.listeners.LoadCompleteListener;
import nl.belnotro.aeroweather.loaders.PreferenceLoader;
import nl.belnotro.aeroweather.loaders.SearchParameter;
import nl.belnotro.aeroweather.loaders.StationWeatherLoader;
import nl.belnotro.aeroweather.utils.CommonFunctions;
import nl.belnotro.aeroweather.utils.TaskType;
import nl.belnotro.android.notams.loaders.MetarLoaderTask;
import nl.belnotro.android.notams.loaders.StationMetarTafLoaderTask;
import nl.belnotro.android.notams.loaders.TafLoaderTask;

/**
 * Fragment for the group list screen.
 */
public class AeroweatherGroupsFragment extends Fragment implements AdapterView.OnItemClickListener, View.OnClickListener, LoadCompleteListener {
    /**
     * Tag prefix for the fragment's log output.
     */
    private static String LOG_TAG = "AeroweatherGroupsFragment : ";
    /**
     * First element of the task arguments; it selects the branch that loads groups from storage.
     */
    private static final String LAOD_WEATHER_TASK = "LOAD";
    private static final String REFRESH_WEATHER_TASK = "REFRESH";
    /**
     * Holds the DragSortListView from the layout; loadGroupList replaces it with the view found
     * through the activity.
     */
    ListView groupListView;
    private View addGroupButton;
    private View groupListEditButton;
    private DragSortListView mDslv;
    private DragSortController mController;
    Activity parentActivity;
    private View headerView;
    private View bottomView;
    private View loading_groups_label;
    MetarLoaderTask loadMetar;
    TafLoaderTask loadTaf;
    StationMetarTafLoaderTask loadMetarTafSource;
    SharedPreferences.Editor prefsEditor;
    ProgressDialog progressDialog;
    PreferenceLoader preferenceLoader;
    private Animation enableAnimation, disableAnimation;
    private RelativeLayout nearbyHeaderLayout;
    private TextView nearByHeaderText;
    SharedPreferences settings;
    private View station_list_refresh_button;
    /**
     * Null until loadGroupList runs in onStart, so methods that use it without a check must run
     * after that.
     */
    private GroupListAdapter groupListAdapter = null;
    ArrayList<Group> groupList = new ArrayList<Group>();
    /**
     * Kept so onStationGroupSearch can cancel an earlier load before starting a new one.
     */
    private StationGroupLoadTask loadTask;
    private StationGroupLoadTask refreshTask;
    /**
     * On message 1 it clears the stations-database-updated flag, dismisses the progress dialog and
     * starts a fresh group load; other message codes are ignored.
     */
    private Handler messageHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    // prefsEditor must already be set by loadGroupList before a message arrives.
                    prefsEditor.putBoolean("isstationsdatabaseupdated", false);
                    prefsEditor.commit();
                    progressDialog.dismiss();
                    onStationGroupSearch();
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Rebuilds the adapter on every start, so groups changed while the fragment was stopped are
     * reloaded from storage.
     */
    @Override
    public void onStart() {
        super.onStart();
        parentActivity = getActivity();
        loadGroupList();
        // Keeps this fragment instance, with its adapter and running tasks, across configuration
        // changes.
        setRetainInstance(true);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * Inflates the layout and sets up drag sorting on the list and the edit button; the add and
     * refresh buttons are wired later in loadGroupList.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        parentActivity = getActivity();
        preferenceLoader = new PreferenceLoader(parentActivity);

        View rootview = inflater.inflate(R.layout.tab_station_groups_list_screen, null);

        headerView = rootview.findViewById(R.id.station_group_list_header_panel);
        bottomView = rootview.findViewById(R.id.station_group_list_bottom_panel);
        groupListView = (DragSortListView) rootview.findViewById(R.id.station_group_list_listview);
        groupListView.setDivider(null);
        groupListView.setDividerHeight(0);
        groupListView.setOnItemClickListener(this);

        // Drag and Drop stuff
        mDslv = (DragSortListView) groupListView;
        // The controller is both float view manager and touch listener, so drags start only from
        // the handle view it names.
        mController = buildController(mDslv);
        mDslv.setFloatViewManager(mController);
        mDslv.setOnTouchListener(mController);
        mDslv.setDragEnabled(true);
        mDslv.setDropListener(onDrop);
        mDslv.setRemoveListener(onRemove);

        groupListEditButton = rootview.findViewById(R.id.station_group_edit_button);
        groupListEditButton.setOnClickListener(this);
        disableAnimation = AnimationUtils.loadAnimation(getActivity(),R.anim.view_disable_animation);
        enableAnimation = AnimationUtils.loadAnimation(getActivity(),R.anim.view_enable_animation);
        // onCreateView runs before onStart, so groupListAdapter and the header views are still
        // null here and setTheme skips them.
        setTheme();

        return rootview;
    }

    /**
     * Applies the night or day colours to the header, footer, list and nearby row, then redraws
     * the rows so the adapter can restyle them.
     */
    public void setTheme() {
        preferenceLoader = new PreferenceLoader(getActivity());
        if (preferenceLoader.isNightMode()) {
            headerView.setBackgroundResource(R.color.title_bg_color_night);
            bottomView.setBackgroundResource(R.color.title_bg_color_night);
            groupListView.setBackgroundResource(R.color.title_bg_color_night);
            if (nearbyHeaderLayout != null)
                nearbyHeaderLayout.setBackgroundColor(0xff1d1d1d);
            if(nearByHeaderText != null)
                nearByHeaderText.setTextColor(Color.WHITE);
            if (groupListAdapter != null)
                groupListAdapter.notifyDataSetChanged();
        } else {
            headerView.setBackgroundResource(R.color.title_bg_color);
            bottomView.setBackgroundResource(R.color.title_bg_color);
            groupListView.setBackgroundResource(R.color.white);
            if (nearbyHeaderLayout != null)
                nearbyHeaderLayout.setBackgroundColor(Color.WHITE);
            if(nearByHeaderText != null)
                nearByHeaderText.setTextColor(Color.BLACK);
            if (groupListAdapter != null)
                groupListAdapter.notifyDataSetChanged();
        }
    }

    /**
     * groupListAdapter must already exist, because it is cleared without a null check before a new
     * background load refills it.
     */
    public void reloadGroupsList(boolean needToresetEditMode){
        if(needToresetEditMode){
            // Leaving edit mode here restores the add button and the edit label, but it does not
            // save sequence orders as the edit button does.
            if(groupListAdapter != null && groupListAdapter.isEditMode){
                groupListAdapter.isEditMode = false;
                addGroupButton.startAnimation(enableAnimation);
                ((TextView)groupListEditButton).setText(parentActivity.getResources().getString(R.string.edit));
            }
        }
        groupListAdapter.clear();
        onStationGroupSearch();
    }

    public void refreshListView(){
        if(groupListAdapter !=null){
            groupListAdapter.notifyDataSetChanged();
        }
    }
    /**
     * Builds the adapter and nearby header, then finds the add, edit, refresh and loading views
     * through the host activity, so the fragment's view must already be attached.
     */
    public void loadGroupList() {
        // settings and prefsEditor are assigned first: the migration below and the message
        // handler and setProgressBarGone write through prefsEditor.
        settings = parentActivity.getSharedPreferences(PreferenceLoader.SHARED_PREF_NAME, Context.MODE_PRIVATE);
        prefsEditor = settings.edit();
        try {
            // One-time data migration: when the stored value is missing it defaults to 10, so the
            // migration runs, renames the station and weather code from FAJS to FAOR, and records
            // 12 so later starts skip it.
            if (settings.getInt("updatedbval", 10) < 12) {
                Station station = new Station().getStationBasedOnId("FAJS");

                if (station != null) {
                    station.Code = "FAOR";
                    station.save();
                }
                StationWeather stationWeather = new StationWeather().getStationWeather("FAJS");
                if (stationWeather.StationCode.equals("FAJS")) {
                    stationWeather.StationCode = "FAOR";
                    stationWeather.save();
                }
                // This is written only after both updates succeed; an exception jumps past it, so
                // the migration is tried again on the next load.
                prefsEditor.putInt("updatedbval", 12);
                prefsEditor.commit();
            }
        } catch (Exception e) {

        }
        // Passing null as the listener fills the list synchronously for the first display, without
        // callbacks.
        groupList = new Group().getAllGroups(null);
        groupListAdapter = new GroupListAdapter(parentActivity,
                R.layout.tab_group_list_item, groupList, true);
        groupListView = (ListView) parentActivity
                .findViewById(R.id.station_group_list_listview);
        groupListView.setDivider(null);
        groupListView.setDividerHeight(0);
        groupListView.setOnItemClickListener(this);
        // The header is added only once, so repeated onStart calls do not stack several nearby
        // rows above the groups.
        if (groupListView.getHeaderViewsCount() == 0) {

            LayoutInflater inflater;
            View view;
            inflater = (LayoutInflater) parentActivity
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = inflater.inflate(R.layout.station_list_nearby_item, groupListView,
                    false);
            groupListView.addHeaderView(view);
            nearbyHeaderLayout = (RelativeLayout) view
                    .findViewById(R.id.station_list_nearby_item_container);
            nearByHeaderText = (TextView) view.findViewById(R.id.station_list_nearby_item_text);
            if (PreferenceLoader.getInstance().isNightMode()) {
                nearByHeaderText.setTextColor(Color.WHITE);
                nearbyHeaderLayout
                        .setBackgroundColor(0xff1d1d1d);
            }
        }
        groupListView.setAdapter(groupListAdapter);
        // The edit button appears only when there are at least two groups to reorder; the same
        // rule is repeated wherever the group count changes.
        if (groupListAdapter.getCount() > 1) {
            groupListEditButton.setVisibility(View.VISIBLE);
        } else {
            groupListEditButton.setVisibility(View.INVISIBLE);
        }
        // The context menu is registered outside edit mode and unregistered while editing, so long
        // presses do not open it during reordering.
        registerForContextMenu(groupListView);

        addGroupButton = parentActivity.findViewById(R.id.station_group_list_add_button);
       addGroupButton.setOnClickListener(this);

        loading_groups_label = parentActivity.findViewById(R.id.loading_group_label_view);
        station_list_refresh_button = parentActivity.findViewById(R.id.station_group_list_refresh_button);
        station_list_refresh_button.setOnClickListener(this);
    }

    /**
     * Clicks are ignored in edit mode. Position 0 is the header, so list positions are one ahead
     * of adapter indexes; for example, tapping position 3 opens adapter item 2.
     */
    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        if (groupListAdapter.isEditMode)
            return;

        if (position == 0) {
            // The nearby row has no stored group, so a temporary Group with id -1 and the
            // localized nearby name stands in for it.
            Group group = new Group();
            group.name = getString(R.string.nearby_button_text);
            group.id = -1;
            this.onStationWeatherView(group);

        } else {
            this.onStationWeatherView(groupListAdapter.getItem(position - 1));
        }
    }

    /**
     * Stores the group in the shared CommonFunctions.group and asks the host to show the station
     * screen; null groups and a detached fragment do nothing.
     */
    private void onStationWeatherView(Group group) {

        if (group != null) {
            CommonFunctions.group = group;
            try{
                // The cast needs the host to be AeroWeatherTab; any exception, including a failed
                // cast, is swallowed and nothing is shown.
                AeroWeatherTab parentActivity = (AeroWeatherTab)getActivity();
                if(parentActivity == null)
                    return;
                parentActivity.showStationFragment(group);
            }catch(Exception e){
                ;
            }

        }


    }

    /**
     * Handles three buttons: the edit button toggles edit mode, the add button creates a new
     * group, and the refresh button updates the weather when a network is available.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.station_group_edit_button:
                if (groupListAdapter != null) {
                    if (groupListAdapter.isEditMode) {
                        groupListAdapter.isEditMode = false;
                        // dynamically change the add and edit buttons
                        addGroupButton.startAnimation(enableAnimation);
                        ((TextView) groupListEditButton).setText(parentActivity
                                .getResources().getString(R.string.edit));

                        // Writes the adapter order back to storage, numbering from 1; with three
                        // rows the sequence orders become 1, 2 and 3 because index is
                        // pre-incremented.
                        int index = 0;
                        while (index < groupListAdapter.getCount()) {
                            Group group = groupListAdapter.getItem(index);
                            group.sequenceOrder = ++index;
                            group.updateSequenceOrder();
                        }
                        registerForContextMenu(groupListView);
                    } else {
                        groupListAdapter.isEditMode = true;
                        // dynamically change the add and edit buttons
                        ((TextView) groupListEditButton).setText(parentActivity
                                .getResources().getString(R.string.done));
                        addGroupButton.startAnimation(disableAnimation);
                        unregisterForContextMenu(groupListView);
                    }
                    groupListAdapter.notifyDataSetChanged();
                }
                break;
            case R.id.station_group_list_add_button:
            {
                if (groupListAdapter != null
                        && groupListAdapter.isEditMode) {
                    return;
                }
                Group newGroup = new Group();

                int count = groupListAdapter.getCount();

                // The new group sorts last: if the last row has sequenceOrder 4, the new one gets
                // 5; an empty list starts at 1.
                newGroup.sequenceOrder = (count > 0) ? ((Group) groupListAdapter
                        .getItem(count - 1)).sequenceOrder + 1 : 1;

                newGroup.save();
                // The group is saved first, then the adapter is emptied and refilled from storage,
                // so the new row appears through the normal load path.
                onStationGroupsClear();
                onStationGroupSearch();
            }
            break;
            case R.id.station_group_list_refresh_button:
            {
                // Without a connection, a dialog is shown and no loader is started.
                if (checkInternetConnection())
                    this.onStationReferesh();
                else {
                    AlertDialog.Builder builder = new AlertDialog.Builder(parentActivity);

                    builder.setPositiveButton("ok",
                            new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog,
                                                    int which) {
                                    dialog.dismiss();
                                }
                            });
                    builder.setMessage("No network");
                    builder.show();

                }
            }
            break;
        }
    }

    /**
     * Returns true only when an active network exists and reports itself both available and
     * connected.
     */
    private boolean checkInternetConnection() {
        ConnectivityManager connectivityManager = (ConnectivityManager) parentActivity
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivityManager.getActiveNetworkInfo() != null
                && connectivityManager.getActiveNetworkInfo().isAvailable()
                && connectivityManager.getActiveNetworkInfo().isConnected()) {
            return true;
        } else {
            Log.v(LOG_TAG, "Internet Connection Not Present");
            return false;
        }
    }

    /**
     * Called from onProgressUpdate on the UI thread, which is required for changing the adapter.
     */
    private void addgroupToAdapter(Group group) {
        groupListAdapter.add(group);
        groupListAdapter.notifyDataSetChanged();
    }

    private void onStationGroupsClear() {
		/* Empty the Adapter */
        if (groupListAdapter != null) {
            groupListAdapter.clear();
        }
    }
    /**
     * Shows the loading label first; setProgressBarGone hides it when a loader reports completion.
     */
    private void onStationReferesh() {
        parentActivity.runOnUiThread(setProgressBarVisible);
        refreshWeather(this);
    }

    /**
     * Cancelling stops the older task from adding rows, because onStationGroupFound drops groups
     * once the task is cancelled. Rows it has already added stay in the adapter.
     */
    private void onStationGroupSearch() {
		/* Cancel running tasks */
        if (loadTask != null) {
            loadTask.cancel(true);
        }
        loadTask = new StationGroupLoadTask();
        loadTask.execute(new String[]{LAOD_WEATHER_TASK, ""});
    }

    /**
     * Shows the loading label in place of the refresh button while weather loads.
     */
    private Runnable setProgressBarVisible = new Runnable() {

        @Override
        public void run() {
            loading_groups_label.setVisibility(View.VISIBLE);
            station_list_refresh_button.setVisibility(View.INVISIBLE);
        }
    };
    /**
     * Restores the refresh button, recomputes edit-button visibility and saves the current time as
     * the last update. METAR and TAF completions each post it, so one refresh can run it twice.
     */
    private Runnable setProgressBarGone = new Runnable() {

        @Override
        public void run() {
            loading_groups_label.setVisibility(View.GONE);
            station_list_refresh_button.setVisibility(View.VISIBLE);
            if (groupListAdapter.getCount() > 1) {
                groupListEditButton.setVisibility(View.VISIBLE);
            } else {
                groupListEditButton.setVisibility(View.INVISIBLE);
            }
            prefsEditor.putString("lastupdateddate", new Date().toLocaleString());
            prefsEditor.commit();
        }
    };


    /**
     * The long-pressed row is a DragSortItemView that wraps the row layout, whose tag holds the
     * adapter's ViewHolder. Rows without a holder, and any cast failure, produce no menu.
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v,
                                    ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        try {
            DragSortItemView selectedView = (DragSortItemView) ((AdapterView.AdapterContextMenuInfo) menuInfo).targetView;
            RelativeLayout selectedGroup = ((RelativeLayout) selectedView
                    .getChildAt(0));
            GroupListAdapter.ViewHolder holder = (GroupListAdapter.ViewHolder) selectedGroup.getTag();

            // Returning before inflating leaves the menu empty, so no menu is shown for this row.
            if (holder == null) {
                return;
            }

            try {
                TextView name = (TextView) selectedGroup
                        .findViewById(R.id.group_list_name_text);
                menu.setHeaderTitle(name.getText());
            } catch (Exception e) {
            }
            parentActivity.getMenuInflater().inflate(R.menu.weather_list_context_menu, menu);
        } catch (Exception e) {

        }
    }

    /**
     * Uses the same row lookup as onCreateContextMenu to find the group, then views or deletes it.
     * Failures fall through to the default handling.
     */
    @Override
    public boolean onContextItemSelected(MenuItem item) {
        try {
            DragSortItemView selectedView = (DragSortItemView) ((AdapterView.AdapterContextMenuInfo) item
                    .getMenuInfo()).targetView;
            RelativeLayout selectedGroup = ((RelativeLayout) selectedView
                    .getChildAt(0));

            GroupListAdapter.ViewHolder holder = (GroupListAdapter.ViewHolder) selectedGroup.getTag();

            switch (item.getItemId()) {
                case R.id.context_menu_item_view:
                    onStationWeatherView(holder.group);
                    return true;
                case R.id.context_menu_item_delete:
                    // In memory removal of the group from the adapter
                    groupListAdapter.remove(holder.group);
                    // The group is deleted from storage after the adapter removal, so the row
                    // disappears even if the delete is slow.
                    holder.group.delete();
                    if (groupListAdapter != null
                            && groupListAdapter.getCount() > 1) {
                        groupListEditButton.setVisibility(View.VISIBLE);
                    } else {
                        groupListEditButton.setVisibility(View.INVISIBLE);
                    }
                    // If the station shown in detail belongs to the deleted group, the host clears
                    // its detail pane.
                    if (CommonFunctions.selectedStation != null
                            && holder.group.id == CommonFunctions.selectedStation.groupId) {
                        AeroWeatherTab parentActivity = (AeroWeatherTab)getActivity();
                        parentActivity.clearStationDetails();
                    }
                    return true;
                default:
                    break;
            }
        } catch (Exception e) {
        }
        return super.onContextItemSelected(item);
    }

    /**
     * onStart has already created the adapter by this point, so redrawing here picks up changes
     * such as the theme.
     */
    @Override
    public void onResume() {
        super.onResume();
        groupListAdapter.notifyDataSetChanged();
    }

    // List items drag sort update stuff
    private DragSortListView.DropListener onDrop = new DragSortListView.DropListener() {
        @Override
        public void drop(int from, int to) {
            // Dropping onto the same position changes nothing. Otherwise the item moves in memory
            // only, and leaving edit mode saves the new order.
            if (from != to) {
                Group item = groupListAdapter.getItem(from);
                groupListAdapter.remove(item);
                groupListAdapter.insert(item, to);
            }
        }
    };

    /**
     * Gesture removal is disabled in buildController, so this listener only removes the item from
     * the adapter and never touches storage.
     */
    private DragSortListView.RemoveListener onRemove = new DragSortListView.RemoveListener() {
        @Override
        public void remove(int which) {
            groupListAdapter.remove(groupListAdapter.getItem(which));
        }
    };

    /**
     * Loads groups off the UI thread. Storage reports each group to onStationGroupFound on the
     * worker thread, publishProgress hands it to onProgressUpdate on the UI thread, and
     * onPostExecute refreshes the list.
     */
    private class StationGroupLoadTask extends
            AsyncTask<String, Group, Void> implements
            StationWeatherLoader.StationGroupSearchListener {
        String taskType;
        StationWeatherCollection currentStations = null;
        String searchQuery;
        /**
         * Guards the assignment of the task type and query read from the argument array.
         */
        private final Object mLock = new Object();

        @Override
        public void onPreExecute() {
        }

        @Override
        public Void doInBackground(String... searchParam) {
            synchronized (mLock) {
                this.taskType = searchParam[0];
                this.searchQuery = searchParam[1];
            }
            // An empty or null type falls back to a load and empties the adapter first, so the
            // rows are replaced rather than appended.
            if (this.taskType == null || this.taskType.length() == 0) {
                this.taskType = LAOD_WEATHER_TASK;
                onStationGroupsClear();// clear the list adapter
            }

            if (LAOD_WEATHER_TASK.equals(taskType)) {
                // With this task as listener, each group found arrives through onStationGroupFound
                // as well as in the returned list.
                groupList = new Group().getAllGroups(this);
            } else if (REFRESH_WEATHER_TASK.equals(this.taskType)) {
            }
            return null;
        }

        @Override
        public void updateProgressLabel(int sc) {
            if (isCancelled()) {
                return;
            }
        }

        /**
         * Runs on the UI thread with the single group published by onStationGroupFound.
         */
        @Override
        public void onProgressUpdate(Group... p) {
            if (LAOD_WEATHER_TASK.equals(taskType)) {
                addgroupToAdapter(p[0]);
            }
        }

        @Override
        public void onPostExecute(Void result) {
            // A task cancelled by a newer search leaves the list and edit button to that newer
            // task.
            if (isCancelled()) {
                return;
            }

            if (LAOD_WEATHER_TASK.equals(taskType)) {
                // onPostExecute already runs on the UI thread, so the Runnable runs at once; it
                // redraws the list and applies the at-least-two-groups rule to the edit button.
                parentActivity.runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        if (groupListAdapter != null) {
                            groupListAdapter.notifyDataSetChanged();
                            groupListAdapter.notifyDataSetInvalidated();
                            if (groupListAdapter.getCount() > 1) {
                                groupListEditButton.setVisibility(View.VISIBLE);
                            } else {
                                groupListEditButton.setVisibility(View.INVISIBLE);
                            }
                        }
                    }
                });
            } else if (REFRESH_WEATHER_TASK.equals(this.taskType)) {
            }
        }

        @Override
        public void onStationGroupFound(Group group) {
            // Null groups and groups found after cancellation are dropped before publishing.
            if (group == null || this.isCancelled()) {
                return;
            }
            Group[] groups = {group};
            publishProgress(groups);
        }

        @Override
        public boolean isTaskCancelled() {
            return false;
        }
    }

    /**
     * Builds one comma-separated code list from every stored station weather and starts a METAR
     * and a TAF task with the same list, both reporting back to the given listener.
     */
    private void refreshWeather(LoadCompleteListener listener) {

        try {
            ArrayList<Station> stations = new StationWeather()
                    .getAllStationWeathers(null);
            if (stations != null && stations.size() > 0) {
                String searchQuery = "";
                // A comma is added only once the query already has text; for example, codes EHAM
                // then EGLL give "EHAM,EGLL".
                for (Station station : stations) {
                    if (searchQuery.trim().length() > 0) {
                        searchQuery += ",";
                    }
                    searchQuery += station.Code;
                }
                SearchParameter metarParams = new SearchParameter(searchQuery,
                        stations, true);
                loadMetar = new MetarLoaderTask(metarParams, getContext());
                loadMetar.setLoadCompleteListener(listener);
                loadMetar.execute(new TaskType[]{TaskType.REFRESH_WEATHER_TASK});

                SearchParameter tafParams = new SearchParameter(searchQuery,
                        stations, false);
                loadTaf = new TafLoaderTask(tafParams);
                loadTaf.setLoadCompleteListener(listener);
                loadTaf.execute(new TaskType[]{TaskType.REFRESH_WEATHER_TASK});
            } else {
                // No loader is started here, so no completion callback will restore the refresh
                // button; it is restored directly.
                loading_groups_label.setVisibility(View.GONE);
                station_list_refresh_button.setVisibility(View.VISIBLE);
            }
        } catch (Exception e) {
            e.printStackTrace();
            // A failure while building or starting the tasks also restores the button, so the
            // screen does not stay in the loading state.
            loading_groups_label.setVisibility(View.GONE);
            station_list_refresh_button.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Called by the loaders when they finish; the Runnable is posted with runOnUiThread so the
     * views change on the UI thread whichever thread calls back.
     */
    @Override
    public void onMetarLoadComplete(ArrayList<Station> metarResult,
                                    TaskType taskType) {
        parentActivity.runOnUiThread(setProgressBarGone);
    }

    @Override
    public void onTafLoadComplete(ArrayList<Station> tafResult,
                                  TaskType taskType) {
        parentActivity.runOnUiThread(setProgressBarGone);
    }

    @Override
    public void onStationFound(Station station) {

    }

    /**
     * Per-source completion callbacks also hide the loading label; the per-station and demo
     * callbacks do nothing.
     */
    @Override
    public void onMetarLoaded(Enums.WeatherSource source) {
        parentActivity.runOnUiThread(setProgressBarGone);
    }

    @Override
    public void onTafLoaded(Enums.WeatherSource source) {
        parentActivity.runOnUiThread(setProgressBarGone);
    }

    @Override
    public void onStationMetarLoaded(Station station) {

    }

    @Override
    public void onStationTafLoaded(Station station) {
    }

    @Override
    public void onMetarLoadedDemo(ArrayList<Station> metarResult,
                                  Enums.WeatherSource source) {

    }

    /**
     * Drags start only from the row's handle view, sorting is on and gesture removal is off; the
     * drag-init and remove modes are set as plain constants.
     */
    public DragSortController buildController(DragSortListView dslv) {
        DragSortController controller = new DragSortController(dslv);
        controller.setDragHandleId(R.id.group_list_row_handle_views);
        controller.setRemoveEnabled(false);
        controller.setSortEnabled(true);
        controller.setDragInitMode(0);
        controller.setRemoveMode(1);
        return controller;
    }
}
