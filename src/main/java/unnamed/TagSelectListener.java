/*
 * Applies a tag picked in the landmark list's filter popup through MarkListActivity's static
 * accessors.
 */
package unnamed;

import com.melravex.bicycle.view.square.mark.MarkListActivity;

import java.util.ArrayList;

/**
 * A choice in the older landmark list's tag filter: closes the choices; a tag (not "取消") becomes
 * the filter and the list loads again from the first page.
 */
public class TagSelectListener implements FilterPopup.OnSelectListener {
    private final MarkListActivity activity;

    public TagSelectListener(MarkListActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onSelect(int position, String option) {
        // The popup closes and the tag text is deselected for every choice, including "取消", which
        // changes nothing else.
        MarkListActivity.getTagPopup(activity).dismiss();
        MarkListActivity.getSelectTagText(activity).setSelected(false);
        if ("取消".equals(option)) {
            return;
        }
        MarkListActivity.setSelectedTag(activity, option);
        MarkListActivity.getSelectTagText(activity).setText(option);
        // The list is marked as a first load and emptied in place before the search, so marks from
        // the previous tag do not stay alongside the new ones.
        MarkListActivity.setFirstLoad(activity, true);
        ArrayList<?> marks = MarkListActivity.getMarkList(activity);
        if (marks != null) {
            marks.clear();
        }
        MarkListActivity.searchMarkListFor(activity);
    }
}
