/*
 * Supplies the two pages of the notification pager: incidences at position 0 and requests at
 * position 1.
 */
package es.meldatra.geogestion.team;

import androidx.fragment.app.Fragment;
import androidx.viewpager2.adapter.FragmentStateAdapter;

class NotificationTeamAdapter extends FragmentStateAdapter {

    public NotificationTeamAdapter(Fragment fragment) {
        super(fragment);
    }

    @Override
    public Fragment createFragment(int position) {
        switch (position) {
            case 0:
                return new IncidencesFragment();
            case 1:
                return new RequestsFragment();
            default:
                return null;
        }
    }

    /**
     * ViewPager2 only asks for positions below this count, so createFragment is only called with 0
     * or 1.
     */
    @Override
    public int getItemCount() {
        return 2;
    }
}
