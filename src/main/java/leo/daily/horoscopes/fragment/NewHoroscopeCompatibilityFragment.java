/*
 * Compatibility section for block 5. Here sectionType holds the partner's sign index, not a time
 * period. The title pairs the user's sign name with the partner's, set in the custom font. The
 * description is fetched by block, sign and partner, then cached under a key made from the
 * compatibility API name. On an HTTP error or a failed call, the cached copy is shown. Two
 * view-visibility helpers are also defined.
 */
package leo.daily.horoscopes.fragment;

import android.graphics.Rect;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import leo.daily.horoscopes.Const;
import leo.daily.horoscopes.R;
import leo.daily.horoscopes.http.ApiFacade;
import leo.daily.horoscopes.http.Cache;
import leo.daily.horoscopes.http.response.GetCompHoroDescResponce;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class NewHoroscopeCompatibilityFragment extends AbstractSectionFragment implements Const {

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.new_fragment_compatibility_horoscope, container, false);

    }


    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);


        TextView tv_HoroType = view.findViewById(R.id.tv_horotype_sign);
        // For example, signNum 4 with sectionType 0 gives "LEO name + ARIES name". A sectionType
        // outside 0 to 11 throws from getSignRusName.
        tv_HoroType.setText(String.format("%s + %s", getSignRusName(), getSignRusName(sectionType)));
        Typeface type = Typeface.createFromAsset(getActivity().getAssets(), "zrussian.ttf");
        tv_HoroType.setTypeface(type);
        loadDesc();

    }

    private void loadDesc() {
        final Cache cacheHandler = new Cache<GetCompHoroDescResponce>(new Handler(Looper.getMainLooper()));
        // The key is the compatibility API name followed by the sign and partner digits with no
        // separator, so sign 4 with partner 0 ends in "40".
        final String nameForDescCache = ApiName.compatibility.value() + signNum + sectionType;

        ApiFacade.getInstance().getApiService().getHoroDesc(getBlockNumber(), signNum, sectionType)
                .enqueue(new Callback<GetCompHoroDescResponce>() {
                    @Override
                    public void onResponse(Call<GetCompHoroDescResponce> call, Response<GetCompHoroDescResponce> response) {
                        if (response.isSuccessful()) {
                            final GetCompHoroDescResponce responseBody = response.body();
                            // The response is cached before display so that later error or failure
                            // callbacks can reuse it.
                            cacheHandler.save(nameForDescCache, responseBody);
                            handleDescReponceBodyData(responseBody);
                        } else {
                            // A non-2xx response falls back to the cached description for this
                            // sign pair.
                            cacheHandler.get(nameForDescCache, new Cache.Callback<GetCompHoroDescResponce>() {
                                @Override
                                public void success(GetCompHoroDescResponce data) {
                                    handleDescReponceBodyData(data);
                                }
                            });
                        }
                    }

                    @Override
                    public void onFailure(Call<GetCompHoroDescResponce> call, Throwable t) {
                        cacheHandler.get(nameForDescCache, new Cache.Callback<GetCompHoroDescResponce>() {
                            @Override
                            public void success(GetCompHoroDescResponce data) {
                                handleDescReponceBodyData(data);
                            }
                        });
                    }
                });
    }

    private void handleDescReponceBodyData(GetCompHoroDescResponce responseBody) {
        // A null body or null text leaves the content view as it was.
        if (responseBody != null && responseBody.horoDesc != null) {

            contentTV.setText(responseBody.horoDesc);

        }
    }

    /**
     * Returns false for a null or hidden view. Otherwise it intersects the view's global visible
     * rectangle with a rectangle the size of the container anchored at (0,0). intersect also
     * shrinks actualPosition to the overlap.
     */
    public static boolean isVisible(View view, ViewGroup container) {
        if (view == null) {
            return false;
        }
        if (!view.isShown()) {
            return false;
        }
        final Rect actualPosition = new Rect();
        view.getGlobalVisibleRect(actualPosition);
        final Rect screen = new Rect(0, 0, container.getWidth(), container.getHeight());
        return actualPosition.intersect(screen);
    }

    /**
     * Passes the parent's hit rectangle into getLocalVisibleRect, which overwrites it and returns
     * whether any part of the view is visible.
     */
    private boolean checkViewAndUpdate(View view, ViewGroup parent) {
        Rect r = new Rect();
        parent.getHitRect(r);
        return view.getLocalVisibleRect(r);
    }

    @Override
    int getBlockNumber() {
        return 5;
    }
}
