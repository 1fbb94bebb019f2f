// Stand-in for MagicIndicator's FragmentContainerHelper (net.lucode.hackware.magicindicator), written from the
// callers: without a ViewPager, it tells the attached indicators which page is selected.
package net.lucode.hackware.magicindicator;

import java.util.ArrayList;
import java.util.List;

public class FragmentContainerHelper {
    private final List<MagicIndicator> indicators = new ArrayList<>();
    private int lastIndex;

    public void attachMagicIndicator(MagicIndicator indicator) {
        indicators.add(indicator);
        indicator.onPageSelected(lastIndex);
    }

    public void handlePageSelected(int selectedIndex) {
        handlePageSelected(selectedIndex, true);
    }

    /** smooth is kept for the callers; the titles change at once either way. */
    public void handlePageSelected(int selectedIndex, boolean smooth) {
        lastIndex = selectedIndex;
        for (MagicIndicator indicator : indicators) {
            indicator.onPageSelected(selectedIndex);
        }
    }
}
