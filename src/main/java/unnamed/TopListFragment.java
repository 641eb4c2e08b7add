package unnamed;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.melravex.bicycle.R;
import com.melravex.bicycle.entity.person.PersonalWMYPKEntity;
import com.melravex.bicycle.view.personal.top.MyTopActivity;

import java.util.ArrayList;

/**
 * A tab of the ranking screen (o11_ft_top): its period chosen above (total, this month, this
 * week), the top riders of that period, and "查看全部" for the whole ranking. A period chosen
 * is the tab's period, whose ranking is loaded; the screen's handler shows what comes.
 */
public abstract class TopListFragment extends Fragment {
    /**
     * Indexed by period: 0 total, 1 month, 2 week, the same values getPeriod returns.
     */
    private TextView[] periodViews;
    private TextView stateView;
    private PkRankAdapter adapter;

    /** The tab's period on the screen (0 total, 1 month, 2 week). */
    protected abstract int getPeriod(MyTopActivity screen);

    protected abstract void setPeriod(MyTopActivity screen, int period);

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.o11_ft_top, container, false);
        periodViews = new TextView[] {(TextView) root.findViewById(R.id.o11_top_total),
                (TextView) root.findViewById(R.id.o11_top_month), (TextView) root.findViewById(R.id.o11_top_week)};
        stateView = (TextView) root.findViewById(R.id.o11_top_state);
        // Made only here, so it is null until the view exists; showRanking checks for that.
        adapter = new PkRankAdapter(getActivity(), false, null);
        ((ListView) root.findViewById(R.id.o11_top_list)).setAdapter(adapter);
        for (int i = 0; i < periodViews.length; i++) {
            // Each button keeps its own index as the period it selects.
            final int period = i;
            periodViews[i].setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    MyTopActivity screen = (MyTopActivity) getActivity();
                    // Tapping the period already shown does nothing, so nothing is reloaded.
                    if (getPeriod(screen) != period) {
                        // The period is stored on the screen before the refresh is asked for, so
                        // the reload is for the new period.
                        setPeriod(screen, period);
                        showPeriod(period);
                        screen.refreshCurrentTab();
                    }
                }
            });
        }
        root.findViewById(R.id.o11_top_more).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((MyTopActivity) getActivity()).startLookMoreActivity();
            }
        });
        // Marks the period stored on the screen, so a recreated view shows the period chosen
        // before.
        showPeriod(getPeriod((MyTopActivity) getActivity()));
        return root;
    }

    private void showPeriod(int period) {
        for (int i = 0; i < periodViews.length; i++) {
            periodViews[i].setSelected(i == period);
        }
    }

    /** The riders of the tab's ranking; null when they could not be had. */
    public void showRanking(ArrayList<PersonalWMYPKEntity> riders) {
        // A ranking that comes before the view is made is dropped.
        if (adapter == null) {
            return;
        }
        adapter.setData(riders);
        // Null and empty get different messages: the load failed, or there is no ranking yet.
        if (riders == null) {
            stateView.setText("排行加载失败");
            stateView.setVisibility(View.VISIBLE);
        } else if (riders.isEmpty()) {
            stateView.setText("暂无排行");
            stateView.setVisibility(View.VISIBLE);
        } else {
            stateView.setVisibility(View.GONE);
        }
    }
}
