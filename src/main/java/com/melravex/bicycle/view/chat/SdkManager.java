package com.melravex.bicycle.view.chat;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.util.Log;
import android.widget.Toast;

import com.hyphenate.EMCallBack;
import com.hyphenate.EMMessageListener;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMCmdMessageBody;
import com.hyphenate.chat.EMConversation;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.chat.EMOptions;
import com.hyphenate.chatuidemo.receiver.CallReceiver;
import com.hyphenate.easeui.EaseUI;
import com.hyphenate.easeui.domain.EaseUser;
import com.hyphenate.easeui.model.EaseNotifier;
import com.hyphenate.easeui.utils.EaseCommonUtils;
import com.hyphenate.util.EMLog;
import com.melravex.bicycle.MainActivity;
import com.melravex.bicycle.R;
import com.melravex.bicycle.entity.event.CommunityEvent;
import com.melravex.bicycle.util.LogUtil;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Process-wide chat SDK state: init, notification text, the message listener, the logged-in user
 * id, listener lists and sync flags.
 */
public class SdkManager {

    protected static final String TAG = "DemoHelper";
    /**
     * 环信UI的 manager
     */
    private EaseUI easeUI;
    /**
     * 全局Context
     * */
    private Context appContext;

    /**
     * 单例
     * */
    private static SdkManager instance;

    /**
     * 消息监听器
     */
    protected EMMessageListener messageListener = null;
    /**
     * 未读消息计数
     */
    private int unreadMessageCount;
    /**
     * 当前登录用户的id
     * */
    private String currentUsername;
    /**
     * 联系人缓存数据
     * */
    private Map<String, EaseUser> contactCache;
    /**
     * 状态监听器
     * */
    private List<StateListener> stateListeners = new ArrayList<>();
    private List<StateListener> contactListeners = new ArrayList<>();
    private List<StateListener> groupListeners = new ArrayList<>();
    /**
     * 通话广播接收器
     * */
    private CallReceiver callReceiver;


    /**
     * 联系人同步完成
     * */
    private boolean contactsSynced = false;
    /**
     * 同步中
     * */
    private boolean syncInProgress = false;

    /**
     * 通知设置
     * */
    public boolean notifyEnabled = true;
    public boolean vibrateEnabled;
    public boolean soundEnabled;
    private SdkManager(){
    }

    /**
     * Synchronized so concurrent first calls cannot create two instances.
     */
    public synchronized static SdkManager getInstance(){
        if(instance == null){
            instance = new SdkManager();
        }
        return instance;
    }
    /**
     * 初始化聊天SDK
     *
     * @param context
     */
    public void init2(Context context){
        // appContext, easeUI and the notifier are set only when EaseUI.init returns true. Most
        // methods below depend on them.
        EMOptions options = buildOptions();
        if(EaseUI.getInstance().init(context, options)){
            appContext = context;
            EMClient.getInstance().setDebugMode(LogUtil.enabled);
            easeUI = EaseUI.getInstance();
            initNotifier();
        }
        // Runs on every init2 call, whatever the init result.
        registerCallReceiver();
    }

    /**
     * 设置SDK的初始化配置
     *
     * @return 配置参数
     */
    private EMOptions buildOptions() {

        Log.d(TAG, "init HuanXin Options");
        // 获取到EMChatOptions对象
        EMOptions options = new EMOptions();
        // 添加好友时需要验证
        options.setAcceptInvitationAlways(false);
        // 需要消息已读确认
        options.setRequireAck(true);
        // 不需要消息送达确认
        options.setRequireDeliveryAck(false);
        return options;
    }



    /**
     * 初始化通知
     */
    protected void initNotifier() {
        easeUI.getNotifier().setNotificationInfoProvider(new EaseNotifier.EaseNotificationInfoProvider() {

            @Override
            public String getTitle(EMMessage message) {
                //修改标题,这里使用默认
                return null;
            }

            @Override
            public int getSmallIcon(EMMessage message) {
                //设置小图标，这里为默认
                return 0;
            }

            @Override
            public String getDisplayedText(EMMessage message) {
                // 设置状态栏的消息提示，可以根据message的类型做相应提示
                String ticker = EaseCommonUtils.getMessageDigest(message, appContext);
                if(message.getType() == EMMessage.Type.TXT){
                    // Any 2–3 character bracketed text becomes "[表情]", e.g. "hi [ok]" -> "hi
                    // [表情]". Longer bracketed text is kept.
                    ticker = ticker.replaceAll("\\[.{2,3}\\]", "[表情]");
                }
                return message.getFrom() + ": " + ticker;
            }

            @Override
            public String getLatestText(EMMessage message, int fromUsersNum, int messageNum) {
                return null;
            }

            @Override
            public Intent getLaunchIntent(EMMessage message) {
                // 设置点击通知栏跳转事件
                Intent intent = new Intent(appContext, MainActivity.class);
                // chatType extra: 1 = single chat, keyed by sender id. 2 = group chat and 3 = any
                // other chat type, both keyed by getTo().
                EMMessage.ChatType chatType = message.getChatType();
                if (chatType == EMMessage.ChatType.Chat) { // 单聊信息
                    intent.putExtra("userId", message.getFrom());
                    intent.putExtra("chatType",1);
                } else { // 群聊信息
                    // message.getTo()为群聊id
                    intent.putExtra("userId", message.getTo());
                    if(chatType == EMMessage.ChatType.GroupChat){
                        intent.putExtra("chatType",2);
                    }else{
                        intent.putExtra("chatType",3);
                    }
                }
                return intent;
            }
        });
    }


    /**
     * 获取当前未读消息数
     * @return
     */
    public int getUnreadCount() throws Exception {
        // Sums unread counts over all conversations and caches the total. setUnreadMessageCount
        // can overwrite it until the next call.
        Map<String, EMConversation> conversations = EMClient.getInstance().chatManager().getAllConversations();
        int count = 0;
        for (EMConversation conversation : conversations.values()) {
            count += conversation.getUnreadMsgCount();
        }
        unreadMessageCount = count;
        return unreadMessageCount;
    }

    /**
     * 通过外部设置未读消息数
     */
    public void setUnreadMessageCount(int unreadMessageCount) {
        this.unreadMessageCount = unreadMessageCount;
    }

    /**
     * 增加消息监听，复写了EaseUI的消息监听器
     */
    public void registerMessageListener() {
        // Each call builds and adds a new listener, and the field keeps only the latest one.
        messageListener = new EMMessageListener() {
            private BroadcastReceiver broadCastReceiver = null;

            @Override
            public void onMessageReceived(List<EMMessage> messages) {
                for (EMMessage message : messages) {
                    EMLog.d(TAG, "onMessageReceived id : " + message.getMsgId());

                    // Notifies and bumps the community badge only when EaseUI tracks no foreground
                    // activity (see registerActivity). One event is posted per message.
                    if (!easeUI.hasForegroundActivies()) {

                        //收到消息且不存在前台界面，则发出通知
                        getNotifier().notify(message);

                        //消息发送到社区页面,在社区列表红点加1
                        EventBus.getDefault().post(new CommunityEvent(1));
                    }
                }
            }

            @Override
            public void onCmdMessageReceived(List<EMMessage> messages) {
                // Each command message is shown as a toast through a local broadcast whose text is
                // the resource string followed by the action.
                for (EMMessage message : messages) {
                    EMLog.d(TAG, "收到透传消息");
                    //获取消息body
                    EMCmdMessageBody cmdMsgBody = (EMCmdMessageBody) message.getBody();
                    final String action = cmdMsgBody.action();//获取自定义action

                    EMLog.d(TAG, String.format("透传消息：action:%s,message:%s", action, message.toString()));
                    final String st = appContext.getString(R.string.receive_the_passthrough);
                    IntentFilter filter = new IntentFilter("hyphenate.demo.cmd.toast");
                    // The receiver is created and registered once per listener instance, on the
                    // first command message.
                    if(broadCastReceiver == null){
                        broadCastReceiver = new BroadcastReceiver() {
                            @Override
                            public void onReceive(Context context, Intent intent) {
                                Toast.makeText(appContext, intent.getStringExtra("cmd_value"), Toast.LENGTH_SHORT).show();
                            }
                        };
                        appContext.registerReceiver(broadCastReceiver, filter);
                    }
                    Intent broadcastIntent = new Intent("hyphenate.demo.cmd.toast");
                    broadcastIntent.putExtra("cmd_value", st + action);
                    appContext.sendBroadcast(broadcastIntent, null);
                }
            }

            @Override
            public void onMessageRead(List<EMMessage> messages) {
            }

            @Override
            public void onMessageDelivered(List<EMMessage> message) {
            }

            @Override
            public void onMessageRecalled(List<EMMessage> messages) {
            }

            @Override
            public void onMessageChanged(EMMessage message, Object change) {

            }
        };

        EMClient.getInstance().chatManager().addMessageListener(messageListener);
    }


    /**
     * 判断SDK中是否已经存在已登录过的账户
     *
     * @return true/false
     */
    public boolean isLoggedInBefore2(){
        return EMClient.getInstance().isLoggedInBefore();
    }


    /**
     * 退出登录
     *
     * @param unbindDeviceToken 退出环信账号时是否需要解除推送的deviceToken
     * @param callback              退出成功/失败的回调
     */
    public void logout4(boolean unbindDeviceToken, final EMCallBack callback){
        // Runs before the SDK logout call.
        onLogoutCleanup();

        EMClient.getInstance().logout(unbindDeviceToken, new EMCallBack() {

            @Override
            public void onSuccess() {
                // Local state is reset on both success and error, so the sync flags and contact
                // cache are cleared even when logout fails.
                resetState();
                if(callback != null){
                    callback.onSuccess();
                }
            }

            @Override
            public void onProgress(int progress, String status) {
                if(callback != null){
                    callback.onProgress(progress, status);
                }
            }

            @Override
            public void onError(int code, String error) {
                resetState();
                if(callback != null){
                    callback.onError(code, error);
                }
            }
        });
    }

    public EaseNotifier getNotifier() {
        return easeUI.getNotifier();
    }

    /**
     * 缓存联系人列表数据
     * @param contactList
     */
    public void setContactCache(Map<String, EaseUser> contactList){
        // null clears the current map in place. Any other map is stored as given, so the caller's
        // later changes show in the cache.
        if(contactList == null){
            if(contactCache != null){
                contactCache.clear();
            }
            return;
        }
        contactCache = contactList;
    }
    /**
     * 设置当前用户的环信id
     * @param username
     */
    public void setCurrentUsername(String username){
        this.currentUsername = username;
        // Kept in memory and also persisted, so getCurrentUsername survives a restart.
        this.saveCurrentUsername(username);
    }

    public String getCurrentUsername(){
        // Lazily loaded from preferences. Stays null if no username was ever saved.
        if(currentUsername == null){
            currentUsername = this.loadCurrentUsername();
        }
        return currentUsername;
    }
    /**
     * 将当前用户的环信ID保存在sp文件中
     * @param username
     */
    private void saveCurrentUsername(String username){
        SharedPreferences preferences = appContext.getSharedPreferences("saveInfo",Context.MODE_PRIVATE);
        SharedPreferences.Editor spEditor = preferences.edit();
        spEditor.putString("SHARED_KEY_CURRENTUSER_USERNAME",username);
        // commit writes synchronously on the calling thread.
        spEditor.commit();
    }

    /**
     * 读取sp里的当前用户的环信id
     * @return
     */
    private String loadCurrentUsername(){
        SharedPreferences preferences = appContext.getSharedPreferences("saveInfo",Context.MODE_PRIVATE);
        return preferences.getString("SHARED_KEY_CURRENTUSER_USERNAME",null);
    }
    /**
     * 添加环信登陆状态监听
     * @param listener
     */
    public void addStateListener(StateListener listener){
        if(listener == null){
            return;
        }
        // null and duplicate listeners are ignored. The contact and group lists below follow the
        // same rule.
        if(!stateListeners.contains(listener)){
            stateListeners.add(listener);
        }
    }

    /**
     * 移除状态监听
     * @param listener
     */
    public void removeStateListener(StateListener listener){
        if(listener == null){
            return;
        }
        if(stateListeners.contains(listener)){
            stateListeners.remove(listener);
        }
    }

    public void addContactListener(StateListener listener){
        if(listener == null){
            return;
        }
        if(!contactListeners.contains(listener)){
            contactListeners.add(listener);
        }
    }

    public void removeContactListener(StateListener listener){
        if(listener == null){
            return;
        }
        if(contactListeners.contains(listener)){
            contactListeners.remove(listener);
        }
    }

    public void addGroupListener(StateListener listener){
        if(listener == null){
            return;
        }
        if(!groupListeners.contains(listener)){
            groupListeners.add(listener);
        }
    }

    public void removeGroupListener(StateListener listener){
        if(listener == null){
            return;
        }
        if(groupListeners.contains(listener)){
            groupListeners.remove(listener);
        }
    }


    /**
     * 监听登录状态
     */
    public interface StateListener {
        void onStateChanged(boolean isSyncing);
    }


    /**
     * 通知状态改变
     * @param isSyncing
     */
    public void notifyStateListeners(boolean isSyncing){
        // Listeners are called on the caller's thread in registration order. Adding or removing a
        // listener from inside a callback breaks the iteration.
        for(StateListener l:stateListeners){
            l.onStateChanged(isSyncing);
        }
    }

    /**
     * 通知联系人同步状态改变
     * @param isSyncing
     */
    public void notifyContactListeners(boolean isSyncing){
        for(StateListener l:contactListeners){
            l.onStateChanged(isSyncing);
        }
    }

    /**
     * 通知群组同步状态改变
     * @param isSyncing
     */
    public void notifyGroupListeners(boolean isSyncing){
        for(StateListener l:groupListeners){
            l.onStateChanged(isSyncing);
        }
    }


    /**
     * 是否已经同步过联系人
     */
    public boolean isContactsSynced(){
        return contactsSynced;
    }

    /**
     * 标志开始同步
     */
    synchronized public void beginSync(){
        // A repeat call while a sync is in progress does nothing.
        if(syncInProgress){
            return;
        }
        syncInProgress = true;
    }

    /**
     * 重置同步状态并清空联系人缓存
     */
    synchronized void resetState(){
        // Synchronized with beginSync, so a reset cannot interleave with setting the flag.
        contactsSynced = false;
        syncInProgress = false;
        // The cast selects the Map overload. null clears the existing cache.
        setContactCache((Map<String, EaseUser>) null);
    }

    /**
     * 退出登录前的清理
     * */
    void onLogoutCleanup(){}

    /**
     * 注册activity
     * @param activity
     */
    public void registerActivity(Activity activity){
        // Activities pushed here are what hasForegroundActivies checks in the message listener.
        easeUI.pushActivity(activity);
    }

    /**
     * 反注册activity
     * @param activity
     */
    public void unregisterActivity(Activity activity){
        easeUI.popActivity(activity);
    }

    /**
     * 通话广播接收器注册
     */
    protected void registerCallReceiver() {
        // The incoming-call action comes from the SDK's call manager. The receiver object is
        // reused, but it is registered again on each call.
        IntentFilter callFilter = new IntentFilter(EMClient.getInstance().callManager().getIncomingCallBroadcastAction());
        if(callReceiver == null){
            callReceiver = new CallReceiver();
        }

        //注册通话广播接收者
        appContext.registerReceiver(callReceiver, callFilter);
    }
}
