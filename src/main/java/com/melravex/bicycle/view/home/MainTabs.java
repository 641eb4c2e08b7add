package com.melravex.bicycle.view.home;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.hd.hdframe.base.BaseFragment;
import com.hd.hdframe.model.TaskEntity;
import com.hd.hdframe.model.TaskHandler;
import com.hd.hdframe.util.HttpUtil;
import com.melravex.bicycle.R;
import com.melravex.bicycle.entity.community.UnreadMessageBean;
import com.melravex.bicycle.entity.event.CommunityEvent;
import com.melravex.bicycle.util.AppConstants;
import com.melravex.bicycle.util.CrashReporter;
import com.melravex.bicycle.view.community3.CommunityDataParserImpl;
import com.melravex.bicycle.view.community3.CommunityFragment;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;
import de.greenrobot.event.ThreadMode;

/**
 * 底部tab：首页、社区、发现、我的四个常驻页面之间的切换栏，以及社区、我的两个未读提示。
 * Each page that shows the bar creates one with its own tab index; the bar itself
 * (layout a2_main_tabs) is part of the page's layout. A page without the bar (the map screens)
 * gets only the message events, which then have no prompt to show.
 */
public class MainTabs {

    /** The kept-alive tab pages in tab order, see MainActivity.initFragments. */
    private static final String[] TAB_PAGES = {HomeFragment.class.getName(), CommunityFragment.class.getName(),
            FindFragment.class.getName(), MineFragment.class.getName()};
    private static final int[] TAB_IDS = {R.id.tv_main_tab_home, R.id.tv_main_tab_community,
            R.id.tv_main_tab_find, R.id.tv_main_tab_mine};
    /** Prompt slots of BaseFragment.setPromptVisible. */
    private static final int PROMPT_MY_CENTER = 1, PROMPT_COMMUNITY = 2;
    private static final String ACTION_NEW_MSG = "com.bicycle.action_new_msg_all";
    private static final String ACTION_ALL_READ = "com.bicycle.action_all_msg_been_read";

    private final BaseFragment page;
    private final int index;
    private final Context context;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private BroadcastReceiver messageReceiver;

    public MainTabs(BaseFragment page, int index) {
        this.page = page;
        this.index = index;
        this.context = page.getActivity();
        bindTabs();
        registerEvents();
    }

    // The tab of this page is shown selected; the others switch to their page
    private void bindTabs() {
        View root = page.getView();
        if (root == null) {
            return;
        }
        for (int i = 0; i < TAB_IDS.length; i++) {
            View tab = root.findViewById(TAB_IDS[i]);
            if (tab == null) {
                continue;
            }
            tab.setSelected(i == index);
            final int target = i;
            tab.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    switchTab(target);
                }
            });
        }
    }

    private void switchTab(int target) {
        if (target == index) {
            return;
        }
        // The current page is only hidden, so every tab page stays alive on the stack.
        page.navigateTo(TAB_PAGES[target], null, true, 0, 0);
    }

    private void registerEvents() {
        EventBus.getDefault().register(this);
        messageReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // The message centre's total: all read clears both prompts.
                boolean unread = ACTION_NEW_MSG.equals(intent.getAction());
                showPrompt(PROMPT_MY_CENTER, unread);
                if (!unread) {
                    showPrompt(PROMPT_COMMUNITY, false);
                }
            }
        };
        IntentFilter filter = new IntentFilter();
        filter.addAction(ACTION_NEW_MSG);
        filter.addAction(ACTION_ALL_READ);
        context.registerReceiver(messageReceiver, filter);
    }

    /**
     * 查询未读消息数并显示提示：社区 for unread social and chat messages, 我的 for any unread
     * message of the message centre. CommunityDataParserImpl keeps the counts and announces them.
     */
    public void refreshMessageCount() {
        final String url = AppConstants.SERVER_URL + "/app/social/queryMessageCount.do";
        page.sendTask(new TaskEntity(page.getFragmentTag(), "tabsMessageCount", new TaskHandler() {
            @Override
            public void handleTask(TaskEntity task) {
                try {
                    final UnreadMessageBean counts = new CommunityDataParserImpl().parse(HttpUtil.get(new TaskEntity(url)));
                    if (counts == null) {
                        return;
                    }
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            showPrompt(PROMPT_COMMUNITY, counts.socialMsg + counts.chatMsg > 0);
                            showPrompt(PROMPT_MY_CENTER, counts.isUnread());
                        }
                    });
                } catch (Exception e) {
                    CrashReporter.reportException(e);
                }
            }
        }));
    }

    /** 推送与聊天消息：1 聊天，4 评论/回复/赞 go to 社区; 2 报警/服务消息 to 我的. */
    @Subscribe(threadMode = ThreadMode.MainThread)
    public void onCommunityEvent(CommunityEvent event) {
        if (event.action == 1 || event.action == 4) {
            showPrompt(PROMPT_COMMUNITY, true);
        } else if (event.action == 2) {
            showPrompt(PROMPT_MY_CENTER, true);
        }
    }

    private void showPrompt(int slot, boolean visible) {
        if (page.getView() != null) {
            page.setPromptVisible(slot, visible);
        }
    }

    /** 注销事件 */
    public void unregisterEvents() {
        EventBus.getDefault().unregister(this);
        if (messageReceiver != null) {
            try {
                context.unregisterReceiver(messageReceiver);
            } catch (Exception e) {
                CrashReporter.reportException(e);
            }
            messageReceiver = null;
        }
    }
}
