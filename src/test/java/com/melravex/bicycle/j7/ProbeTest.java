package com.melravex.bicycle.j7;

import com.melravex.bicycle.R;
import com.melravex.bicycle.view.community3.CommunityFragment;
import com.melravex.bicycle.view.home.HomeFragment;

import org.junit.Test;

public class ProbeTest extends J7Base {
    @Test
    public void probe() {
        seedUser("13800000001", "骑手甲");
        HomeFragment home = loginAs("13800000001");
        click(home, R.id.tv_main_tab_community);
        CommunityFragment c = waitFor(CommunityFragment.class);
        idle(1000);
        System.out.println("RECEIVED:\n" + server.store().received().toString().replace(", ", "\n"));
        System.out.println(texts(c.getView()));
    }
}
