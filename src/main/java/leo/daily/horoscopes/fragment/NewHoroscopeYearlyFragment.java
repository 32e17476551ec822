/*
 * Yearly section for block 2. Its text comes from bundled string resources chosen by section 0 to
 * 4 (general, love, work, money, health), not from the network. A video view opens YouTubeActivity
 * with clip 2.
 */
package leo.daily.horoscopes.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import leo.daily.horoscopes.Const;
import leo.daily.horoscopes.R;
import leo.daily.horoscopes.activity.YouTubeActivity;

public class NewHoroscopeYearlyFragment extends AbstractSectionFragment implements Const {


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.new_fragment_yearly_horoscope, container, false);



    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // This must come after the super call, because that call sets contentTV and sectionType.
        contentTV.setText(getContentId(sectionType));


        View yearlyVideo = view.findViewById(R.id.yearly_video);
        yearlyVideo.setOnClickListener(new View.OnClickListener() {
                                         @Override
                                         public void onClick(View view) {

                                             Intent intent = new Intent(getActivity(), YouTubeActivity.class);
                                             // Clip 2 selects the yearly video, while the daily
                                             // fragment's monthly section sends clip 1.
                                             intent.putExtra("clip", 2);
                                             startActivity(intent);

                                         }
                                     }

        );

    }

    /**
     * Maps sections 0 to 4 to content strings, so 2 gives the work text. Any other value throws
     * IllegalArgumentException during view creation.
     */
    private int getContentId(int sectionType) {
        switch (sectionType) {
            case 0:
                return R.string.yearly_general_content;
            case 1:
                return R.string.yearly_love_content;
            case 2:
                return R.string.yearly_work_content;
            case 3:
                return R.string.yearly_money_content;
            case 4:
                return R.string.yearly_health_content;
        }
        throw new IllegalArgumentException();
    }

    @Override
    int getBlockNumber() {
        return 2;
    }
}
