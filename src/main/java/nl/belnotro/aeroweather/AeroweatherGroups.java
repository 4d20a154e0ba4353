/*
 * Shows the user's saved station groups in a drag-sortable list under a fixed "nearby" header row,
 * and opens the weather screen for the tapped group. Rows come from a background
 * StationGroupLoadTask that is cancelled and restarted on each reload, usually right after
 * onStationGroupsClear empties the adapter. An edit mode, switched by one button, allows
 * reordering, turns off the context menu and makes the add, settings and night-mode buttons ignore
 * clicks; leaving it writes the new order back to each group. The refresh button starts METAR and
 * TAF loaders for all stored stations, and the METAR completion callbacks hide the progress label
 * again. A quick-search field, a night-mode switch, settings and push-notification dialogs make up
 * the rest of the screen.
 */
package nl.belnotro.aeroweather;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.fragment.app.FragmentManager;

import com.github.javiersantos.appupdater.AppUpdater;
import com.mobeta.android.dslv.DragSortController;
import com.mobeta.android.dslv.DragSortItemView;
import com.mobeta.android.dslv.DragSortListView;

import java.util.ArrayList;
import java.util.Date;

import nl.belnotro.aeroweather.activity.BaseFragmentActivity;
import nl.belnotro.aeroweather.activity.PreferencesScreenActivity;
import nl.belnotro.aeroweather.adapters.GroupListAdapter;
import nl.belnotro.aeroweather.entity.Group;
import nl.belnotro.aeroweather.entity.NearbyGroup;
import nl.belnotro.aeroweather.entity.Station;
import nl.belnotro.aeroweather.entity.StationWeather;
import nl.belnotro.aeroweather.entity.StationWeatherCollection;
import nl.belnotro.aeroweather.entity.Taf;
import nl.belnotro.aeroweather.enums.Enums;
import nl.belnotro.aeroweather.fragments.StationSearchFragment;
import nl.belnotro.aeroweather.listeners.LoadCompleteListener;
import nl.belnotro.aeroweather.listeners.PushNotificationListener;
import nl.belnotro.aeroweather.loaders.PreferenceLoader;
import nl.belnotro.aeroweather.loaders.SearchParameter;
import nl.belnotro.aeroweather.loaders.StationWeatherLoader;
import nl.belnotro.aeroweather.utils.CommonFunctions;
import nl.belnotro.aeroweather.utils.TaskType;
import nl.belnotro.android.notams.loaders.MetarLoaderTask;
import nl.belnotro.android.notams.loaders.StationMetarTafLoaderTask;
import nl.belnotro.android.notams.loaders.TafLoaderTask;

/**
 * Acts as its own listener for list clicks, button clicks, the overflow popup menu, push
 * notifications and the weather loaders, so most callbacks below land on this one instance.
 */
public class AeroweatherGroups extends BaseFragmentActivity implements AdapterView.OnItemClickListener, StationWeatherLoader.StationWeatherSearchListener, View.OnClickListener, PushNotificationListener, PopupMenu.OnMenuItemClickListener, LoadCompleteListener {
    /**
     * Request code used both for the settings button and the overflow settings item;
     * onActivityResult reloads the list whatever code comes back.
     */
    private static final int SETTINGS_PAGE = 4448;
    /**
     * Task type strings passed as the first parameter to StationGroupLoadTask; the task compares
     * them with equals to choose its branch.
     */
    private static final String REFRESH_WEATHER_TASK = "REFRESH";
    private static final String LAOD_WEATHER_TASK = "LOAD";
    private static String LOG_TAG = "AeroweatherGroups : ";
    private GroupListAdapter groupListAdapter = null;
    SharedPreferences.Editor prefsEditor;
    SharedPreferences settings;
    private View editButton;
    private View addGroupButton;
    private View station_list_refresh_button;
    private View settingsButton;
    private TextView nearByHeaderText;
    private RelativeLayout nearbyHeaderLayout;
    private View loading_groups_label;
    private DragSortController mController;
    private DragSortListView mDslv;
    private RelativeLayout groupListBottomPanel;
    private RelativeLayout adv_rlv;
    private View station_group_list_nightmode_button;
    RelativeLayout quickSearchLayout;
    RelativeLayout quickSearchResultContainer;
    EditText quickSearchEditText;
    StationSearchFragment quickSearchResultFragment;
    FragmentManager fragmentManager;
    MetarLoaderTask loadMetar;
    TafLoaderTask loadTaf;
    StationMetarTafLoaderTask loadMetarTafSource;
    ListView groupListView;
    AppCompatImageView menuoverFlow;
    ArrayList<Station> stationList;
    ArrayList<Group> groupList = new ArrayList<Group>();
    private StationGroupLoadTask loadTask, refreshTask;
    Animation enableAnimation;
    Animation disableAnimation;
    Activity parentActivity;
    ProgressDialog progressDialog;
    /**
     * On a message with what == 1, clears the stored "isstationsdatabaseupdated" flag, closes
     * progressDialog and reloads the groups; any other message is ignored. progressDialog must
     * have been created before such a message arrives.
     */
    private Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message message) {
            if (message.what == 1) {
                prefsEditor.putBoolean("isstationsdatabaseupdated", false);
                prefsEditor.commit();
                progressDialog.dismiss();
                onStationGroupSearch();
            }
        }
    };
    /**
     * Posted through runOnUiThread so that background code can show the loading label; the refresh
     * button is made invisible, not gone, so the layout keeps its place.
     */
    private Runnable setProgressBarVisible = new Runnable() {
        @Override
        public void run() {
            loading_groups_label.setVisibility(View.VISIBLE);
            station_list_refresh_button.setVisibility(View.INVISIBLE);
        }
    };
    /**
     * Counterpart of setProgressBarVisible: hides the label and brings back the refresh button. It
     * reads groupListAdapter, so it relies on onCreate having built the adapter.
     */
    private Runnable setProgressBarGone = new Runnable() {
        @Override
        public void run() {
            loading_groups_label.setVisibility(View.GONE);
            station_list_refresh_button.setVisibility(View.VISIBLE);
            Log.v(LOG_TAG, " count " + groupListAdapter.getCount());
        }
    };
    /**
     * Moves the dragged group within the adapter only; the stored order is written later, when
     * edit mode ends. For [A, B, C] with from 0 and to 2, removing A gives [B, C] and inserting at
     * 2 gives [B, C, A].
     */
    private DragSortListView.DropListener onDrop = new DragSortListView.DropListener() {
        @Override
        public void drop(int from, int to) {
            if (from != to) {
                Group item = groupListAdapter.getItem(from);
                groupListAdapter.remove(item);
                groupListAdapter.insert(item, to);
            }
        }
    };
    /**
     * Removes the row from the adapter only. buildController turns removal off, so this runs only
     * if that setting changes.
     */
    private DragSortListView.RemoveListener onRemove =
            new DragSortListView.RemoveListener() {
                @Override
                public void remove(int which) {
                    groupListAdapter.remove(groupListAdapter.getItem(which));
                }
            };

    @Override

    public void onCreate(Bundle savedInstanceState) {
        // The adapter is bound to the groupList field here, and the nearby header must be added
        // before setAdapter, because ListView adds headers ahead of the adapter's rows.
        super.onCreate(savedInstanceState);
        fragmentManager = getSupportFragmentManager();
        setContentView(R.layout.station_groups_list_screen);
        CommonFunctions.setContext(getApplicationContext());
        stationList = new ArrayList<Station>();
        groupListAdapter = new GroupListAdapter(this, R.layout.group_list_item, this.groupList);
        // The layout's list is a DragSortListView; groupListView and mDslv refer to the same view.
        groupListView = (DragSortListView) findViewById(R.id.station_group_list_listview);
        groupListView.setDivider(null);
        groupListView.setDividerHeight(0);
        groupListView.setOnItemClickListener(this);
        mDslv = (DragSortListView) groupListView;
        // The controller serves as both the float-view manager and the touch listener, so it
        // handles the whole drag gesture.
        mController = buildController(mDslv);
        mDslv.setFloatViewManager(mController);
        mDslv.setOnTouchListener(mController);
        mDslv.setDragEnabled(true);
        mDslv.setDropListener(onDrop);
        mDslv.setRemoveListener(onRemove);
        disableAnimation = AnimationUtils.loadAnimation(this, R.anim.view_disable_animation);
        enableAnimation = AnimationUtils.loadAnimation(this, R.anim.view_enable_animation);
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated with the list as parent but not attached, so that the list's layout params
        // apply; the header takes list position 0, which is why onItemClick subtracts one.
        View nearByView = inflater.inflate(R.layout.station_list_nearby_item, groupListView, false);
        groupListView.addHeaderView(nearByView);
        // Empties the adapter before it is attached so that the first load starts from no rows.
        this.onStationGroupsClear();
        groupListView.setAdapter(groupListAdapter);
        nearbyHeaderLayout = (RelativeLayout) nearByView.findViewById(R.id.station_list_nearby_item_container);
        nearByHeaderText = (TextView) nearByView.findViewById(R.id.station_list_nearby_item_text);
        menuoverFlow = findViewById(R.id.menuOverflow);
        editButton = findViewById(R.id.station_group_edit_button);
        editButton.setOnClickListener(this);
        menuoverFlow.setOnClickListener(this);
        registerForContextMenu(groupListView);
        // settings and prefsEditor must be set before any handler that writes preferences, such as
        // the night-mode button or the load task's refresh branch, can run.
        settings = getSharedPreferences(PreferenceLoader.SHARED_PREF_NAME, MODE_PRIVATE);
        prefsEditor = settings.edit();
        groupListBottomPanel = (RelativeLayout) findViewById(R.id.station_group_list_bottom_panel);
        quickSearchLayout = (RelativeLayout) findViewById(R.id.quick_search_layout);
        // Night colours are applied here from the stored preference; the night-mode button applies
        // the same colours when the user switches.
        if (PreferenceLoader.getInstance().isNightMode()) {
            RelativeLayout headerLayout = (RelativeLayout) findViewById(R.id.station_group_list_header_panel);
            headerLayout.setBackgroundResource(R.color.title_bg_color_night);
            groupListBottomPanel.setBackgroundResource(R.color.title_bg_color_night);
            nearByHeaderText.setTextColor(Color.WHITE);
            nearbyHeaderLayout.setBackgroundColor(0xff1d1d1d);
            quickSearchLayout.setBackgroundResource(R.color.title_bg_color_night);
            groupListView.setBackgroundResource(R.color.title_bg_color_night);
        }
        settingsButton = findViewById(R.id.station_group_list_info_button);
        settingsButton.setOnClickListener(this);
        addGroupButton = findViewById(R.id.station_group_list_add_button);
        addGroupButton.setOnClickListener(this);
        loading_groups_label = findViewById(R.id.loading_group_label_view);
        station_list_refresh_button = findViewById(R.id.station_group_list_refresh_button);
        station_list_refresh_button.setOnClickListener(this);
        station_group_list_nightmode_button = findViewById(R.id.station_group_list_nightmode_button);
        station_group_list_nightmode_button.setOnClickListener(this);
        // Starts the first background load of groups; its rows appear through onProgressUpdate.
        onStationGroupSearch();
        Intent intent = getIntent();
        // A push payload passed in the launching intent under "PAYLOAD" is shown as a dialog right
        // away.
        if (intent != null) {
            Bundle bundle = intent.getBundleExtra("PAYLOAD");
            if (bundle != null) {
                showPushnotificationDialog(bundle);
            }
        }
        // The quick-search fragment and its container start out hidden; SearchFieldWatcher shows
        // them once the query is longer than one character.
        quickSearchResultFragment = (StationSearchFragment) fragmentManager.findFragmentById(R.id.quick_search_result_list_fragment);
        quickSearchEditText = (EditText) findViewById(R.id.search_query_text);
        quickSearchEditText.addTextChangedListener(new SearchFieldWatcher());
        quickSearchResultContainer = (RelativeLayout) findViewById(R.id.quick_search_result_container);
        quickSearchResultContainer.setOnClickListener(this);
        AppUpdater appUpdater = new AppUpdater(this);
        // AppUpdater checks for a newer app version and, per showEvery(10), shows its prompt on
        // only every tenth check.
        appUpdater.showEvery(10);
        appUpdater.start();
        // adv_rlv is never assigned in this class, so this block runs only if something else sets
        // it first.
        if (adv_rlv != null) {
            if (PreferenceLoader.getInstance().isPremiumModeEnabled()) {
                adv_rlv.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Ignores taps in edit mode. Position 0 is the nearby header; it opens the weather screen for
     * a fresh NearbyGroup, which is also stored as the application's current group. Any other
     * position is shifted down by one to index the adapter.
     */
    public void onItemClick(AdapterView<?> adapterView, View clickedView, int position, long id) {
        if (groupListAdapter.isEditMode) {
            return;
        } else if (position == 0) {
            Intent i = new Intent(this, AeroWeather.class);
            NearbyGroup ng = new NearbyGroup(this);
            AeroweatherApplication aeroweatherApplication = (AeroweatherApplication) getApplication();
            aeroweatherApplication.setCurrentGroup(ng);
            i.putExtra("group", ng);
            i.putExtra("groupid", ng.id);
            startActivity(i);
        } else {
            onStationWeatherView(groupListAdapter.getItem(position - 1));
            Log.d(LOG_TAG, "onItemClick: groupListAdapter " + groupListAdapter.getItem(position - 1));
        }
    }

    /**
     * Stores the group as the application's current group and passes it, with its id, to the
     * weather screen. The request code 48 makes onActivityResult reload the list when that screen
     * returns. A null group does nothing.
     */
    private void onStationWeatherView(Group group) {
        Log.d("Demo", "onStationWeatherView: Invoked");
        if (group != null) {
            AeroweatherApplication aeroweatherApplication = (AeroweatherApplication) getApplication();
            aeroweatherApplication.setCurrentGroup(group);
            Intent intent = new Intent(this, AeroWeather.class);
            Log.d("groupID", "onStationWeatherView: " + group.id);
            Log.d("group", "onStationWeatherView: " + group.name);
            intent.putExtra("group", group);
            intent.putExtra("groupid", group.id);
            startActivityForResult(intent, 48);
        }
    }

    @Override
    public void onClick(View view) {
        // Sends each button or container click to its own branch by view id; unknown ids fall
        // through to default and do nothing.
        int clickedViewId = view.getId();
        switch (clickedViewId) {
            case R.id.menuOverflow:
                PopupMenu menu = new PopupMenu(this, view);
                menu.setOnMenuItemClickListener(this);
                MenuInflater menuInflater = menu.getMenuInflater();
                menuInflater.inflate(R.menu.groups_menu, menu.getMenu());
                menu.show();
                break;
            // Switches edit mode. Turning it on relabels the button to "done", removes the context
            // menu and fades the other buttons; turning it off does the reverse and saves the
            // order.
            case R.id.station_group_edit_button:
                if (groupListAdapter != null) {
                    if (groupListAdapter.isEditMode) {
                        addGroupButton.startAnimation(enableAnimation);
                        settingsButton.startAnimation(enableAnimation);
                        station_group_list_nightmode_button.startAnimation(enableAnimation);
                        registerForContextMenu(groupListView);
                        groupListAdapter.isEditMode = false;
                        ((TextView) editButton).setText(getResources().getString(R.string.edit));
                        // The order is written back as 1..n in the adapter's current order. After
                        // dragging [A, B, C] into [C, A, B], C gets 1, A gets 2 and B gets 3, and
                        // each group persists its value with updateSequenceOrder.
                        for (int i = 0; i < groupListAdapter.getCount(); i++) {
                            Group group = groupListAdapter.getItem(i);
                            group.sequenceOrder = i + 1;
                            group.updateSequenceOrder();
                        }
                    } else {
                        groupListAdapter.isEditMode = true;
                        ((TextView) editButton).setText(getResources().getString(R.string.done));
                        unregisterForContextMenu(groupListView);
                        addGroupButton.startAnimation(disableAnimation);
                        settingsButton.startAnimation(disableAnimation);
                        station_group_list_nightmode_button.startAnimation(disableAnimation);
                    }
                    // Notifies the adapter so that rows redraw in the new mode, since row layout
                    // depends on isEditMode.
                    groupListAdapter.notifyDataSetChanged();
                }
                break;
            case R.id.station_group_list_refresh_button:
                // The refresh runs only with a connected network; otherwise a plain "No network"
                // dialog with one dismiss button appears and nothing is loaded.
                if (checkInternetConnection()) {

                    onStationReferesh();
                } else {
                    AlertDialog.Builder builder = new AlertDialog.Builder(this);
                    builder.setPositiveButton("ok", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.dismiss();
                        }
                    });
                    builder.setMessage("No network");
                    builder.show();
                }
                break;
            case R.id.station_group_list_nightmode_button:
                // The night-mode switch is ignored while editing. It flips the stored "nightmode"
                // flag, repaints the panels, sets the AppCompat default night mode, reloads the
                // groups and then rebuilds the activity so that every view picks up the new theme.
                if (groupListAdapter == null || !groupListAdapter.isEditMode) {
                    if (settings.getBoolean("nightmode", false)) {
                        prefsEditor.putBoolean("nightmode", false);
                        prefsEditor.commit();
                        RelativeLayout headerLayout = (RelativeLayout) findViewById(R.id.station_group_list_header_panel);
                        headerLayout.setBackgroundResource(R.color.title_bg_color);
                        groupListBottomPanel.setBackgroundResource(R.color.title_bg_color);
                        nearByHeaderText.setTextColor(Color.BLACK);
                        nearbyHeaderLayout.setBackgroundColor(Color.WHITE);
                        quickSearchLayout.setBackgroundResource(R.color.middle_bg_color);
                        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
                    } else {
                        prefsEditor.putBoolean("nightmode", true);
                        prefsEditor.commit();
                        RelativeLayout headerLayout = (RelativeLayout) findViewById(R.id.station_group_list_header_panel);
                        headerLayout.setBackgroundResource(R.color.title_bg_color_night);
                        groupListBottomPanel.setBackgroundResource(R.color.title_bg_color_night);
                        nearByHeaderText.setTextColor(Color.WHITE);
                        nearbyHeaderLayout.setBackgroundColor(0xff1d1d1d);
                        quickSearchLayout.setBackgroundResource(R.color.title_bg_color_night);
                        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_YES);
                    }
                    onStationGroupsClear();
                    onStationGroupSearch();
                    // recreate() exists from API 11 (Honeycomb); older devices restart the
                    // activity by finishing it and starting its own intent again.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                        recreate();
                    } else {
                        Intent intent = getIntent();
                        finish();
                        startActivity(intent);
                    }
                }
                break;
            case R.id.station_group_list_add_button:
                if (groupListAdapter != null) {
                    if (groupListAdapter.isEditMode) {
                        return;
                    }
                }

                // A new, empty group is put after the last row: sequenceOrder is the last group's
                // value plus one, or 1 when the list is empty. For a last group with order 5, the
                // new group gets 6. It is saved, and the list is then reloaded from storage.
                Group group = new Group();
                int count = groupListAdapter.getCount();
                int sequenceOrder = 1;
                if (count > 0) {
                    Group lastgroup = groupListAdapter.getItem(count - 1);
                    sequenceOrder = lastgroup.sequenceOrder + 1;
                }
                group.sequenceOrder = sequenceOrder;
                group.save();

                this.onStationGroupsClear();
                this.onStationGroupSearch();
                break;
            // Opens the preferences screen unless edit mode is active; the result reloads the list
            // through onActivityResult.
            case R.id.station_group_list_info_button:
                if (groupListAdapter != null) {
                    if (groupListAdapter.isEditMode) {
                        return;
                    }
                }
                Intent intent = new Intent(this, PreferencesScreenActivity.class);
                startActivityForResult(intent, SETTINGS_PAGE);
                break;
            // A tap on the dimmed results area closes quick search: it hides the fragment and
            // container, clears the query and brings back the bottom panel, the add button and,
            // when there are at least two groups, the edit button.
            case R.id.quick_search_result_container:
                quickSearchResultFragment.hide();
                quickSearchResultContainer.setVisibility(View.GONE);
                quickSearchEditText.setText("");
                groupListBottomPanel.setVisibility(View.VISIBLE);
                addGroupButton.setVisibility(View.VISIBLE);
                if (groupListAdapter != null) {
                    if (groupListAdapter.getCount() > 1) {
                        editButton.setVisibility(View.VISIBLE);
                    }
                }
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                // getCurrentFocus() supplies the window token the keyboard is attached to.
                imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
                break;
            default:
                break;
        }
    }

    /**
     * Returns true only when there is an active network that reports both available and connected;
     * a null active network counts as offline.
     */
    private boolean checkInternetConnection() {
        boolean isInternet = false;
        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivityManager.getActiveNetworkInfo() != null
                && connectivityManager.getActiveNetworkInfo().isAvailable()
                && connectivityManager.getActiveNetworkInfo().isConnected()) {

            isInternet = true;
        } else {
            Log.v(LOG_TAG, "Internet Connection Not Present");
        }

        return isInternet;
    }


    /**
     * Every returning child activity, whatever request or result code, triggers a full reload of
     * groups and closes quick search.
     */
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        this.onStationGroupsClear();
        this.onStationGroupSearch();
        hideQuickSearchView();
    }

    /**
     * Adds a group only if the adapter's list does not already contain it (judged by contains), so
     * repeated reports of the same group do not give duplicate rows.
     */
    private void addgroupToAdapter(Group group) {
        Log.d("Demo", "addgroupToAdapter: Invoked");
        if (!groupListAdapter.getItems().contains(group)) {
            groupListAdapter.add(group);
            groupListAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Empties the adapter; safe to call before the adapter exists, since null is checked.
     */
    private void onStationGroupsClear() {
        Log.d("Demo", "onStationGroupsClear: invoked");
        if (groupListAdapter != null) {
            groupListAdapter.clear();
        }
    }

    /**
     * The progress label is shown before the loaders start and hidden again by the METAR
     * callbacks, or straight away when no loader starts.
     */
    private void onStationReferesh() {
        runOnUiThread(setProgressBarVisible);
        refreshWeather(this);
    }

    /**
     * Collects every stored station, joins their codes with commas and starts one METAR and one
     * TAF loader on the thread-pool executor so that the two run side by side. For codes EHAM and
     * EGLL the query becomes "EHAM,EGLL"; the comma is added only once the string is non-empty.
     * With no stations, or on any exception, the progress label is hidden at once.
     */
    private void refreshWeather(LoadCompleteListener loadCompleteListener) {

        try {
            StationWeather stationWeather = new StationWeather();
            ArrayList<Station> stations = stationWeather.getAllStationWeathers(null);
            Log.d("Testing ", "refreshWeather: stationget " + stations.size());
            if (stations != null && stations.size() > 0) {
                String searchCodes = "";
                for (Station stationData : stations) {
                    if (searchCodes.trim().length() > 0) {
                        searchCodes += ",";
                    }
                    searchCodes += stationData.Code;
                }
                // The third SearchParameter argument is true for the METAR loader and false for
                // the TAF loader; both get the same codes and station list.
                SearchParameter searchParameter = new SearchParameter(searchCodes, stations, true);
                // This activity is the completion listener of both loaders; its
                // onMetarLoadComplete, onMetarLoaded and onSource2MetarComplete hide the progress
                // label.
                loadMetar = new MetarLoaderTask(searchParameter, getParent());
                loadMetar.setLoadCompleteListener(this);
                // The loaders are started only on API 11 and above, where executeOnExecutor
                // exists; on older devices they are built but not started.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                    loadMetar.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, TaskType.REFRESH_WEATHER_TASK);
                }
                SearchParameter searchParameter1 = new SearchParameter(searchCodes, stations, false);
                loadTaf = new TafLoaderTask(searchParameter1, getParent());
                loadTaf.setLoadCompleteListener(this);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                    loadTaf.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, TaskType.REFRESH_WEATHER_TASK);
                }
            } else {
                runOnUiThread(setProgressBarGone);
            }
        } catch (Exception e) {
            e.printStackTrace();
            runOnUiThread(setProgressBarGone);
        }
    }


    /**
     * Keeps a single active load: any earlier task is cancelled first, so that rows from a stale
     * load are no longer published (onStationGroupFound checks isCancelled) and its onPostExecute
     * returns early. The empty second argument is the search query, which the load branch does not
     * use.
     */
    private void onStationGroupSearch() {
        if (loadTask != null) {
            loadTask.cancel(true);
        }
        loadTask = new StationGroupLoadTask();
        loadTask.execute(LAOD_WEATHER_TASK, "");

    }

    /**
     * Loads groups off the UI thread. The first parameter picks load or refresh behaviour, and
     * groups are sent to the UI thread one at a time as progress values.
     */
    private class StationGroupLoadTask extends AsyncTask<String, Group, Void>

            implements StationWeatherLoader.StationGroupSearchListener, LoadCompleteListener {
        StationWeatherCollection currentStations = null;
        String taskType;
        String searchQuery;
        private final Object mLock = new Object();

        public StationGroupLoadTask() {
            super();
        }

        public void onPreExecute() {

        }

        @Override
        public Void doInBackground(String... searchParm) {
            // Parameters are copied under mLock before use; a missing or empty type falls back to
            // a load and empties the adapter.
            synchronized (mLock) {
                taskType = searchParm[0];
                searchQuery = searchParm[1];
            }
            if (taskType == null || taskType.length() == 0) {
                taskType = LAOD_WEATHER_TASK;
                onStationGroupsClear();
            }
            // The task passes itself to getAllGroups as the search listener, so groups reported
            // through onStationGroupFound become progress updates while the call runs.
            if (LAOD_WEATHER_TASK.equals(taskType)) {
                Group groupLoader = new Group();
                groupList = groupLoader.getAllGroups(this);
            } else if (REFRESH_WEATHER_TASK.equals(taskType)) {
                runOnUiThread(setProgressBarVisible);
                currentStations = new StationWeatherCollection();
            }
            return null;
        }

        /**
         * Runs on the UI thread
         */
        public void onProgressUpdate(Group... stationPosition) {
            // Adds each reported group in load mode only; progress received in refresh mode is
            // ignored.
            if (LAOD_WEATHER_TASK.equals(taskType)) {
                Log.d("Demo", "onProgressUpdate: Invoked");
                addgroupToAdapter(stationPosition[0]);
            }
        }

        @Override
        public void onPostExecute(Void empty) {
            // A cancelled task has been replaced by a newer load, so it must not touch the adapter
            // or the edit button.
            if (isCancelled()) {
                return;
            }
            if (LAOD_WEATHER_TASK.equals(taskType)) {
                runOnUiThread(new Runnable() {
                    public void run() {
                        Log.d("Demo", "run: " + groupListAdapter.getCount());
                        Log.d("Demo", "run: " + groupListAdapter.getItems().size());
                        if (groupListAdapter != null) {

                            groupListAdapter.notifyDataSetChanged();
                            groupListAdapter.notifyDataSetInvalidated();
                            // The edit button is shown only when the adapter holds at least two
                            // groups; with one or none it is hidden but keeps its space.
                            if (groupListAdapter.getCount() > 1) {
                                editButton.setVisibility(View.VISIBLE);

                            } else {
                                editButton.setVisibility(View.INVISIBLE);
                            }
                        }
                    }
                });
            } else if (REFRESH_WEATHER_TASK.equals(taskType)) {
                // After a refresh, the current time is stored as a locale-formatted string under
                // "lastupdateddate".
                prefsEditor.putString("lastupdateddate", new Date().toLocaleString());
                prefsEditor.commit();
            }
        }

        /**
         * Progress Label
         */
        public void updateProgressLabel(int progress) {
            boolean cancel = isCancelled();
        }

        @Override
        public void onStationFound(Station station) {

        }

        public boolean isTaskCancelled() {
            return false;
        }


        /**
         * Forwards a group to the UI thread through publishProgress unless it is null or the task
         * has been cancelled.
         */
        public void onStationGroupFound(Group group) {
            if (group != null && !isCancelled()) {
                Log.d("Demo", "onStationGroupFound: Invoked");
                publishProgress(group);
            }
        }


        /**
         * The task implements LoadCompleteListener only to meet the interface; its weather
         * callbacks do nothing.
         */
        @Override
        public void onMetarLoaded(Enums.WeatherSource from) {

        }

        @Override
        public void onMetarLoadedDemo(ArrayList<Station> station, Enums.WeatherSource from) {

        }

        @Override
        public void onTafLoaded(Enums.WeatherSource from) {

        }

        @Override
        public void onMetarLoadComplete(ArrayList<Station> stations, TaskType taskType) {

        }

        @Override
        public void onStationMetarLoaded(Station station) {

        }

        @Override
        public void onTafLoadComplete(ArrayList<Station> stations, TaskType taskType) {

        }

        @Override
        public void onStationTafLoaded(Station station) {

        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        Log.v(LOG_TAG, "Update view");
        if (intent != null) {
            try {
                // A language change relabels the edit button, the nearby header and the heading
                // from the current resources. The flag is reset on the intent so that the same
                // intent does not relabel again.
                if (intent.getBooleanExtra("isLanguageChange", false)) {
                    intent.putExtra("isLanguageChange", false);
                    if (editButton instanceof TextView) {
                        ((TextView) editButton).setText(getResources().getString(R.string.edit));
                    }
                    if (nearByHeaderText != null) {
                        nearByHeaderText.setText(getResources().getString(R.string.nearby_stations));
                    }
                    TextView textView = (TextView) findViewById(R.id.station_group_list_header_label);
                    if (textView != null) {
                        textView.setText(getResources().getString(R.string.station_group_list_heading));
                    }

                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        // Every new intent reloads the groups from an empty adapter; failures are only logged.
        try {
            onStationGroupsClear();
            if (groupListAdapter != null) {
                groupListAdapter.notifyDataSetChanged();
            }
            onStationGroupSearch();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The push fields of the new intent are copied under the keys that
        // showPushnotificationDialog reads (type to FLAG, title to TITLE, firebasemessage to
        // DESCRIPTION, packageName to PACKAGE_NAME, bannerUrl to BANNER_URL); the launcher hands
        // them on already copied, as PAYLOAD. Either is shown as a dialog.
        Bundle bundle = null;
        try {
            if (getIntent().getExtras() != null) {
                bundle = new Bundle();
                if (getIntent().getExtras().containsKey("type")) {
                    bundle.putString("FLAG", getIntent().getExtras().get("type").toString());
                }
                if (getIntent().getExtras().containsKey("title")) {
                    bundle.putString("TITLE", getIntent().getExtras().get("title").toString());
                }
                if (getIntent().getExtras().containsKey("firebasemessage")) {
                    bundle.putString("DESCRIPTION", getIntent().getExtras().get("firebasemessage").toString());
                }
                if (getIntent().getExtras().containsKey("packageName")) {
                    bundle.putString("PACKAGE_NAME", getIntent().getExtras().get("packageName").toString());
                }
                if (getIntent().getExtras().containsKey("bannerUrl")) {
                    bundle.putString("BANNER_URL", getIntent().getExtras().get("bannerUrl").toString());
                }
            }
            // When the intent has no extras, or none of the five known keys, the prepared
            // "PAYLOAD" bundle is used instead; a null or empty result shows no dialog.
            if (bundle == null || bundle.isEmpty()) {
                bundle = intent.getBundleExtra("PAYLOAD");
            }
            if (bundle != null && !bundle.isEmpty()) {
                showPushnotificationDialog(bundle);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onDestroy() {
        // A backup file path recorded in CommonFunctions is deleted and the static field cleared,
        // so that the file does not outlive this screen.
        super.onDestroy();
        Log.v(LOG_TAG, "Delete backup file if any created");
        if (CommonFunctions.createdBackupFilePath != null) {
            CommonFunctions.deleteFile(CommonFunctions.createdBackupFilePath);
            CommonFunctions.createdBackupFilePath = null;
        }
    }

    @Override
    public void onBackPressed() {
        // In edit mode, back acts as a tap on the done button, leaving edit mode and saving the
        // order. Otherwise it first closes an open quick search, and only then leaves the
        // activity.
        if (groupListAdapter != null) {
            if (groupListAdapter.isEditMode) {
                if (editButton != null) {
                    onClick(editButton);
                    return;
                }
            }
        }
        if (hideQuickSearchView()) {
            return;
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        // Each list row is wrapped in a DragSortItemView whose first child is the row layout
        // tagged with a ViewHolder. If the cast fails, relativeLayout is null, getTag throws, and
        // the outer catch swallows it, so no menu is built.
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
        RelativeLayout relativeLayout;
        try {
            relativeLayout = (RelativeLayout) ((DragSortItemView) info.targetView).getChildAt(0);
        } catch (Exception e) {
            e.printStackTrace();
            relativeLayout = null;
        }
        try {
            GroupListAdapter.ViewHolder viewHolder = (GroupListAdapter.ViewHolder) relativeLayout.getTag();
            // A row without a ViewHolder tag gets no menu.
            if (viewHolder == null) {
                return;
            }
            try {
                // The row's name text becomes the menu title; if that lookup fails, the menu is
                // still inflated, just without a title.
                TextView name_text = relativeLayout.findViewById(R.id.group_list_name_text);
                menu.setHeaderTitle(name_text.getText());
            } catch (Exception e) {
                e.printStackTrace();
            }
            MenuInflater menuInflater = getMenuInflater();
            menuInflater.inflate(R.menu.weather_list_context_menu, menu);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds an explicit intent that opens this screen from any context.
     */
    public static Intent newInstanceIntent(Context context) {
        Intent intent = new Intent(context, AeroweatherGroups.class);
        return intent;
    }

    /**
     * Finds the group through the same DragSortItemView-to-ViewHolder path as onCreateContextMenu.
     * "View" opens its weather; "delete" removes it from the adapter and from storage, then hides
     * the edit button when at most one group is left. Any failure, or another item, falls through
     * to the superclass.
     */
    public boolean onContextItemSelected(MenuItem item) {
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();

        View itemView;
        try {
            itemView = ((DragSortItemView) info.targetView).getChildAt(0);
            GroupListAdapter.ViewHolder viewHolder = (GroupListAdapter.ViewHolder) itemView.getTag();

            switch (item.getItemId()) {
                case R.id.context_menu_item_view:
                    onStationWeatherView(viewHolder.group);
                    return true;
                case R.id.context_menu_item_delete:
                    groupListAdapter.remove(viewHolder.group);
                    viewHolder.group.delete();
                    if (groupListAdapter != null) {
                        if (groupListAdapter.getCount() <= 1) {
                            if (editButton != null) {
                                editButton.setVisibility(View.INVISIBLE);
                            }
                        }
                    }
                    return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return super.onContextItemSelected(item);
    }


    /**
     * Handles the overflow popup menu: one item deletes all groups after confirmation, the other
     * opens the settings screen.
     */
    @Override
    public boolean onMenuItemClick(MenuItem item) {
        int id = item.getItemId();
        switch (id) {
            case R.id.group_menu_items_clear:
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int id) {

                        // On "Yes", the adapter and all stored groups are cleared, edit mode is
                        // left if it was on, and the edit button is hidden since no groups remain.
                        onStationGroupsClear();
                        Group group = new Group();
                        group.deleteallGroups();
                        if (groupListAdapter != null) {

                            if (groupListAdapter.isEditMode) {
                                addGroupButton.startAnimation(enableAnimation);
                                settingsButton.startAnimation(enableAnimation);
                                station_group_list_nightmode_button.startAnimation(enableAnimation);
                                registerForContextMenu(groupListView);
                                groupListAdapter.isEditMode = false;
                                ((TextView) editButton).setText(getResources().getString(R.string.edit));
                            }

                        }
                        editButton.setVisibility(View.INVISIBLE);
                        dialog.dismiss();
                    }

                });
                builder.setNegativeButton("No", new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int id) {

                        dialog.dismiss();
                    }
                });
                builder.setMessage("This will remove all your Groups, are you sure?");
                builder.show();
                // builder.show() does not wait for an answer, so this block runs right away: edit
                // mode is switched off and the buttons are restored whether the user later picks
                // "Yes" or "No".
                try {
                    if (groupListAdapter != null) {
                        groupListAdapter.isEditMode = false;
                        groupListAdapter.notifyDataSetChanged();
                        if (editButton != null) {
                            ((TextView) editButton).setText(getResources().getString(R.string.edit));
                            addGroupButton.startAnimation(enableAnimation);
                            settingsButton.startAnimation(enableAnimation);
                            station_group_list_nightmode_button.startAnimation(enableAnimation);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return true;
            case R.id.group_menu_item_settings:
                Intent intent = new Intent(this, PreferencesScreenActivity.class);
                startActivityForResult(intent, SETTINGS_PAGE);
                return true;
            default:
                break;
        }
        // Items not matched above are passed to the superclass's context-item handler.
        return super.onContextItemSelected(item);
    }

    /**
     * The end of a METAR load hides the progress label; TAF completion leaves it as it is.
     */
    @Override
    public void onMetarLoadComplete(ArrayList<Station> metar, TaskType taskType) {
        runOnUiThread(setProgressBarGone);
    }

    @Override
    public void onTafLoadComplete(ArrayList<Station> taf, TaskType taskType) {

    }

    /**
     * Also hides the progress label per METAR source, so it disappears after whichever METAR
     * callback comes first.
     */
    @Override
    public void onMetarLoaded(Enums.WeatherSource from) {
        runOnUiThread(setProgressBarGone);
    }

    @Override
    public void onMetarLoadedDemo(ArrayList<Station> station, Enums.WeatherSource from) {

    }

    @Override
    public void onTafLoaded(Enums.WeatherSource from) {

    }

    /**
     * The remaining loader callbacks are required by the listener interfaces and are empty here or
     * return fixed values; in particular, no station codes are supplied and the HTTP status always
     * reads 0.
     */
    @Override
    public void updateProgressLabel(int progress) {

    }

    @Override
    public void onStationFound(Station station) {

    }

    @Override
    public void onMetarFound(Station station, int position) {

    }

    @Override
    public boolean isTaskCancelled() {
        return false;
    }

    @Override
    public void onTafFound(Taf taf) {

    }

    @Override
    public String[] getSearchStationCodes() {
        return new String[0];
    }

    @Override
    public void onMetarNotFound(Station station) {

    }

    @Override
    public void onTafNotFound(Station station) {

    }

    @Override
    public int getHttpStatus() {
        return 0;
    }

    @Override
    public void setHttpStatus(int httpStatus) {

    }

    /**
     * The second METAR source's completion hides the progress label as well.
     */
    @Override
    public void onSource2MetarComplete(ArrayList<Station> metars) {
        runOnUiThread(setProgressBarGone);
    }

    @Override
    public void onSource2TafComplete(ArrayList<Station> stations) {

    }

    /**
     * Rows can be dragged only by their handle view; sorting is on and drag-to-remove is off. The
     * init mode 0 and remove mode 1 are DragSortController constants passed as raw numbers.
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

    @Override
    public void onStationMetarLoaded(Station station) {

    }

    @Override
    public void onStationTafLoaded(Station station) {

    }

    /**
     * Delegates to the application's shared dialog helper with this activity as the context.
     */
    public void showPushnotificationDialog(Bundle bundle) {
        AeroweatherApplication.showPushnotificationDialog(this, bundle);
    }

    /**
     * Called by the application while this screen is the registered push listener (see onResume).
     */
    @Override
    public void onNotificationReceived(Bundle bundle) {
        showPushnotificationDialog(bundle);
    }

    /**
     * Drives quick search as the user types in the search field.
     */
    private class SearchFieldWatcher implements TextWatcher {

        /**
         * A trimmed query of two or more characters shows matching stations from
         * Station.getStationsWithCode and hides the bottom panel, the add button and the edit
         * button. Shorter text restores those views, hides the results and gives them an empty
         * list. For example "E" restores the list and "EH" runs a search. Clearing the field with
         * setText("") also lands here, through the else branch.
         */
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            if (quickSearchResultFragment != null && quickSearchEditText != null) {
                String query = quickSearchEditText.getText().toString().trim();
                if (query.length() > 1) {
                    Log.d("onTextChanged", "onTextChanged: if");
                    quickSearchResultFragment.show();
                    quickSearchResultContainer.setVisibility(View.VISIBLE);
                    groupListBottomPanel.setVisibility(View.GONE);
                    addGroupButton.setVisibility(View.GONE);
                    editButton.setVisibility(View.GONE);
                    Station stationWeather = new Station();
                    ArrayList<Station> stations = stationWeather.getStationsWithCode(query);
                    quickSearchResultFragment.setDataSet(stations);
                } else {
                    Log.d("onTextChanged", "onTextChanged: else");
                    groupListBottomPanel.setVisibility(View.VISIBLE);
                    addGroupButton.setVisibility(View.VISIBLE);
                    if (groupListAdapter != null) {
                        if (groupListAdapter.getCount() > 1) {
                            editButton.setVisibility(View.VISIBLE);
                        }
                    }
                    if (quickSearchResultContainer != null) {
                        quickSearchResultContainer.setVisibility(View.GONE);
                    }
                    if (quickSearchResultFragment != null) {
                        quickSearchResultFragment.hide();
                    }

                    quickSearchResultFragment.setDataSet(new ArrayList<Station>());
                }
                // The fragment is marked as a phone quick search on each change, whichever branch
                // ran.
                quickSearchResultFragment.setIsPhoneQuickSearch(true);
            }
        }

        public void afterTextChanged(Editable s) {
        }

        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }
    }

    /**
     * Reports the search key as handled without opening the system search UI.
     */
    @Override
    public boolean onSearchRequested() {
        return true;
    }


    /**
     * Returns true only when the results container was visible and has now been closed, so
     * onBackPressed can stop there. It returns false when quick search was not open or anything
     * threw.
     */
    public boolean hideQuickSearchView() {
        try {
            if (quickSearchResultContainer.getVisibility() == View.VISIBLE) {
                quickSearchResultFragment.hide();
                quickSearchResultContainer.setVisibility(View.GONE);
                quickSearchEditText.setText("");
                groupListBottomPanel.setVisibility(View.VISIBLE);
                addGroupButton.setVisibility(View.VISIBLE);
                if (groupListAdapter != null) {
                    if (groupListAdapter.getCount() > 1) {

                        editButton.setVisibility(View.VISIBLE);
                    }
                }
                return true;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }


        return false;
    }

    @Override
    protected void onResume() {
        // Registers this activity as the application's push listener each time it comes to the
        // front, so that notifications received while it is showing open a dialog here.
        super.onResume();
        AeroweatherApplication aeroweatherApplication = (AeroweatherApplication) getApplication();
        aeroweatherApplication.setPushNotificationListener(this);
    }

    @Override
    protected void onStart() {
        super.onStart();
    }
}
