/*
 * Displays a titled, collapsible list of warnings with swipe-to-delete rows and a load-more
 * footer. The title shows its label and the number of warnings held, and tapping it shows or hides
 * the list. Paging and deletion are handed to a WarningCallback: the footer asks it for the page
 * after the last warning, and the swipe menu asks it to delete one. The owner then reports back
 * through appendWarnings, removeWarning or clearWarnings, which update the list, the count and the
 * footer; footer changes apply only while the list is visible.
 */
package com.melravex.bicycle.view.person.warning;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.TextAppearanceSpan;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baoyz.swipemenulistview.SwipeMenu;
import com.baoyz.swipemenulistview.SwipeMenuCreator;
import com.baoyz.swipemenulistview.SwipeMenuItem;
import com.baoyz.swipemenulistview.SwipeMenuListView;
import com.melravex.bicycle.R;
import com.melravex.bicycle.entity.person.wraning.WarningBean;
import com.melravex.bicycle.util.ImageLoader;
import com.melravex.bicycle.view.custom.LoadMoreFooter;
import com.melravex.bicycle.view.person.warning.adapter.WarningAdapter;

import java.util.ArrayList;

public class WarningListView extends RelativeLayout {

    private View itemRoot;
    private TextView titleView;
    private SwipeMenuListView swipeListView;
    private WarningAdapter adapter;
    private LoadMoreFooter loadMoreController;
    private ArrayList<WarningBean> warnings;
    private WarningCallback callback;
    /**
     * Shown in the title; always set from the size of warnings, not from any read flag.
     */
    private int unreadNumber;
    /**
     * True until the list is first shown, when the footer is set up once.
     */
    private boolean firstExpand = true;
    private String title;
    private int leftIconRes;
    private int rightIconRes;
    public WarningListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // Indexes 0, 1 and 2 of the WarnListView attributes give the left icon, right icon and
        // title; the icons fall back to ic_track and ic_right_arrow.
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.WarnListView);
        if(ta != null){
            this.title = ta.getString(2);
            this.leftIconRes = ta.getResourceId(0,R.drawable.ic_track);
            this.rightIconRes = ta.getResourceId(1, R.drawable.ic_right_arrow);
            ta.recycle();
        }
        // Runs after the attributes are read, since initView applies the title and icons.
        initView();
    }

    public WarningListView(Context context) {
        this(context, null);
    }

    public WarningListView(Context context, AttributeSet attrs) {
        this(context, attrs, -1);
    }

    private void initView(){
        itemRoot = LayoutInflater.from(getContext())
                .inflate(R.layout.item_warning_list, this, false);

        titleView = (TextView) itemRoot.findViewById(R.id.warningText);
        swipeListView =(SwipeMenuListView) itemRoot.findViewById(R.id.warningListView);
        swipeListView.setMenuCreator(createMenuCreator());

        addView(itemRoot);

        initListeners();
        setTitleAndIcons(title,leftIconRes,rightIconRes);
    }

    private void initListeners(){
        titleView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleListVisibility();
            }
        });

        // The footer's load-more action hands the last loaded warning to the callback as the point
        // to continue from, or null when nothing is loaded yet; without a callback it just resets
        // the footer to its idle text.
        loadMoreController = new LoadMoreFooter(getContext(),swipeListView) {
            @Override
            public void onLoadMore() {
                if(callback != null){
                    loadMoreController.setLoadingState(true, getResources().getString(R.string.loadingData));
                    WarningBean warn;
                    if(warnings == null || warnings.isEmpty()){
                        warn = null;
                    } else {
                        warn = warnings.get(warnings.size()-1);
                    }
                    callback.onLoadMore(warn);
                } else {
                    loadMoreController.setLoadingState(false,getResources().getString(R.string.loadMore));
                }
            }
        };

        swipeListView.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {

            @Override
            public void onMenuItemClick(int position, SwipeMenu menu, int index) {
                // position is used directly as an index into warnings.
                if(callback != null && warnings != null) {
                    WarningBean bean = warnings.get(position);
                    callback.delete(bean);
                }
            }
        });
        // warnings is still null here; appendWarnings passes the filled list to the adapter later.
        adapter = new WarningAdapter(getContext(),warnings);
        swipeListView.setAdapter(adapter);
    }

    private SwipeMenuCreator createMenuCreator() {

        return new SwipeMenuCreator() {
            @Override
            public void create(SwipeMenu menu) {
                // create menu item
                SwipeMenuItem openItem = new SwipeMenuItem(getContext());
                // set item background
                openItem.setBackground(
                        new ColorDrawable(Color.rgb(249, 63, 37)));
                // set item width
                openItem.setWidth(dpToPx(75));
                // set a icon
                openItem.setIcon(R.drawable.ic_delete);
                // add to menu
                menu.addMenuItem(openItem);
            }
        };
    }


    /**
     * Converts dp to whole pixels by truncation; at density 2.0, 75 dp gives 150 px.
     */
    private int dpToPx(int dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
                getResources().getDisplayMetrics());
    }


    private void toggleListVisibility() {
        if(!isListVisible()){
            swipeListView.setVisibility(View.VISIBLE);
            // Only the first opening sets the footer: idle load-more text when warnings exist,
            // otherwise hidden. Later openings leave it as setLoadState last set it.
            if(firstExpand) {
                if (warnings != null && !warnings.isEmpty()) {
                    loadMoreController.setLoadingState(false, getResources().getString(R.string.loadMore));
                } else {
                    loadMoreController.hideFooter();
                }
                firstExpand = false;
            }
        } else {
            swipeListView.setVisibility(View.GONE);
        }
    }

    public void setTitleAndIcons(String title,int leftIcon,int rightIcon){
        this.title = title;
        Drawable leftIcons = null;
        Drawable rightIcons = null;
        // An id of 0 or less means no icon on that side.
        if(leftIcon > 0){
            leftIcons = ImageLoader.getDrawable( getContext(),leftIcon);
        }
        if(rightIcon > 0){
            rightIcons = ImageLoader.getDrawable(getContext(), rightIcon);
        }
        titleView.setCompoundDrawables(leftIcons,null,rightIcons,null);
        // Resetting the count also rebuilds the title text with the new title.
        setUnreadNumber(0);
    }

    private void setUnreadNumber(int unreadNumber) {
        this.unreadNumber = unreadNumber;
        refreshTitle();
    }

    private void refreshTitle(){
        if (!TextUtils.isEmpty(title)){
            SpannableStringBuilder builder = new SpannableStringBuilder();
            // For title "Alerts" and 3 warnings the text is "Alerts\t3条信息"; characters 0 to 6 get
            // the title style and the rest, from the tab on, the count style.
            builder.append(title).append("\t").append(String.valueOf(unreadNumber)).append("条信息");
            builder.setSpan(new TextAppearanceSpan(getContext(),R.style.warningListView_title_font),0,title.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            builder.setSpan(new TextAppearanceSpan(getContext(),R.style.warningListView_unread_font),title.length(), builder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            titleView.setText(builder);
        }else {
            titleView.setText(title);
        }
    }

    public void appendWarnings(ArrayList<WarningBean> warningList,int loadState){
        // loadState -1 marks a failed load, so warnings is left untouched and only the footer
        // changes to the retry text. On success the caller's list is emptied after its items are
        // copied.
        if (loadState != -1) {//当获取有效的数据
            if (this.warnings == null)
                this.warnings = new ArrayList<>();
            this.warnings.addAll(warningList);
            warningList.clear();
        }
        int warnNum = this.warnings != null?this.warnings.size():0;
        setUnreadNumber(warnNum);
        adapter.refreshItems(this.warnings);
        setLoadState(loadState);
    }

    public void clearWarnings(){
        if (warnings != null)
            warnings.clear();
        if(adapter != null)
            adapter.notifyDataSetChanged();
        // Puts the footer back to the idle load-more text, if the list is visible.
        setLoadState(0);
        setUnreadNumber(0);
    }

    public void removeWarning(WarningBean warn){
        // Matching uses equals, through contains and remove.
        if (warnings != null && warnings.contains(warn)) {
            warnings.remove(warn);
            if(adapter != null)
                adapter.notifyDataSetChanged();
        }
        int warnNum = warnings != null?warnings.size():0;
        setUnreadNumber(warnNum);
    }

    public void setWarnCallback(WarningCallback callback){
        this.callback = callback;
    }

    private void setLoadState(int loadState){
        // Ignored while the list is hidden, so a result that arrives then leaves the footer as it
        // was; a state other than -1, 0 or 1 changes nothing either.
        if(loadMoreController == null || !isListVisible()) return;
        switch (loadState){
            case -1:
                loadMoreController.setLoadingState(false,getResources().getString(R.string.loadError_again));
                break;
            case 0:
                loadMoreController.setLoadingState(false,getResources().getString(R.string.loadMore));
                break;
            case 1:
                loadMoreController.showEndHint(getResources().getString(R.string.no_more_messages));
                break;
        }
    }

    public String getTitle(){
        return TextUtils.isEmpty(title)?"":title;
    }

    private boolean isListVisible(){
        return swipeListView.getVisibility() == View.VISIBLE;
    }

    public boolean isLastWarning(WarningBean warn) {
        // Returns false when nothing is loaded.
        if(this.warnings == null || this.warnings.isEmpty())
            return false;
        WarningBean lastWarn = warnings.get(warnings.size()-1);
        // Only the time fields are compared, with ==, so any warning with the same time as the
        // last one also counts as last.
        if(lastWarn.time == warn.time)
            return true;
        else return false;
    }


    /**
     * Implemented by the owner to load the page after a given warning, null for the first page,
     * and to delete one warning.
     */
    public static interface WarningCallback{
        void onLoadMore(WarningBean warn);
        void delete(WarningBean warn);
    }
}
