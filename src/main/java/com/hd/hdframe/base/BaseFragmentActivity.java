/*
 * Runs one container of BaseFragment screens as a stack of class-name tags and routes background
 * tasks through TaskManager. switchFragment hides or removes the current top screen, reuses a
 * kept-alive fragment or creates one by reflection, and pushes its tag. popFragment and
 * popToFragment remove screens from the top and hand an optional result to the revealed fragment
 * 300 ms later. Two flags serialise navigation: transitioning is set by switchFragment and cleared
 * by the new fragment's first show, and locked is set by the pops and cleared when a removed
 * fragment is destroyed. While either flag is set, switch and pop requests are ignored.
 */
package com.hd.hdframe.base;

import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.hd.hdframe.model.TaskEntity;
import com.hd.hdframe.model.TaskManager;
import com.hd.hdframe.util.ErrorLogger;
import com.hd.hdframe.util.NetworkUtil;
import com.melravex.bicycle.util.CrashReporter;

import java.util.ArrayList;

public abstract class BaseFragmentActivity extends BaseActivity {
    /**
     * The view id that new fragments are added into; it stays 0 until setContainer is called.
     */
    private int containerId;
    /**
     * Tags whose fragments are reused rather than recreated and are never popped by popFragment;
     * null means there are none.
     */
    private ArrayList<String> keepAliveTags;
    private boolean locked;
    /**
     * Tags of the stacked screens, bottom first; the last entry is the visible screen.
     */
    private ArrayList<String> tagStack = new ArrayList<>();
    private boolean transitioning;

    /**
     * Called synchronously with a null result when sendTask finds no network.
     */
    public abstract void onTaskResult(TaskEntity taskEntity);

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        TaskManager.getInstance().init(this);
    }

    /**
     * Must run before the first switchFragment. The list reference is stored as given, so later
     * changes to it take effect.
     */
    public void setContainer(ArrayList<String> arrayList, int i) {
        this.containerId = i;
        this.keepAliveTags = arrayList;
    }

    protected void setTransitioning(boolean z) {
        this.transitioning = z;
    }

    protected void setLocked(boolean z) {
        this.locked = z;
    }

    public void setFragmentVisible(String str, boolean z) {
        try {
            BaseFragment baseFragment = (BaseFragment) getSupportFragmentManager().findFragmentByTag(str);
            if (baseFragment != null) {
                // Only the visibility hint changes; the fragment is neither shown nor hidden.
                baseFragment.setUserVisibleHint(z);
            }
        } catch (Exception e) {
            ErrorLogger.log(e);
        }
    }

    public void switchFragment(String str, Bundle bundle, boolean z, int i, int i2) {
        try {
            // A request for the tag already on top is dropped. With stack [A, B], switching to B
            // does nothing, while switching to A goes ahead.
            if (this.tagStack.isEmpty() || this.tagStack.lastIndexOf(str) != this.tagStack.size() - 1) {
                // Requests made during a transition or while locked are dropped, not queued.
                // transitioning stays set until the new fragment's onFirstShow, prepareFragment's
                // reuse path or an exception clears it.
                if (!this.transitioning && !this.locked) {
                    this.transitioning = true;
                    FragmentTransaction beginTransaction = getSupportFragmentManager().beginTransaction();
                    if (i > 0 || i2 > 0) {
                        beginTransaction.setCustomAnimations(i, i2);
                    }
                    BaseFragment prepareFragment = prepareFragment(str, z, getSupportFragmentManager(), beginTransaction);
                    // Arguments are set only on a fragment that has none, so a reused kept-alive
                    // fragment keeps its first arguments.
                    if (bundle != null && prepareFragment.getArguments() == null) {
                        prepareFragment.setArguments(bundle);
                    }
                    // pushTag runs only after the transaction is built and committed, so a failure
                    // before that point leaves the stack unchanged.
                    beginTransaction.show(prepareFragment).commit();
                    pushTag(str);
                    onFragmentShown(prepareFragment);
                }
            }
        } catch (Exception e) {
            this.transitioning = false;
            ErrorLogger.log(e);
        }
    }

    /**
     * When z is true the current top is hidden and stays on the stack; when z is false it is
     * removed and its tag popped. Switching to C from [A, B] gives [A, B, C] with B hidden, or [A,
     * C] with B removed.
     */
    private BaseFragment prepareFragment(String str, boolean z, FragmentManager fragmentManager, FragmentTransaction fragmentTransaction) throws Exception {
        BaseFragment baseFragment = null;
        if (!this.tagStack.isEmpty()) {
            BaseFragment baseFragment2 = (BaseFragment) fragmentManager.findFragmentByTag(this.tagStack.get(this.tagStack.size() - 1));
            if (baseFragment2 != null) {
                baseFragment2.setUserVisibleHint(false);
            }
            if (z) {
                fragmentTransaction.hide(baseFragment2);
            } else {
                fragmentTransaction.remove(baseFragment2);
                this.tagStack.remove(this.tagStack.size() - 1);
                baseFragment2.onRemoved();
            }
        }
        // Reuse applies only when the tag is kept alive and its fragment still exists in the
        // manager; the assignment inside the condition captures that fragment.
        if (!(this.keepAliveTags == null || !this.keepAliveTags.contains(str) || (baseFragment = (BaseFragment) fragmentManager.findFragmentByTag(str)) == null)) {
            // A reused fragment is already loaded, so its onFirstShow will not clear the flag; it
            // is cleared here instead.
            this.transitioning = false;
            baseFragment.setUserVisibleHint(true);
        }
        if (baseFragment == null) {
            baseFragment = instantiateFragment(str);
            // New fragments are added under their own getFragmentTag, which the later lookups by
            // class name expect to match.
            fragmentTransaction.add(this.containerId, baseFragment, baseFragment.getFragmentTag());
        }
        return baseFragment;
    }

    public void onFragmentShown(BaseFragment baseFragment) {
    }

    /**
     * Returns true when the request is consumed, including when it is ignored because of a
     * transition or lock. Returns false when only one screen remains, when the fragment is kept
     * alive, or on an exception.
     */
    public boolean popFragment(BaseFragment fragment, Object obj, int i) {
        try {
            if (this.transitioning || this.locked) {
                return true;
            }
            if (this.tagStack.size() > 1) {
                if (this.keepAliveTags == null || !this.keepAliveTags.contains(fragment.getFragmentTag())) {
                    // The lock holds until a fragment's onDestroy calls setLocked(false) and
                    // blocks further switches and pops until then.
                    this.locked = true;
                    cancelTask(fragment.getFragmentTag());
                    FragmentTransaction beginTransaction = getSupportFragmentManager().beginTransaction();
                    // The top tag is popped whichever fragment was passed, so callers are expected
                    // to pass the top fragment.
                    this.tagStack.remove(this.tagStack.size() - 1);
                    if (i > 0) {
                        beginTransaction.setCustomAnimations(0, i);
                    }
                    beginTransaction.remove(fragment);
                    fragment.onRemoved();
                    // After the pop, the new top tag names the screen to reveal.
                    final BaseFragment baseFragment = (BaseFragment) getSupportFragmentManager().findFragmentByTag(this.tagStack.get(this.tagStack.size() - 1));
                    beginTransaction.show(baseFragment).commit();
                    onFragmentShown(baseFragment);
                    baseFragment.setUserVisibleHint(true);
                    if (obj != null) {
                        final Object obj2 = obj;
                        // The result arrives 300 ms later through a Handler on the calling thread,
                        // after the reveal has been committed.
                        new Handler().postDelayed(new Runnable() {
                            public void run() {
                                try {
                                    baseFragment.onResult(obj2);
                                } catch (Exception e) {
                                    ErrorLogger.log(e);
                                }
                            }
                        }, 300);
                        return true;
                    }
                    return true;
                }
            }
            return false;
        } catch (Exception e2) {
            ErrorLogger.log(e2);
            return false;
        }
    }

    /**
     * Pops every screen above the first occurrence of str and reveals it. For stack [A, B, C, D]
     * and str B, it locks, removes D and then C, and leaves [A, B]; for str D nothing is removed.
     * Returns false when str is absent, otherwise true.
     */
    public boolean popToFragment(String str, Object obj, int i) {
        try {
            if (this.transitioning || this.locked) {
                return true;
            }
            int index = this.tagStack.indexOf(str);
            if (index < 0) {
                return false;
            }
            // The lock is taken only when something will be removed, because only a removed
            // fragment's onDestroy releases it.
            this.locked = index < this.tagStack.size() - 1;
            FragmentTransaction beginTransaction = getSupportFragmentManager().beginTransaction();
            // If str is not on the stack, nothing is popped.
            removeFragmentsAbove(beginTransaction, index);
            final BaseFragment baseFragment = (BaseFragment) getSupportFragmentManager().findFragmentByTag(str);
            if (i > 0) {
                beginTransaction.setCustomAnimations(0, i);
            }
            beginTransaction.show(baseFragment).commit();
            onFragmentShown(baseFragment);
            baseFragment.setUserVisibleHint(true);
            if (obj != null) {
                final Object obj2 = obj;
                new Handler().postDelayed(new Runnable() {
                    public void run() {
                        try {
                            baseFragment.onResult(obj2);
                        } catch (Exception e) {
                            ErrorLogger.log(e);
                        }
                    }
                }, 300);
                return true;
            }
            return true;
        } catch (Exception e2) {
            ErrorLogger.log(e2);
            return false;
        }
    }

    /**
     * A kept-alive tag moves to the top instead of appearing twice, so [A, K, B] plus K gives [A,
     * B, K]. Other tags are appended even if already present.
     */
    private void pushTag(String str) {
        if (this.keepAliveTags != null && this.keepAliveTags.contains(str)) {
            this.tagStack.remove(str);
        }
        this.tagStack.add(str);
    }

    // Fragment tags are class names, so the fragment is created reflectively
    private BaseFragment instantiateFragment(String str) throws Exception {
        // Requires a public no-argument constructor; a missing class or constructor throws, and
        // switchFragment catches it.
        return (BaseFragment) Class.forName(str).newInstance();
    }

    /**
     * Pops tags from the top down to, but not including, index i. For each popped tag it removes
     * every managed fragment whose class name matches and calls onRemoved on it. The transaction
     * is built here but not committed.
     */
    public FragmentTransaction removeFragmentsAbove(FragmentTransaction fragmentTransaction, int i) {
        for (int size = this.tagStack.size() - 1; size > i; size--) {
            String remove = this.tagStack.remove(size);
            for (Fragment fragment : getSupportFragmentManager().getFragments()) {
                if (fragment != null && fragment.getClass().getName().equals(remove)) {
                    fragmentTransaction.remove(fragment);
                    ((BaseFragment) fragment).onRemoved();
                }
            }
        }
        return fragmentTransaction;
    }

    /**
     * Drops every fragment whose class is not str and resets the stack to [str] without checking
     * transitioning or locked. No fragment for str is created here.
     */
    public void resetStackTo(String str) {
        FragmentTransaction beginTransaction = getSupportFragmentManager().beginTransaction();
        for (Fragment fragment : getSupportFragmentManager().getFragments()) {
            if (fragment != null && !fragment.getClass().getName().equals(str)) {
                beginTransaction.remove(fragment);
            }
        }
        beginTransaction.commit();
        this.tagStack.clear();
        this.tagStack.add(str);
    }

    public int getStackSize() {
        if (this.tagStack == null) {
            return 0;
        }
        return this.tagStack.size();
    }

    public void sendTask(TaskEntity taskEntity) {
        try {
            // With a network the task goes to TaskManager. Without one, the task's result is set
            // to null and onTaskResult is called at once.
            if (NetworkUtil.isNetworkAvailable(this)) {
                TaskManager.getInstance().execute(taskEntity);
                return;
            }
            taskEntity.setResult(null);
            onTaskResult(taskEntity);
        } catch (Exception e) {
            CrashReporter.report(e);
        }
    }

    /**
     * Unlike sendTask, this makes no network check.
     */
    public void submitTask(TaskEntity taskEntity) {
        try {
            TaskManager.getInstance().submit(taskEntity);
        } catch (Exception e) {
            CrashReporter.report(e);
        }
    }

    public void cancelTasks() {
        try {
            TaskManager.getInstance().cancelAll();
        } catch (Exception e) {
        }
    }

    /**
     * str is the tag a fragment passes from getFragmentTag; exceptions are ignored.
     */
    public void cancelTask(String str) {
        try {
            TaskManager.getInstance().cancel(str);
        } catch (Exception e) {
        }
    }

    public void updateTask(TaskEntity taskEntity) {
        try {
            TaskManager.getInstance().update(taskEntity);
        } catch (Exception e) {
        }
    }

    /**
     * All tasks are cancelled before TaskManager is cleared; failures are ignored.
     */
    public void resetTasks() {
        try {
            cancelTasks();
            TaskManager.getInstance().clear();
        } catch (Exception e) {
        }
    }
}
