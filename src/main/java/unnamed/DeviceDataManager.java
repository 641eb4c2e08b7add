/*
 * Runs the terminal management and feedback calls on background threads and reports each to one
 * Handler under a per-operation code. Each worker carries the generation at its start, and deliver
 * rechecks it on the handler's thread, so cancelRequests voids pending replies. release also
 * clears queued messages and drops the handler. drives and brands are replaced rather than edited,
 * and only inside successful deliveries on the handler's thread.
 */
package unnamed;

import android.os.Handler;

import com.melravex.bicycle.entity.tetminal.BindDriveEntity;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * The terminal and feedback requests of the older settings screens. Each request runs on its own
 * thread; its result comes to the handler as a message whose what is the request code and whose
 * arg1 is 0 for success and -1 for a failure:
 * 101 the user's bound terminals (getDrives()), 102 binding a terminal by its serial number (arg1
 * 1: it is bound to someone already; on success the new terminal joins the list), 103 unbinding
 * one (obj is its id; it leaves the list), 104 renaming one, 105 setting its brand (the terminal
 * takes the new value when the server has it), 106 sending feedback, 107 the bike brands
 * (getBrands()).
 */
public class DeviceDataManager {
    /**
     * The request codes double as the Message.what the handler receives.
     */
    private static final int LIST = 101;
    private static final int BIND = 102;
    private static final int UNBIND = 103;
    private static final int RENAME = 104;
    private static final int BRAND = 105;
    private static final int FEEDBACK = 106;
    private static final int BRANDS = 107;
    /** The server's code for a terminal that someone has bound already. */
    private static final String ALREADY_BOUND = "021002";

    private Handler handler;
    /**
     * Always swapped for a new list on change, so a list already handed out by getDrives is not
     * altered by this class afterwards.
     */
    private ArrayList<BindDriveEntity> drives = new ArrayList<BindDriveEntity>();
    /**
     * Null until the first successful 107 request, and null again after release.
     */
    private String[] brands;
    /** Replies of requests started before the last cancel are dropped. */
    private volatile int generation;
    /** The generation in which the request on this thread started. */
    private final ThreadLocal<Integer> startedGeneration = new ThreadLocal<Integer>();

    public DeviceDataManager(Handler handler) {
        this.handler = handler;
    }

    public ArrayList<BindDriveEntity> getDrives() {
        return drives;
    }

    /** Terminals kept from before (a restored screen). */
    public void setDrives(ArrayList<BindDriveEntity> drives) {
        // The given list is kept as is; later binds and unbinds copy it rather than change it.
        this.drives = drives;
    }

    public String[] getBrands() {
        return brands;
    }

    /** The bound terminals (101) or the brands (107). */
    public void request(final int code) {
        run(new Runnable() {
            @Override
            public void run() {
                // Any other code starts a thread that does nothing and sends no message.
                if (code == LIST) {
                    final ArrayList<BindDriveEntity> list = ServerReplies.list(
                            ServerReplies.url("/app/dev/mgr/findTerminals"), BindDriveEntity.class);
                    // On success the server's list replaces drives whole.
                    deliver(code, list == null ? -1 : 0, null, new Runnable() {
                        @Override
                        public void run() {
                            drives = list;
                        }
                    });
                } else if (code == BRANDS) {
                    final ArrayList<String> names = ServerReplies.list(
                            ServerReplies.url("/app/system/findTerminalBrands"), String.class);
                    deliver(code, names == null ? -1 : 0, null, new Runnable() {
                        @Override
                        public void run() {
                            // Converted to an array once, on the handler's thread.
                            brands = names.toArray(new String[0]);
                        }
                    });
                }
            }
        });
    }

    /** Binds (102) the terminal of the serial number, or unbinds (103) the terminal of the id. */
    public void submitTerminal(final int code, final String id) {
        run(new Runnable() {
            @Override
            public void run() {
                if (code == BIND) {
                    JSONObject reply = ServerReplies.reply(
                            ServerReplies.url("/app/dev/mgr/bindTerminal/" + ServerReplies.encode(id)), null);
                    int result = -1;
                    BindDriveEntity bound = null;
                    // There are three outcomes. A success with a parseable terminal gives 0, the
                    // server's already-bound error code gives 1, and anything else gives -1. Only
                    // 0 runs the change, so the list grows only with a real terminal.
                    if (reply != null && reply.optBoolean("success")) {
                        bound = ServerReplies.read(reply.optJSONObject("result"), BindDriveEntity.class);
                        result = bound == null ? -1 : 0;
                    } else if (reply != null && ALREADY_BOUND.equals(reply.optString("errorCode"))) {
                        result = 1;
                    }
                    final BindDriveEntity terminal = bound;
                    deliver(code, result, null, new Runnable() {
                        @Override
                        public void run() {
                            // The list is copied before the add, so the previous list object stays
                            // unchanged.
                            ArrayList<BindDriveEntity> list = new ArrayList<BindDriveEntity>(drives);
                            list.add(terminal);
                            drives = list;
                        }
                    });
                } else if (code == UNBIND) {
                    boolean done = ServerReplies.get(
                            ServerReplies.url("/app/dev/mgr/unbindTerminal/" + ServerReplies.encode(id))) != null;
                    // The id goes along as obj, so the handler knows which terminal left.
                    deliver(code, done ? 0 : -1, id, new Runnable() {
                        @Override
                        public void run() {
                            ArrayList<BindDriveEntity> list = new ArrayList<BindDriveEntity>();
                            for (BindDriveEntity drive : drives) {
                                // Every terminal with a matching id is dropped; the others keep
                                // their order.
                                if (!id.equals(drive.getZdid())) {
                                    list.add(drive);
                                }
                            }
                            drives = list;
                        }
                    });
                }
            }
        });
    }

    /** Renames the terminal (104) or sets its brand (105). */
    public void updateDrive(final int code, final BindDriveEntity drive, final String value) {
        // The terminal id and the value are URL-encoded as path segments.
        final String path = (code == RENAME ? "/app/dev/mgr/renameTerminal/" : "/app/dev/mgr/updateTerminalBrand/")
                + ServerReplies.encode(drive.getZdid()) + "/" + ServerReplies.encode(value);
        // Codes other than 104 and 105 return here without starting a thread or sending a message.
        if (code != RENAME && code != BRAND) {
            return;
        }
        run(new Runnable() {
            @Override
            public void run() {
                boolean done = ServerReplies.get(ServerReplies.url(path)) != null;
                // Sends no obj and applies no change of its own.
                deliver(code, done ? 0 : -1, null, null);
            }
        });
    }

    /** Sends the user's feedback with the app's version (106). */
    public void submitFeedback(String feedback, String version) {
        final String json;
        try {
            // Built before the thread starts; a JSONException can only come from put, and it is
            // rethrown unchecked.
            json = new JSONObject().put("content", feedback).put("version", version).toString();
        } catch (org.json.JSONException e) {
            throw new IllegalStateException(e);
        }
        run(new Runnable() {
            @Override
            public void run() {
                boolean done = ServerReplies.post(ServerReplies.url("/app/system/submitFeedback"), json) != null;
                // Always reports with code 106.
                deliver(FEEDBACK, done ? 0 : -1, null, null);
            }
        });
    }

    /** Drops the replies of the requests under way. */
    public void cancelRequests() {
        generation++;
    }

    /** Drops the messages waiting for the handler. */
    public void clearCallbacks() {
        if (handler != null) {
            // A null token removes every queued callback and message, including deliveries posted
            // but not yet run.
            handler.removeCallbacksAndMessages(null);
        }
    }

    /** Stops, and lets go of the handler and the lists. */
    public void release() {
        cancelRequests();
        clearCallbacks();
        // With handler null, later deliver calls return before posting, and runnables already
        // posted stop at their null check.
        handler = null;
        // A new empty list rather than null, so getDrives keeps returning a list.
        drives = new ArrayList<BindDriveEntity>();
        brands = null;
    }

    private void run(final Runnable request) {
        final int startedIn = generation;
        new Thread(new Runnable() {
            @Override
            public void run() {
                startedGeneration.set(startedIn);
                request.run();
            }
        }).start();
    }

    /**
     * On the handler's thread, unless cancelled meanwhile: applies the change of a successful
     * request, then tells the handler.
     */
    private void deliver(final int code, final int result, final Object obj, final Runnable onSuccess) {
        final int startedIn = startedGeneration.get();
        // Taken once, so the posted runnable sends to the handler it was posted on; if release
        // nulls the field meanwhile, the check inside drops the reply.
        final Handler target = handler;
        if (target == null) {
            return;
        }
        target.post(new Runnable() {
            @Override
            public void run() {
                // e.g. a bind started in generation 2 after cancelRequests raised it to 3 applies
                // no change and sends no message.
                if (startedIn != generation || handler == null) {
                    return;
                }
                if (result == 0 && onSuccess != null) {
                    onSuccess.run();
                }
                // arg2 is always 0 here.
                target.obtainMessage(code, result, 0, obj).sendToTarget();
            }
        });
    }
}
