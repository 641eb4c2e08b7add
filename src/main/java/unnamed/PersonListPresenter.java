/*
 * Loads people lists from the server on new threads and hands each result to the handler's thread.
 * There it replaces the kept list and is sent as a message. One persons list and one page counter
 * serve search, recommendations, follows, fans and bike friends; applicants have their own list
 * and are paged by the caller's index. Every request notes the generation when it starts. Its
 * reply is dropped on the handler's thread if stop has raised the generation since, so after a
 * stop neither the lists nor the messages change.
 */
package unnamed;

import android.os.Handler;

import com.melravex.bicycle.entity.person.ApplyPersonEntity;
import com.melravex.bicycle.entity.person.PersonEntity;
import com.melravex.bicycle.util.AppConstants;

import java.util.ArrayList;

/**
 * The people lists of the older screens (search and recommendations, follows, fans, bike friends,
 * an activity's applicants) and following or unfollowing someone in them. Each request runs on
 * its own thread; its result comes to the handler as a message whose what is the request code:
 * 100 search, 101 follow, 102 unfollow, 103 recommendations, 104 applicants, 105 bike friends,
 * 106 follows, 107 fans. arg1 is 0 for success (for the paged lists: a page with people), 1 for a
 * paged list with nobody, -1 for a failure; for the paged lists arg2 is -1 when there is no
 * further page, else 0. The lists grow page by page, kept here.
 */
public class PersonListPresenter {
    /**
     * This is the page size sent in every paged URL. A page with fewer items than this marks the
     * end of the list (arg2 -1).
     */
    private static final int PAGE_SIZE = 20;
    private static final int FOLLOW = 101;
    private static final int UNFOLLOW = 102;
    /** gz, the follow state of a person: 0 not followed, 2 followed by the user. */
    private static final int NOT_FOLLOWED = 0;
    private static final int FOLLOWED = 2;

    private final Handler handler;
    private final int activityId;
    private ArrayList<PersonEntity> persons;
    private ArrayList<ApplyPersonEntity> applicants;
    /**
     * This is the next page index for loadPage. It starts at 0, grows by one after each page read
     * successfully, is never set back, and is shared by the follows, fans and bike-friends lists.
     */
    private int page;
    /** Replies of requests started before the last stop are dropped. */
    private volatile int generation;

    public PersonListPresenter(Handler handler) {
        // -1 is the activityId here; only the applicants URL uses it.
        this(handler, -1);
    }

    /** The applicants of the activity activityId. */
    public PersonListPresenter(Handler handler, int activityId) {
        this.handler = handler;
        this.activityId = activityId;
    }

    public ArrayList<PersonEntity> getPersons() {
        return persons;
    }

    public ArrayList<PersonEntity> getFriendList() {
        return persons;
    }

    /** Users matching the text (code 100); getPersons() is null after a failure. */
    public void search(final int code, String text) {
        final String url = AppConstants.SERVER_URL + "/app/social/searchUsers/" + ServerReplies.encode(text) + ".do";
        final int startedIn = generation;
        run(new Runnable() {
            @Override
            public void run() {
                ArrayList<PersonEntity> found = ServerReplies.list(url, PersonEntity.class);
                // A failed search delivers null with arg1 -1, and that null replaces persons. A
                // successful one replaces persons with the results and sends arg1 0, even when the
                // results are empty.
                deliver(startedIn, code, found, found == null ? -1 : 0, 0, null);
            }
        });
    }

    /** Users recommended in the city, as message 103; getPersons() is null after a failure. */
    public void loadByCity(String city) {
        final String url = AppConstants.SERVER_URL + "/app/social/findRecommendUsers/" + ServerReplies.encode(city) + ".do";
        final int startedIn = generation;
        run(new Runnable() {
            @Override
            public void run() {
                ArrayList<PersonEntity> found = ServerReplies.list(url, PersonEntity.class);
                deliver(startedIn, 103, found, found == null ? -1 : 0, 0, null);
            }
        });
    }

    /** The next page of the follows (106) or fans (107). */
    public void request(int code) {
        // Any code other than 106 loads fans; for example, 107 asks for .../findFans/<page>/20.do.
        loadPage(code, code == 106 ? "/app/social/findAttentions/" : "/app/social/findFans/");
    }

    /** The next page of the bike friends (code 105). */
    public void loadList(int code) {
        loadPage(code, "/app/social/findBikeFriends/");
    }

    private void loadPage(final int code, String path) {
        // The page index is read when the request is made; for example, page 2 gives path +
        // "2/20.do".
        final String url = AppConstants.SERVER_URL + path + page + "/" + PAGE_SIZE + ".do";
        final int startedIn = generation;
        run(new Runnable() {
            @Override
            public void run() {
                ArrayList<PersonEntity> pageItems = ServerReplies.list(url, PersonEntity.class);
                if (pageItems == null) {
                    // On failure the current list is delivered again, unchanged, with arg1 -1.
                    // page is not advanced, so the same page is asked for next time.
                    deliver(startedIn, code, persons, -1, 0, null);
                    return;
                }
                // A new list is built from the kept people plus the page, so the list the screen
                // holds is not changed here; deliver swaps the new one in.
                ArrayList<PersonEntity> all = new ArrayList<PersonEntity>();
                if (persons != null) {
                    all.addAll(persons);
                }
                all.addAll(pageItems);
                page++;
                // For example, 35 kept plus a page of 13 gives 48 people, arg1 0 and arg2 -1 (13 <
                // 20). An empty combined list gives arg1 1.
                deliver(startedIn, code, all, all.isEmpty() ? 1 : 0, pageItems.size() < PAGE_SIZE ? -1 : 0, null);
            }
        });
    }

    /** A page (from 0) of the activity's applicants (code 104); the message's obj is the list. */
    public void requestPage(final int code, final int pageIndex) {
        final String url = AppConstants.SERVER_URL + "/app/activity/findApplicants/" + activityId + "/" + pageIndex
                + "/" + PAGE_SIZE + ".do";
        final int startedIn = generation;
        run(new Runnable() {
            @Override
            public void run() {
                ArrayList<ApplyPersonEntity> pageItems = ServerReplies.list(url, ApplyPersonEntity.class);
                if (pageItems == null) {
                    deliverApplicants(startedIn, code, null, 0);
                    return;
                }
                ArrayList<ApplyPersonEntity> all = new ArrayList<ApplyPersonEntity>();
                // Page 0 starts the list over and drops any kept or cached applicants. Later pages
                // append to what is kept; for example, 20 kept plus 7 read gives 27 with arg2 -1.
                if (pageIndex > 0 && applicants != null) {
                    all.addAll(applicants);
                }
                all.addAll(pageItems);
                deliverApplicants(startedIn, code, all, pageItems.size() < PAGE_SIZE ? -1 : 0);
            }
        });
    }

    /** Applicants kept from before (a restored screen), so the next page adds to them. */
    public void setCachedList(ArrayList<ApplyPersonEntity> list) {
        applicants = list;
    }

    /** Follows (101) or unfollows (102) the person at the position; their gz follows the result. */
    public void requestFollow(final int code, int position) {
        // persons must hold this position, because the lookup happens on the calling thread before
        // any request. The same person object is then updated by the result.
        final PersonEntity person = persons.get(position);
        // The older lists know a person by account, not by the user id the current version's
        // addAttention/cancelAttention take.
        final String url = AppConstants.SERVER_URL + (code == UNFOLLOW ? "/app/social/cancelFollow/"
                : "/app/social/addFollow/") + ServerReplies.encode(person.getZh()) + ".do";
        final int startedIn = generation;
        run(new Runnable() {
            @Override
            public void run() {
                // Any reply counts as done; only a null from ServerReplies.get is a failure.
                final boolean done = ServerReplies.get(url) != null;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (startedIn != generation) {
                            return;
                        }
                        if (done) {
                            // gz changes only on success and only if no stop came since the
                            // request started. A failure sends arg1 -1 and leaves gz as it was.
                            person.setGz(code == FOLLOW ? FOLLOWED : NOT_FOLLOWED);
                        }
                        handler.obtainMessage(code, done ? 0 : -1, 0).sendToTarget();
                    }
                });
            }
        });
    }

    public void operate(int code, int position) {
        requestFollow(code, position);
    }

    public void changeFollow(int code, int position) {
        requestFollow(code, position);
    }

    /** Drops the replies of the requests under way. */
    public void stop() {
        // Requests already running still finish; only their delivery is skipped.
        generation++;
    }

    public void stopRequest() {
        stop();
    }

    public void cancel() {
        stop();
    }

    /** stop, and lets go of the lists. */
    public void release() {
        // The lists are cleared after the generation is raised, so no reply still under way can
        // put them back.
        stop();
        persons = null;
        applicants = null;
    }

    public void destroy() {
        release();
    }

    // ---- requests ----

    private void run(Runnable request) {
        // Each call starts its own thread. Requests may finish in any order, and the list
        // delivered last is the one kept.
        new Thread(request).start();
    }

    /** Hands the new list over on the handler's thread, unless stop came since the request started. */
    private void deliver(final int startedIn, final int code, final ArrayList<PersonEntity> list, final int arg1,
            final int arg2, final Object obj) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (startedIn != generation) {
                    return;
                }
                // The list replaces persons whole on the handler's thread before the message is
                // sent, so the receiver calling getPersons() sees the new list.
                persons = list;
                handler.obtainMessage(code, arg1, arg2, obj).sendToTarget();
            }
        });
    }

    /** As deliver, for the applicants; a null list is a failure and keeps the list. */
    private void deliverApplicants(final int startedIn, final int code, final ArrayList<ApplyPersonEntity> list,
            final int arg2) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (startedIn != generation) {
                    return;
                }
                if (list == null) {
                    // A failure keeps the applicants and sends them as obj with arg1 -1, so the
                    // screen can go on showing them.
                    handler.obtainMessage(code, -1, 0, applicants).sendToTarget();
                    return;
                }
                applicants = list;
                handler.obtainMessage(code, list.isEmpty() ? 1 : 0, arg2, list).sendToTarget();
            }
        });
    }
}
