package unnamed;

import android.os.Handler;

import com.melravex.bicycle.entity.person.PersonDetailEntity;
import com.melravex.bicycle.entity.record.FriendRecordEntity;

import org.json.JSONObject;

import java.util.ArrayList;

/**
 * A user's page (by account): the user's data with the first page of their records, their next
 * pages (10 a page), following and unfollowing the user, and praising and commenting on their
 * records. Each request runs on its own thread; its result comes to the handler as a message
 * whose what is the request code and whose arg1 is 0 for success or -1 for a failure (arg2 the
 * record's position where there is one):
 * 100 the page (obj the PersonDetailEntity), 101 the next records, 105 follow, 106 unfollow,
 * 107 the praise taken back, 108 praised, 109 commented. A record's counts follow the results.
 */
public class PersonDataLoader {
    /**
     * The next page's index is the number of records so far divided by this, e.g. 25 records ask
     * for page 2.
     */
    private static final int PAGE_SIZE = 10;
    private static final int DETAIL = 100;
    private static final int MORE = 101;
    private static final int FOLLOW = 105;
    private static final int UNFOLLOW = 106;
    private static final int PRAISE = 108;
    private static final int COMMENT = 109;

    private final Handler handler;
    private final String account;
    private PersonDetailEntity detail;
    private ArrayList<FriendRecordEntity> records;

    public PersonDataLoader(Handler handler, String account) {
        this.handler = handler;
        this.account = account;
    }

    /** The records so far; null when they could not be had. */
    public ArrayList<FriendRecordEntity> getRecords() {
        return records;
    }

    /** A page kept from before (a restored screen), with its first records. */
    public void setPersonDetail(PersonDetailEntity detail) {
        this.detail = detail;
        // A missing record list becomes an empty one, so getRecords() is not null after this and
        // the next page counts from 0.
        this.records = detail.getRecord() != null ? detail.getRecord() : new ArrayList<FriendRecordEntity>();
    }

    /** The page (100), the next records (101), follow (105) or unfollow (106). */
    public void request(final int code) {
        // The account is encoded once, on the caller's thread, before the request starts.
        final String who = ServerReplies.encode(account);
        new Thread(new Runnable() {
            @Override
            public void run() {
                switch (code) {
                    case DETAIL: {
                        final PersonDetailEntity found = ServerReplies.object(
                                ServerReplies.url("/app/social/findPersonDetail/" + who), PersonDetailEntity.class);
                        // setPersonDetail runs only on success, so it is never handed a null page;
                        // it runs before the handler gets message 100.
                        deliver(code, found != null ? 0 : -1, 0, found, new Runnable() {
                            @Override
                            public void run() {
                                setPersonDetail(found);
                            }
                        });
                        break;
                    }
                    case MORE: {
                        // The page index and the records the new page is added to are both taken
                        // from the records as they are when the request starts.
                        final ArrayList<FriendRecordEntity> before = records != null ? records
                                : new ArrayList<FriendRecordEntity>();
                        final ArrayList<FriendRecordEntity> page = ServerReplies.list(ServerReplies.url(
                                "/app/social/findPersonRecords/" + who + "/" + before.size() / PAGE_SIZE + "/" + PAGE_SIZE),
                                FriendRecordEntity.class);
                        // obj stays null; the handler reads the grown list through getRecords().
                        deliver(code, page != null ? 0 : -1, 0, null, new Runnable() {
                            @Override
                            public void run() {
                                // A new list is built and swapped in, rather than adding into the
                                // list the screen may still be showing.
                                ArrayList<FriendRecordEntity> all = new ArrayList<FriendRecordEntity>(before);
                                all.addAll(page);
                                records = all;
                            }
                        });
                        break;
                    }
                    case FOLLOW:
                    case UNFOLLOW: {
                        // Any reply that is not null counts as done; its content is not read.
                        boolean done = ServerReplies.get(ServerReplies.url(
                                (code == FOLLOW ? "/app/social/addFollow/" : "/app/social/cancelFollow/") + who)) != null;
                        deliver(code, done ? 0 : -1, 0, null, null);
                        break;
                    }
                }
            }
        }).start();
    }

    /** Praises the record at the position (108). */
    public void praise(final int position) {
        // The record is looked up on the caller's thread: records must be set and the position in
        // range. The same record object is changed later.
        final FriendRecordEntity record = records.get(position);
        new Thread(new Runnable() {
            @Override
            public void run() {
                boolean done = ServerReplies.get(ServerReplies.url(
                        "/app/social/praiseRecord/" + record.getSjlx() + "/" + record.getId())) != null;
                deliver(PRAISE, done ? 0 : -1, position, null, new Runnable() {
                    @Override
                    public void run() {
                        // On success the record is marked praised (sfdz 1) and its count goes up
                        // by one.
                        record.setSfdz(1);
                        record.setDzgs(record.getDzgs() + 1);
                    }
                });
            }
        }).start();
    }

    /** Takes back the praise of the record at the position (message code). */
    public void cancelPraise(final int position, final int code) {
        final FriendRecordEntity record = records.get(position);
        new Thread(new Runnable() {
            @Override
            public void run() {
                boolean done = ServerReplies.get(ServerReplies.url(
                        "/app/social/cancelPraiseRecord/" + record.getSjlx() + "/" + record.getId())) != null;
                deliver(code, done ? 0 : -1, position, null, new Runnable() {
                    @Override
                    public void run() {
                        record.setSfdz(0);
                        // The count never goes below 0, e.g. a count of 0 stays 0.
                        record.setDzgs(Math.max(0, record.getDzgs() - 1));
                    }
                });
            }
        }).start();
    }

    /** Comments on the record at the position (109). */
    public void comment(final int position, String text) {
        final FriendRecordEntity record = records.get(position);
        final String json;
        try {
            // The body is built here, as {"content": text}; the checked JSONException is rethrown
            // unchecked.
            json = new JSONObject().put("content", text).toString();
        } catch (org.json.JSONException e) {
            throw new IllegalStateException(e);
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                boolean done = ServerReplies.post(ServerReplies.url(
                        "/app/social/commentRecord/" + record.getSjlx() + "/" + record.getId()), json) != null;
                deliver(COMMENT, done ? 0 : -1, position, null, new Runnable() {
                    @Override
                    public void run() {
                        // On success only, the record's comment count goes up by one.
                        record.setPlgs(record.getPlgs() + 1);
                    }
                });
            }
        }).start();
    }

    /** On the handler's thread: applies a success's change, then tells the handler. */
    private void deliver(final int code, final int result, final int arg2, final Object obj, final Runnable onSuccess) {
        // Results move to the handler's thread. The change runs before the message, so the handler
        // already sees the new data. A failure leaves the data as it was.
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (result == 0 && onSuccess != null) {
                    onSuccess.run();
                }
                handler.obtainMessage(code, result, arg2, obj).sendToTarget();
            }
        });
    }
}
