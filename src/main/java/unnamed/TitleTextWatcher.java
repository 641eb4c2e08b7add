/*
 * After each edit, copies the trimmed text into the entity of whichever form the watcher was built
 * for.
 */
package unnamed;

import android.text.Editable;
import android.text.TextWatcher;

import com.melravex.bicycle.view.newThings.BuildActActivity;
import com.melravex.bicycle.view.newThings.BuildMarkActivity;

/**
 * The title input of the older activity and landmark forms: the text typed is the activity's
 * title (bt) or the landmark's name (mc).
 */
public class TitleTextWatcher implements TextWatcher {
    /**
     * Only one of the two is set, by the constructor used; a non-null buildAct picks the activity
     * form.
     */
    private BuildActActivity buildAct;
    private BuildMarkActivity buildMark;

    public TitleTextWatcher(BuildActActivity activity) {
        this.buildAct = activity;
    }

    public TitleTextWatcher(BuildMarkActivity activity) {
        this.buildMark = activity;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        if (buildAct != null) {
            // With no entity yet, the edit is dropped; each edit copies the whole trimmed text, so
            // the next edit after the entity exists fills it in.
            if (buildAct.getActivityEntity() != null) {
                buildAct.getActivityEntity().setBt(s.toString().trim());
            }
        } else if (BuildMarkActivity.getMarkEntity(buildMark) != null) {
            BuildMarkActivity.getMarkEntity(buildMark).setMc(s.toString().trim());
        }
    }
}
