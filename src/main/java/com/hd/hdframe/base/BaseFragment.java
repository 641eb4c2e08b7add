/*
 * Base class for fragments hosted by an activity that is both a MainActivity and a
 * BaseFragmentActivity. onCreateAnimation detects the first appearance: after the enter animation
 * ends, or at once when there is none, onFirstShow caches the host, calls onLoad once and clears
 * the host's transitioning flag so the host accepts the next navigation. Navigation, back and task
 * calls forward to the host and do nothing when detached; the many alias methods only delegate. On
 * destroy the fragment cancels host tasks under its class-name tag and releases the lock that the
 * host's pop methods set.
 */
package com.hd.hdframe.base;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import com.hd.hdframe.model.TaskEntity;
import com.melravex.bicycle.MainActivity;
import com.melravex.bicycle.R;
import com.melravex.bicycle.util.CrashReporter;

public class BaseFragment extends Fragment {
    public MainActivity activity;
    // The screens also reach the host under these names; they are set with activity.
    public MainActivity host, hostActivity, mainActivity;
    /**
     * Set once by onFirstShow and never reset, so onLoad runs at most once per instance even when
     * the fragment is shown again.
     */
    private boolean loaded;
    /**
     * The bundle passed to onCreate, kept for subclasses; it is null on a fresh creation.
     */
    private Bundle savedState;

    @Override
    public void onCreate(Bundle bundle) {
        this.savedState = bundle;
        super.onCreate(bundle);
    }

    @Override
    public Animation onCreateAnimation(int i, boolean z, int i2) {
        try {
            if (z && i2 > 0) {
                Animation loadAnimation = AnimationUtils.loadAnimation(getActivity(), i2);
                loadAnimation.setAnimationListener(new Animation.AnimationListener() {
                    public void onAnimationRepeat(Animation animation) {
                    }

                    public void onAnimationStart(Animation animation) {
                    }

                    public void onAnimationEnd(Animation animation) {
                        try {
                            // Runs only once the animation has ended; failures are reported rather
                            // than thrown.
                            BaseFragment.this.onFirstShow();
                        } catch (Exception e) {
                            CrashReporter.report(e);
                        }
                    }
                });
                return loadAnimation;
            } else if (z && i2 <= 0) {
                onFirstShow();
            }
        } catch (Exception e) {
            CrashReporter.report(e);
        }
        return super.onCreateAnimation(i, z, i2);
    }

    // Runs once, after the enter animation (if any) has finished
    protected void onFirstShow() throws Exception {
        if (!this.loaded) {
            // Both host casts expect a MainActivity that is also a BaseFragmentActivity; otherwise
            // the ClassCastException reaches the caller, which reports it.
            this.activity = (MainActivity) getActivity();
            host = hostActivity = mainActivity = activity;
            // Marked before onLoad, so an onLoad that throws is not retried on a later show.
            // Clearing the host's transitioning flag comes last, so the host accepts new
            // navigation only after onLoad returns.
            this.loaded = true;
            onLoad();
            ((BaseFragmentActivity) getActivity()).setTransitioning(false);
        }
    }

    public boolean isLoaded() {
        return this.loaded;
    }

    public Bundle getSavedState() {
        return this.savedState;
    }

    /**
     * The arguments pass straight to the host's switchFragment: a fragment class name, its
     * arguments, whether to hide rather than remove the current screen, and the enter and exit
     * animation resources.
     */
    public void navigateTo(String str, Bundle bundle, boolean z, int i, int i2) {
        if (getActivity() != null) {
            ((BaseFragmentActivity) getActivity()).switchFragment(str, bundle, z, i, i2);
        }
    }

    public void popBack(BaseFragment baseFragment, Object obj, int i) {
        if (getActivity() != null) {
            ((BaseFragmentActivity) getActivity()).popFragment(baseFragment, obj, i);
        }
    }

    public void sendTask(TaskEntity taskEntity) {
        if (getActivity() != null) {
            ((BaseFragmentActivity) getActivity()).sendTask(taskEntity);
        }
    }

    public void submitTask(TaskEntity taskEntity) {
        if (getActivity() != null) {
            ((BaseFragmentActivity) getActivity()).submitTask(taskEntity);
        }
    }

    public void onLoad() {
    }

    // Other names under which the screens call the members above.
    public void openFragment(String s, Bundle b, boolean z, int i, int j) { navigateTo(s, b, z, i, j); }
    public void openPage(String s, Bundle b, boolean z, int i, int j) { navigateTo(s, b, z, i, j); }
    public void startFragment(String s, Bundle b, boolean z, int i, int j) { navigateTo(s, b, z, i, j); }
    public void closeFragment(BaseFragment f, Object o, int i) { popBack(f, o, i); }
    public void finishFragment(BaseFragment f, Object o, int i) { popBack(f, o, i); }
    public void removeFragment(BaseFragment f, Object o, int i) { popBack(f, o, i); }
    public void back(BaseFragment f, Object o, int i) { popBack(f, o, i); }
    public void backWithResult(BaseFragment f, Object o, int i) { popBack(f, o, i); }
    public void finishPage(BaseFragment f, Object o, int i) { popBack(f, o, i); }
    public void finishWithResult(BaseFragment f, Object o, int i) { popBack(f, o, i); }
    public void closePage(BaseFragment f, Object o, int i) { popBack(f, o, i); }
    public void hideFragment(BaseFragment f, Object o, int i) { popBack(f, o, i); }
    public void popFragment(BaseFragment f, Object o, int i) { popBack(f, o, i); }
    /**
     * Despite its name this overload pops, like the rest of its group; opening a screen goes
     * through the five-argument forms.
     */
    public void switchFragment(BaseFragment f, Object o, int i) { popBack(f, o, i); }
    public void executeTask(TaskEntity t) { sendTask(t); }
    public void startTask(TaskEntity t) { sendTask(t); }
    public void request(TaskEntity t) { sendTask(t); }
    public void loadTask(TaskEntity t) { sendTask(t); }
    public void execute(TaskEntity t) { sendTask(t); }
    /**
     * Every tag alias returns the class name from getFragmentTag.
     */
    public String getTaskTag() { return getFragmentTag(); }
    public String getPageName() { return getFragmentTag(); }
    public String getTagName() { return getFragmentTag(); }
    public String getRequestTag() { return getFragmentTag(); }
    public String getPageTag() { return getFragmentTag(); }
    public String getFragmentName() { return getFragmentTag(); }
    public String getOwnerTag() { return getFragmentTag(); }
    public String getTaskHandler() { return getFragmentTag(); }
    public String getTaskCallback() { return getFragmentTag(); }
    public String getTaskListener() { return getFragmentTag(); }
    public String getTaskOwner() { return getFragmentTag(); }
    public String getTaskContext() { return getFragmentTag(); }
    public String getReceiverName() { return getFragmentTag(); }
    public String getHandler() { return getFragmentTag(); }
    public String getLogTag() { return getFragmentTag(); }
    public Bundle getSavedInstanceState() { return getSavedState(); }
    public void handleTask(String s, TaskEntity t) throws Exception { onTaskEvent(s, t); }
    /**
     * Returns false unless a subclass overrides isBackInterceptedFlag.
     */
    public boolean onBackKey() { return isBackInterceptedFlag(); }

    // Asked by the host when a push says that the screen's data changed.
    public void refreshData() {
    }

    public void onReady() {
    }

    public void onResult(Object obj) throws Exception {
    }

    public void onTaskEvent(String str, TaskEntity taskEntity) throws Exception {
    }

    public void onRemoved() {
    }

    /**
     * The host adds a fragment under this tag, but it looks fragments up by the class name given
     * to switchFragment and cancels tasks by this tag. Those steps agree only while this method
     * returns the class name.
     */
    public String getFragmentTag() {
        return getClass().getName();
    }

    /**
     * Left empty, so nothing is written to the bundle.
     */
    @Override
    public void onSaveInstanceState(Bundle bundle) {
    }

    public boolean isBackInterceptedFlag() {
        return false;
    }

    /**
     * Any failure is silently ignored, including a detached host or one of another type.
     */
    public void updateTask(TaskEntity taskEntity) {
        try {
            ((BaseFragmentActivity) getActivity()).updateTask(taskEntity);
        } catch (Exception e) {
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels tasks under this fragment's tag, then releases the host lock. popFragment and
        // popToFragment set that lock when they remove fragments, so destroying a removed fragment
        // is what lets navigation resume.
        try {
            ((BaseFragmentActivity) getActivity()).cancelTask(getFragmentTag());
        } catch (Exception e) {
        }
        ((BaseFragmentActivity) getActivity()).setLocked(false);
        System.gc();
    }

    /**
     * Index 1 and 2 map to the two prompt images; 0, 3 and any other index do nothing. The image
     * is looked up in this fragment's own view, and 0 and 8 are View.VISIBLE and View.GONE.
     */
    public void setPromptVisible(int i, boolean z) {
        int[] iArr = {-1, R.id.iv_main_myCenter_prompt, R.id.iv_main_community_prompt, -1};
        if (i >= 0 && i < iArr.length && iArr[i] != -1) {
            ImageView imageView = (ImageView) getView().findViewById(iArr[i]);
            if (imageView != null) {
                imageView.setVisibility(z ? 0 : 8);
            }
        }
    }
}
