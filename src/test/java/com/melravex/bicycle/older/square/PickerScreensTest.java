/*
 * Drives each picker the older forms open for a result. Each test builds the launch Intent the
 * form would send, taps through the screen, then reads the result code and result Intent the
 * picker set. Every picker hands the "type" extra back unchanged, so a form can tell which of its
 * fields the answer fills, while "content" or other extras carry the choice. picture writes a real
 * small JPEG, so the introduction test and the shop tests can hand back paths to files that exist.
 */
package com.melravex.bicycle.older.square;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.melravex.bicycle.R;
import com.melravex.bicycle.entity.activity.ActIntEntity;
import com.melravex.bicycle.view.customView.photo.PhotoActivity;
import com.melravex.bicycle.view.newThings.BuildActIntActivity;
import com.melravex.bicycle.view.newThings.DisclaimerActivity;
import com.melravex.bicycle.view.newThings.InputActivity;
import com.melravex.bicycle.view.newThings.SelectCityActivity;
import com.melravex.bicycle.view.newThings.SelectTagActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

/**
 * The older forms' pickers, opened as the forms open them (request 100, a "type" handed back):
 * city, tags, text input, the disclaimer and an activity's introduction.
 */
public class PickerScreensTest extends OlderSquareTestBase {

    @Test
    public void aPickedCityIsHandedBackWithItsCode() {
        // The city picker takes no extras. It lists provinces, and a province's cities can be
        // reached only after its row is tapped.
        Activity picker = start(SelectCityActivity.class, new Intent(app(), SelectCityActivity.class));
        ListView provinces = (ListView) picker.findViewById(R.id.select_city_listview);
        assertTrue(provinces.getAdapter().getCount() > 0);
        // Tapping the first province's row fills that row's cities grid, and idle(0) lets the
        // posted work run before the grid is read.
        provinces.getChildAt(0).findViewById(R.id.ll_select_city_adapter).performClick();
        idle(0);
        GridView cities = (GridView) provinces.getChildAt(0).findViewById(R.id.select_city_adapter_gridview);
        assertTrue(cities.getAdapter().getCount() > 0);
        idle(0);
        // The first city's shown name is captured before the tap, so the handed-back "city" is
        // compared with what the user saw.
        String first = ((TextView) cities.getChildAt(0).findViewById(R.id.tvtext)).getText().toString();
        cities.performItemClick(cities.getChildAt(0), 0, 0);

        assertTrue(picker.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        // The city name must match exactly, while "code" is only checked to be present.
        assertEquals(first, shadowOf(picker).getResultIntent().getStringExtra("city"));
        assertNotNull(shadowOf(picker).getResultIntent().getStringExtra("code"));
    }

    /** Opened as the activity form opens it: at most three tags; a fourth takes the last one's place. */
    @Test
    public void tagsToggleAndTheLimitReplacesTheLastOne() {
        Intent intent = new Intent(app(), SelectTagActivity.class);
        // Type 1 comes back in the result, which tells the form the answer belongs to its tag
        // field.
        intent.putExtra("type", 1);
        intent.putExtra("title", "活动标签");
        // An empty "content" starts the picker with no tag selected.
        intent.putExtra("content", "");
        intent.putExtra("limitCount", 3);
        intent.putExtra("tags", app().getResources().getStringArray(R.array.actTags));
        Activity picker = start(SelectTagActivity.class, intent);
        assertEquals("活动标签", text(picker, R.id.tv_selectTag_title));

        // Taps on tags 1, 2 and 3 fill the limit of three, and the shown selection joins them with
        // "、" in tap order.
        tapTag(picker, 1);
        tapTag(picker, 2);
        tapTag(picker, 3);
        assertEquals("越野、林道、水库", text(picker, R.id.tv_selectTag_inputContent));
        // A fourth tap with three tags already chosen drops the last choice and puts tag 4 in its
        // place, leaving tags 1, 2 and 4.
        tapTag(picker, 4);
        assertEquals("越野、林道、丛林", text(picker, R.id.tv_selectTag_inputContent));
        // Tapping a selected tag again removes it, so two tags remain.
        tapTag(picker, 1);
        assertEquals("林道、丛林", text(picker, R.id.tv_selectTag_inputContent));

        // The keep button hands back the joined text as shown, not a list of tags.
        picker.findViewById(R.id.tv_selectTag_keep).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        assertEquals(1, shadowOf(picker).getResultIntent().getIntExtra("type", -1));
        assertEquals("林道、丛林", shadowOf(picker).getResultIntent().getStringExtra("content"));
    }

    /** Opened as the activity form opens it for the route's introduction (type 6, 100 characters). */
    @Test
    public void typedTextIsCountedAndHandedBackOnBack() {
        Intent intent = new Intent(app(), InputActivity.class);
        intent.putExtra("type", 6);
        intent.putExtra("title", "线路介绍");
        intent.putExtra("content", "");
        intent.putExtra("limitCount", 100);
        Activity input = start(InputActivity.class, intent);
        assertEquals("线路介绍", text(input, R.id.tv_input_title));
        // The prompt counts the characters left, starting at the full limit of 100.
        assertEquals("100", text(input, R.id.tv_input_inputPrompt));

        ((EditText) input.findViewById(R.id.et_input_inputContent)).setText("沿深圳湾骑行");
        // Six characters are typed, so 100 − 6 = 94 are left.
        assertEquals("94", text(input, R.id.tv_input_inputPrompt));
        // The back button itself returns the text with RESULT_OK; no separate save is needed.
        input.findViewById(R.id.tv_input_back).performClick();

        assertEquals(Activity.RESULT_OK, shadowOf(input).getResultCode());
        assertEquals(6, shadowOf(input).getResultIntent().getIntExtra("type", -1));
        assertEquals("沿深圳湾骑行", shadowOf(input).getResultIntent().getStringExtra("content"));
    }

    @Test
    public void theDisclaimerHandsBackWhetherTheUserAgrees() {
        Intent intent = new Intent(app(), DisclaimerActivity.class);
        intent.putExtra("type", 11);
        // With isAgree true, the box starts checked.
        intent.putExtra("isAgree", true);
        Activity disclaimer = start(DisclaimerActivity.class, intent);
        CheckBox agree = (CheckBox) disclaimer.findViewById(R.id.cb_disclaimer_select);
        assertTrue(agree.isChecked());

        // One click unchecks the box, so back hands the not-agree text under "content" rather than
        // a boolean.
        agree.performClick();
        disclaimer.findViewById(R.id.tv_disclaimer_back).performClick();

        assertEquals(11, shadowOf(disclaimer).getResultIntent().getIntExtra("type", -1));
        assertEquals("不同意", shadowOf(disclaimer).getResultIntent().getStringExtra("content"));
    }

    /** Text and at least one picture are needed; the pictures picked join the grid before the add cell. */
    @Test
    public void anIntroductionNeedsTextAndAPicture() throws Exception {
        Intent intent = new Intent(app(), BuildActIntActivity.class);
        intent.putExtra("type", 2);
        Activity intro = start(BuildActIntActivity.class, intent);
        ((EditText) intro.findViewById(R.id.et_buildActInt_text)).setText("沿途风景很好");
        // With text but no picture, keeping shows the needImageText toast and the screen stays
        // open.
        intro.findViewById(R.id.tv_buildActInt_keep).performClick();
        assertEquals(app().getString(R.string.needImageText), ShadowToast.getTextOfLatestToast());
        assertFalse(intro.isFinishing());

        intro.findViewById(R.id.ll_buildActInt_uploadImg).performClick();
        Intent picking = shadowOf(intro).getNextStartedActivityForResult().intent;
        assertEquals(PhotoActivity.class.getName(), picking.getComponent().getClassName());
        // With no picture held yet, the form asks the photo picker for 6 under surplus_count.
        assertEquals(6, picking.getIntExtra("surplus_count", -1));
        ArrayList<String> pictures = new ArrayList<>();
        pictures.add(picture("intro.jpg").getAbsolutePath());
        Bundle picked = new Bundle();
        picked.putStringArrayList("pic_list", pictures);
        // The picked paths come back as the "pic_list" string list inside the result's extras, as
        // the photo picker's answer would.
        shadowOf(intro).receiveResult(picking, Activity.RESULT_OK, new Intent().putExtras(picked));
        GridView grid = (GridView) intro.findViewById(R.id.gv_buildActInt_imgs);
        // One picture plus the add cell gives two grid items.
        assertEquals(2, grid.getAdapter().getCount());

        intro.findViewById(R.id.tv_buildActInt_keep).performClick();
        Intent result = shadowOf(intro).getResultIntent();
        assertEquals(2, result.getIntExtra("type", -1));
        assertEquals("沿途风景很好", result.getStringExtra("content"));
        ActIntEntity entity = (ActIntEntity) result.getSerializableExtra("actInt");
        // The entity holds the same paths in the same order, and tpgs is 1 for one picture.
        assertEquals(pictures, entity.getTp());
        assertEquals(1, entity.getTpgs());
    }

    /** A small JPEG file in the app's files, as a picture picked from the gallery. */
    static File picture(String name) throws Exception {
        // The file is written under the running application's files directory, so its absolute
        // path can stand as a picked picture.
        File file = new File(org.robolectric.RuntimeEnvironment.getApplication().getFilesDir(), name);
        android.graphics.Bitmap bitmap = android.graphics.Bitmap.createBitmap(40, 30, android.graphics.Bitmap.Config.ARGB_8888);
        // try-with-resources closes the stream, so the JPEG is fully written before its path is
        // used.
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(android.graphics.Bitmap.CompressFormat.JPEG, 90, out);
        }
        return file;
    }
}
