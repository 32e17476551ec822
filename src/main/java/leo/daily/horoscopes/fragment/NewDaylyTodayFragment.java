/*
 * Horoscope section for block 1. After the base setup, it shows the sign name in a custom font and
 * a title chosen by section 0 to 3: today, tomorrow, weekly or monthly. It then fetches the
 * description text from the API. A successful response is cached under a key built from the API
 * name, sign and section. On an HTTP error or a network failure, the cached copy for that key is
 * shown instead. Only in section 3 does the image become a button that opens YouTubeActivity with
 * clip 1.
 */
package leo.daily.horoscopes.fragment;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import leo.daily.horoscopes.Const;
import leo.daily.horoscopes.R;
import leo.daily.horoscopes.activity.YouTubeActivity;
import leo.daily.horoscopes.http.ApiFacade;
import leo.daily.horoscopes.http.Cache;
import leo.daily.horoscopes.http.response.GetDailyHoroDescResponse;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class NewDaylyTodayFragment extends AbstractSectionFragment implements Const {
    /**
     * Lowercase English sign key, set by setSignName from the resource sign id.
     */
    private String sign_name;
    private TextView tv_DailyType;
    private TextView tv_HoroType;
    ImageView mecyac;

    /**
     * Maps indexes 0 to 11 to lowercase sign keys. Any other value leaves sign_name as it was,
     * which is null for a new fragment.
     */
    private void setSignName(int sign) {
        if (sign == 0) {
            this.sign_name = "aries";
        }
        if (sign == 1) {
            this.sign_name = "taurus";
        }
        if (sign == 2) {
            this.sign_name = "gemini";
        }
        if (sign == 3) {
            this.sign_name = "cancer";
        }
        if (sign == 4) {
            this.sign_name = "leo";
        }
        if (sign == 5) {
            this.sign_name = "virgo";
        }
        if (sign == 6) {
            this.sign_name = "libra";
        }
        if (sign == 7) {
            this.sign_name = "scorpio";
        }
        if (sign == 8) {
            this.sign_name = "sagittarius";
        }
        if (sign == 9) {
            this.sign_name = "capricorn";
        }
        if (sign == 10) {
            this.sign_name = "aquarius";
        }
        if (sign == 11) {
            this.sign_name = "pisces";
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.new_fragment_daily_horocope, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Reads the same resource that the base class uses for signNum, so sign_name and signNum
        // always refer to the same sign.
        setSignName(getResources().getInteger(R.integer.sign_id));
        mecyac = view.findViewById(R.id.mecyac);
        // Only the monthly section (3) gets the video background and click handler; the other
        // sections leave the image as inflated.
        if (sectionType == 3) {
            mecyac.setBackgroundResource(R.drawable.play_video_horoscope);
            mecyac.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {


                            Intent intent = new Intent(getActivity(), YouTubeActivity.class);
                            intent.putExtra("clip", 1);
                            startActivity(intent);

                        }
                    }
            );
        }


        this.tv_HoroType = view.findViewById(R.id.tv_horoname);
        this.tv_DailyType = view.findViewById(R.id.tv_dailyhorotype);
        this.tv_HoroType.setText(this.getSignRusName());
        // Loads the font asset on every view creation. Typeface.createFromAsset throws if the
        // asset file is absent.
        Typeface type = Typeface.createFromAsset(getActivity().getAssets(), "zrussian.ttf");
        this.tv_HoroType.setTypeface(type);
        setDailyHoroscopeType(sectionType);
        loadDesc();
    }

    private void loadDesc() {

        final Cache cacheHandler = new Cache<GetDailyHoroDescResponse>(new Handler(Looper.getMainLooper()));
        // The parts are joined without separators, so sign 4 with section 2 gives the daily_data
        // value followed by "42".
        final String nameForDescCache = ApiName.daily_data.value() + signNum + sectionType;

        ApiFacade.getInstance().getApiService().getDailyHoroDesc(getBlockNumber(), signNum, sectionType)
                .enqueue(new Callback<GetDailyHoroDescResponse>() {
                    @Override
                    public void onResponse(Call<GetDailyHoroDescResponse> call, Response<GetDailyHoroDescResponse> response) {
                        if (response.isSuccessful()) {
                            final GetDailyHoroDescResponse responseBody = response.body();
                            // Saving the response before showing it means a later failed request
                            // for the same sign and section can fall back to this copy.
                            cacheHandler.save(nameForDescCache, responseBody);
                            handleDescReponceBodyData(responseBody);
                        } else {
                            // A non-2xx response shows the cached copy, if the cache returns one,
                            // instead of the error body.
                            cacheHandler.get(nameForDescCache, new Cache.Callback<GetDailyHoroDescResponse>() {
                                @Override
                                public void success(GetDailyHoroDescResponse data) {
                                    handleDescReponceBodyData(data);
                                }
                            });
                        }
                    }

                    @Override
                    public void onFailure(Call<GetDailyHoroDescResponse> call, Throwable t) {
                        // A network or parsing failure uses the same cache fallback as an HTTP
                        // error.
                        cacheHandler.get(nameForDescCache, new Cache.Callback<GetDailyHoroDescResponse>() {
                            @Override
                            public void success(GetDailyHoroDescResponse data) {
                                handleDescReponceBodyData(data);
                            }
                        });
                    }
                });
    }

    private void handleDescReponceBodyData(GetDailyHoroDescResponse responseDesc) {
        // Returns early if there is no data or no text, or if the view was destroyed before the
        // asynchronous response arrived.
        if (responseDesc == null || responseDesc.horoscope == null ||
                getView() == null)
            return;

        contentTV.setText(responseDesc.horoscope);
        TextView tv_DailyDate = getView().findViewById(R.id.tv_daily_date);
        tv_DailyDate.setText(responseDesc.dailyDate);

        // An empty dailySpecial hides its line; otherwise the line shows that text.
        if (responseDesc.dailySpecial.equals(""))
            getView().findViewById(R.id.tv_daily_special).setVisibility(View.GONE);
        else {
            TextView tv_DailySpecial = getView().findViewById(R.id.tv_daily_special);
            tv_DailySpecial.setText(responseDesc.dailySpecial);
        }
    }


    /**
     * Title for sections 0 to 3. Any other value leaves the inflated text unchanged.
     */
    private void setDailyHoroscopeType(int type) {
        switch (type) {
            case 0:
                this.tv_DailyType.setText(R.string.daily_today_title);
                break;
            case 1:
                this.tv_DailyType.setText(R.string.daily_tomorrow_title);
                break;
            case 2:
                this.tv_DailyType.setText(R.string.weekly_title);
                break;
            case 3:
                this.tv_DailyType.setText(R.string.monthly_title);
                break;

        }
    }



    @Override
    int getBlockNumber() {
        return 1;
    }
}
