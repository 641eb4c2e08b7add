package unnamed;

import android.view.View;
import android.widget.AdapterView;

import com.melravex.bicycle.entity.person.PersonEntity;
import com.melravex.bicycle.view.square.AuthSearchActivity;

/**
 * A tap on a user found by the older authorisation search asks whether to let them see the
 * user's bike.
 */
public class AuthSearchItemClickListener implements AdapterView.OnItemClickListener {
    private final AuthSearchActivity activity;

    public AuthSearchItemClickListener(AuthSearchActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Object item = parent.getItemAtPosition(position);
        // Rows holding no person are ignored.
        if (item instanceof PersonEntity) {
            PersonEntity person = (PersonEntity) item;
            // Kept on the screen so the confirm button can read the person.
            AuthSearchActivity.setSelectedPerson(activity, person);
            // Type 1 is the one the confirm listener turns into an authorization.
            AuthSearchActivity.showConfirmDialogFor(activity, "授权", "确定让" + person.getNc() + "查看您的车辆位置？", "授权", 1);
        }
    }
}
