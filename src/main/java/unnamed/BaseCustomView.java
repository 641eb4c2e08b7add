package unnamed;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/**
 * Base of the custom views that lay out their own children (MySlider's thumb and max label are
 * placed with RelativeLayout rules) and draw over them.
 */
public class BaseCustomView extends RelativeLayout {

    /**
     * Only this two-argument constructor exists, so these views are built from layout XML.
     */
    public BaseCustomView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
