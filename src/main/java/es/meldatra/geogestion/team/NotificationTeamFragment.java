/*
 * Builds the notification screen: a ViewPager2 holding the incidences and requests pages, with a
 * tab strip linked to it.
 */
package es.meldatra.geogestion.team;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.tabs.TabLayout;
import com.google.android.material.tabs.TabLayoutMediator;

import es.talbetro.mycompany.R;

public class NotificationTeamFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.notification_team, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        NotificationTeamAdapter adapter = new NotificationTeamAdapter(this);
        ViewPager2 viewPager = view.findViewById(R.id.view_pager);
        viewPager.setAdapter(adapter);
        // With a limit of 2, both pages are created right away, so the incidences page starts its
        // fetch even while the requests tab is showing.
        viewPager.setOffscreenPageLimit(2);

        TabLayout tabLayout = view.findViewById(R.id.tabs);
        // The mediator requires an adapter on the pager, so it is attached after setAdapter. It
        // names each tab by its page position.
        new TabLayoutMediator(tabLayout, viewPager, (tab, position) -> {
            switch (position) {
                case 0:
                    tab.setText(getResources().getString(R.string.incidences));
                    break;
                case 1:
                    tab.setText(getResources().getString(R.string.requests));
                    break;

            }
        }).attach();

        // Unselected tabs use the grey colour and the selected tab uses the blue one.
        tabLayout.setTabTextColors(getResources().getColor(R.color.grey_team),getResources().getColor(R.color.blue_team));
    }
}
