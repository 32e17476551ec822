/*
 * Medium widget variant, using the medium_widget layout with AbstractWidget's update wiring.
 */
package leo.daily.horoscopes.widget;

import leo.daily.horoscopes.R;

public class MediumWidget extends AbstractWidget {
    @Override
    int getLayoutId() {
        return R.layout.medium_widget;
    }
}
