/*
 * Shows one full ranking list whose scope and period come from the "way" and "data" intent extras.
 * It labels the header from those extras and asks RequestManager for the data once, on creation.
 * Replies arrive through LookMoreHandler, which holds this activity. That handler and the listener
 * classes reach the private views, adapter, lists and paging flag through the static accessors
 * below. While loadFirstPage has the loader up, the list stays hidden. The rows shown come from
 * the adapter built over entries.
 */
package com.melravex.bicycle.view.personal.top;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.melravex.bicycle.R;
import com.melravex.bicycle.entity.person.PersonalWMYPKEntity;
import com.melravex.bicycle.view.BaseActivity;
import com.melravex.bicycle.view.customView.refresh.PullToRefreshListView;

import java.util.ArrayList;

import unnamed.BackClickListener;
import unnamed.EmptyView;
import unnamed.ItemClickListener;
import unnamed.LookMoreHandler;
import unnamed.PkRankAdapter;
import unnamed.PullToRefreshMode.Mode;
import unnamed.RefreshListener;
import unnamed.RequestManager;

public class LookMoreActivity extends BaseActivity {

    private TextView backButton;
    private TextView wayText;
    private TextView dataText;

    private PullToRefreshListView refreshListView;
    private ListView listView;
    private PkRankAdapter adapter;
    private EmptyView rankLoader;

    private String dataType;
    private int way;

    /**
     * Written and read only through setCachedEntries and getCachedEntries; onDestroy drops it.
     */
    private ArrayList<PersonalWMYPKEntity> cachedEntries;
    private ArrayList<PersonalWMYPKEntity> entries;


    /**
     * Paging flag kept for the helper classes; this class only stores it through setHasMore and
     * hands it back from isHasMore.
     */
    private boolean hasMore;
    private RequestManager requestManager;

    /**
     * Given to RequestManager in initData, so request results are delivered through
     * LookMoreHandler.
     */
    @SuppressLint("HandlerLeak")
    private Handler handler = new LookMoreHandler(this);

    // Accessors used by the handler and listener classes
    public static PullToRefreshListView getRefreshListView(LookMoreActivity activity) {
        return activity.refreshListView;
    }

    public static PkRankAdapter getAdapter(LookMoreActivity activity) {
        return activity.adapter;
    }

    public static EmptyView getRankLoader(LookMoreActivity activity) {
        return activity.rankLoader;
    }

    public static void setHasMore(LookMoreActivity activity, boolean hasMore) {
        activity.hasMore = hasMore;
    }

    public static boolean isHasMore(LookMoreActivity activity) {
        return activity.hasMore;
    }

    public static void setCachedEntries(LookMoreActivity activity, ArrayList cachedEntries) {
        activity.cachedEntries = cachedEntries;
    }

    public static ArrayList getCachedEntries(LookMoreActivity activity) {
        return activity.cachedEntries;
    }

    public static ArrayList getEntries(LookMoreActivity activity) {
        return activity.entries;
    }

    /**
     * Lets the helper classes put the screen back into its loading state.
     */
    public static void startLoadFirstPage(LookMoreActivity activity) {
        activity.loadFirstPage();
    }

    /**
     * Hides the list and sets the pull mode to DISABLED, replacing the PULL_FROM_END mode that
     * bindListeners set, so no paging pull starts while the loader is up. The loader is built on
     * the first call and reused after that.
     */
    private void loadFirstPage() {
        refreshListView.setVisibility(View.GONE);
        refreshListView.setMode(Mode.DISABLED);
        if (rankLoader == null) rankLoader = new EmptyView(this);

        rankLoader.setState(0);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mytop_lookall);
        // findViews must run first, because bindListeners and initData use the views and the list
        // it assigns.
        findViews();
        bindListeners();
        initData();
    }


    private void initData() {
        dataType = getIntent().getStringExtra("data");
        // -1 when the extra is absent. Only 0 and 1 change the label, matching the tab index that
        // the ranking screen sends (0 nearby, 1 friends).
        way = getIntent().getIntExtra("way", -1);
        switch (way) {
            case 0:
                wayText.setText("附近");
                break;
            case 1:
                wayText.setText("好友");
                break;
        }
        // Expects the "data" extra to be present; MyTopActivity.startLookMoreActivity puts one of
        // these three values for periods 0 to 2.
        if (dataType.equals("weekPk")) {
            dataText.setText("周排行");
        } else if (dataType.equals("monthPk")) {
            dataText.setText("月排行");
        } else if (dataType.equals("totalPk")) {
            dataText.setText("总排行");
        }
        requestManager = new RequestManager(handler);
        // The whole ranking is asked for here, while the loader shows.
        loadFirstPage();
        requestManager.request(way, dataType);
    }

    private void findViews() {
        backButton = (TextView) findViewById(R.id.mytop_look_more_back);
        wayText = (TextView) findViewById(R.id.mytop_look_more_way);
        dataText = (TextView) findViewById(R.id.mytop_look_more_data);

        refreshListView = (PullToRefreshListView) findViewById(R.id.pull_refresh_listview);
        listView = (ListView) refreshListView.getRefreshableView();

        // The same list object is passed to the adapter and returned by getEntries.
        entries = new ArrayList<PersonalWMYPKEntity>();
        adapter = new PkRankAdapter(this, true, entries);
        listView.setAdapter(adapter);
    }

    private void bindListeners() {
    	backButton.setOnClickListener(new BackClickListener(LookMoreActivity.this));  //返回监听
        listView.setOnItemClickListener(new ItemClickListener(LookMoreActivity.this));
        refreshListView.setMode(Mode.PULL_FROM_END);
        refreshListView.setOnRefreshListener(new RefreshListener(LookMoreActivity.this));
    }

    @Override
    protected void onDestroy() {
        // Cleared before being nulled, so any holder of the list sees it empty and later
        // getEntries calls return null.
        if (entries != null) {
            entries.clear();
            entries = null;
        }
        cachedEntries = null;
        rankLoader = null;
        
        // Any exception from release, including one from a null requestManager, is swallowed so
        // super.onDestroy still runs; finally drops the reference either way.
        try {
        	requestManager.release();
		} catch (Exception e) {} finally {
			requestManager = null;
		}
        super.onDestroy();
    }
}
