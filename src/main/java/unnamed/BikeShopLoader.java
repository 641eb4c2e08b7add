/*
 * Loads bike shops from the server on throwaway threads and hands each result to the handler on
 * the handler's thread. The shared list shops is replaced only inside deliver, and page is
 * advanced only in a Runnable posted to the handler, both on that thread. A generation number is
 * taken when each request starts. stop, refresh, cancel and destroy raise it, so every reply still
 * on its way drops itself. Requests for more shops send the whole list, old shops first, not just
 * the new page.
 */
package unnamed;

import android.os.Handler;

import com.melravex.bicycle.entity.bikeShop.AroundBikeShopEntity;
import com.melravex.bicycle.util.AppConstants;

import java.util.ArrayList;

/**
 * The bike shop lists of the older screens: the shops around a point (nearest first, page by
 * page), and the user's own shops page by page (and deleting one of them). Each request runs on its own thread; its result comes
 * to the handler as a message whose what is the request code (101 shops around, 102 own shops,
 * 103 delete) and whose arg1 is 0 for success, 1 for no (more) shops, -1 for a failure. For a
 * delete, arg2 is the position of the shop in the list.
 */
public class BikeShopLoader {
    /**
     * The number of shops per page; page indexes come from the list size divided by this.
     */
    private static final int PAGE_SIZE = 10;
    private static final int AROUND = 101;
    private static final int MINE = 102;
    private static final int DELETE = 103;

    private final Handler handler;
    private ArrayList<AroundBikeShopEntity> shops;
    /**
     * The next page of the user's own shops, counted from 0. refresh resets it and setBikeShops
     * derives it from a restored list.
     */
    private int page;
    /** Replies of requests started before the last stop are dropped. */
    private volatile int generation;

    public BikeShopLoader(Handler handler) {
        this.handler = handler;
    }

    /** The shops nearest to the point, as message 101. */
    public void requestShops(double longitude, double latitude) {
        // Always asks for page 0. Latitude comes before longitude in the path: latitude 31.2 and
        // longitude 121.5 give /queryAroundStores/31.2/121.5/0/10.do.
        final String url = AppConstants.SERVER_URL + "/app/store/queryAroundStores/" + latitude + "/" + longitude
                + "/0/" + PAGE_SIZE + ".do";
        // Taken now, so a stop that happens before the reply arrives makes deliver drop it.
        final int startedIn = generation;
        new Thread(new Runnable() {
            @Override
            public void run() {
                ArrayList<AroundBikeShopEntity> found = ServerReplies.list(url, AroundBikeShopEntity.class);
                // null is sent as a failure (-1), an empty list as no shops (1), and anything else
                // as success (0).
                deliver(startedIn, AROUND, found, found == null ? -1 : found.isEmpty() ? 1 : 0, 0);
            }
        }).start();
    }

    /** The next page of the shops nearest to the point, added to those loaded, as message 101. */
    public void requestMoreShops(double longitude, double latitude) {
        // With 25 shops loaded this asks for page 2. A size that is not a multiple of 10 asks
        // again for the page the list ends in.
        final int pageIndex = shops == null ? 0 : shops.size() / PAGE_SIZE;
        final String url = AppConstants.SERVER_URL + "/app/store/queryAroundStores/" + latitude + "/" + longitude
                + "/" + pageIndex + "/" + PAGE_SIZE + ".do";
        final int startedIn = generation;
        new Thread(new Runnable() {
            @Override
            public void run() {
                ArrayList<AroundBikeShopEntity> pageItems = ServerReplies.list(url, AroundBikeShopEntity.class);
                ArrayList<AroundBikeShopEntity> all = new ArrayList<AroundBikeShopEntity>();
                // The reply carries the whole list, old shops first, so deliver can replace shops
                // with it.
                if (shops != null) {
                    all.addAll(shops);
                }
                if (pageItems != null) {
                    all.addAll(pageItems);
                }
                // On failure the old shops are still delivered, with -1, so the list shown keeps
                // them.
                deliver(startedIn, AROUND, all, pageItems == null ? -1 : pageItems.isEmpty() ? 1 : 0, 0);
            }
        }).start();
    }

    public ArrayList<AroundBikeShopEntity> getData() {
        return shops;
    }

    public ArrayList<AroundBikeShopEntity> getBikeShops() {
        return shops;
    }

    /** Shops kept from before (a restored screen); the next page adds to them. */
    public void setBikeShops(ArrayList<AroundBikeShopEntity> shops) {
        this.shops = shops;
        // shops must not be null. For example, 30 kept shops set page to 3, the fourth page, for
        // the next startTask.
        page = shops.size() / PAGE_SIZE;
    }

    /** The next page of the user's own shops (code 102). */
    public void startTask(final int code) {
        // The url uses page as it stands when the call is made.
        final String url = AppConstants.SERVER_URL + "/app/store/queryMyStores/" + page + "/" + PAGE_SIZE + ".do";
        final int startedIn = generation;
        new Thread(new Runnable() {
            @Override
            public void run() {
                ArrayList<AroundBikeShopEntity> pageItems = ServerReplies.list(url, AroundBikeShopEntity.class);
                // On failure or when there are no more shops, the list held so far is delivered
                // unchanged, with -1 or 1.
                if (pageItems == null || pageItems.isEmpty()) {
                    deliver(startedIn, code, shops, pageItems == null ? -1 : 1, 0);
                    return;
                }
                ArrayList<AroundBikeShopEntity> all = new ArrayList<AroundBikeShopEntity>();
                if (shops != null) {
                    all.addAll(shops);
                }
                all.addAll(pageItems);
                // page is advanced on the handler's thread, and only if no stop came in between.
                // This Runnable is posted before the delivery. Two startTask calls made before a
                // reply arrives therefore ask for the same page.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (startedIn == generation) {
                            page++;
                        }
                    }
                });
                deliver(startedIn, code, all, 0, 0);
            }
        }).start();
    }

    /** Loads the user's own shops again from the first page. */
    public void refresh() {
        // stop runs first, so replies to older requests cannot overwrite the fresh list.
        stop();
        shops = null;
        page = 0;
        startTask(MINE);
    }

    /** Deletes the user's shop at the position (code 103); on success it leaves the list. */
    public void delete(final int position) {
        // Requires shops to be loaded and position to be in range. The shop is taken now, on the
        // calling thread.
        final ArrayList<AroundBikeShopEntity> current = shops;
        final AroundBikeShopEntity shop = current.get(position);
        final String url = AppConstants.SERVER_URL + "/app/store/delete/" + shop.getId() + ".do";
        final int startedIn = generation;
        new Thread(new Runnable() {
            @Override
            public void run() {
                boolean done = ServerReplies.get(url) != null;
                // This is a copy, so the list held stays unchanged until deliver replaces it; on
                // failure the copy is delivered whole with -1.
                ArrayList<AroundBikeShopEntity> rest = new ArrayList<AroundBikeShopEntity>(current);
                if (done) {
                    rest.remove(shop);
                }
                deliver(startedIn, DELETE, rest, done ? 0 : -1, position);
            }
        }).start();
    }

    /** Drops the replies of the requests under way. */
    public void stop() {
        // Requests already started keep running; only their results are dropped when they reach
        // deliver.
        generation++;
    }

    public void cancel() {
        stop();
    }

    /** stop, and lets go of the list. */
    public void destroy() {
        stop();
        // Also drops the shops, so getData and getBikeShops return null afterwards.
        shops = null;
    }

    /** Hands the list over on the handler's thread, unless stop came in between. */
    private void deliver(final int startedIn, final int code, final ArrayList<AroundBikeShopEntity> list,
            final int result, final int arg2) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                // A stop that ran before this Runnable executes makes the reply vanish: neither
                // shops nor the handler's message changes.
                if (startedIn != generation) {
                    return;
                }
                shops = list;
                // what is the request code, arg1 the result and arg2 the position for a delete.
                // The list itself is read through getData or getBikeShops.
                handler.obtainMessage(code, result, arg2).sendToTarget();
            }
        });
    }
}
