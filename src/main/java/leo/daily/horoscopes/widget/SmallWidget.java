/*
 * Small widget variant, using the small_widget layout with AbstractWidget's update wiring.
 */
package leo.daily.horoscopes.widget;

import leo.daily.horoscopes.R;

public class SmallWidget extends AbstractWidget {
    @Override
    int getLayoutId() {
        return R.layout.small_widget;
    }
}
