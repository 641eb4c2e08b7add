package unnamed;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.melravex.bicycle.view.person.setting.CityCodeDatabase;

/**
 * The city database of the older city picker: the app's city code database (table map: pr
 * province, city, code), the same one the current version's picker reads.
 */
public class CityDbHelper {

    /** The database, copied into place on first use; null when it cannot be opened. */
    public static SQLiteDatabase openDatabase(Context context) {
        // Callers must check for null before querying the map table.
        return CityCodeDatabase.openCityCodeDatabase(context);
    }
}
