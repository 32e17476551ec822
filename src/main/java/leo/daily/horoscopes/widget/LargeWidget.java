/*
 * Large widget variant, using the large_widget layout with AbstractWidget's update wiring.
 */
package leo.daily.horoscopes.widget;

import leo.daily.horoscopes.R;

public class LargeWidget extends AbstractWidget {
    @Override
    int getLayoutId() {
        return R.layout.large_widget;
    }
}
