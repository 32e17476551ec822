/*
 * Lists the horoscope videos of one clip (the "clip" extra: 1 monthly, 2 yearly) for the app's
 * sign and opens the tapped one in the phone's video app.
 */
package leo.daily.horoscopes.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Toast;

import java.util.ArrayList;

import leo.daily.horoscopes.R;
import leo.daily.horoscopes.http.ApiFacade;
import leo.daily.horoscopes.http.response.YouTubeVideoDataResponse;
import leo.daily.horoscopes.http.response.Youtube;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class YouTubeActivity extends BaseActivity {

    /**
     * The all_data.php block of the video lists; the clip goes in as the section.
     */
    static final int VIDEO_BLOCK = 4;

    /**
     * Kept in step with titles: row i of the list shows videos.get(i), which is how a tapped
     * position finds its video id, so both lists must always be appended together.
     */
    private final ArrayList<Youtube> videos = new ArrayList<>();
    /**
     * Created in initialize and filled later from the network callback in loadVideos.
     */
    private ArrayAdapter<String> titles;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_youtube);
        // A missing "clip" extra falls back to 1, the monthly list.
        loadVideos(getIntent().getIntExtra("clip", 1));
    }

    @Override
    public void initialize() {
        titles = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1);
        ListView list = (ListView) findViewById(R.id.video_list);
        list.setAdapter(titles);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Position indexes videos directly because titles and videos grow together;
                // tapping the second row, position 1, opens videos.get(1).getId() on the watch
                // URL.
                startActivity(new Intent(Intent.ACTION_VIEW,
                        Uri.parse("https://www.youtube.com/watch?v=" + videos.get(position).getId())));
            }
        });
    }

    private void loadVideos(int clip) {
        // Asks the API for block 4, the sign id from the integer resource and the clip; Retrofit
        // on Android delivers both callbacks on the main thread, so they may touch the adapter.
        ApiFacade.getInstance().getApiService().getVideoData(VIDEO_BLOCK, getResources().getInteger(R.integer.sign_id), clip)
                .enqueue(new Callback<YouTubeVideoDataResponse>() {
                    @Override
                    public void onResponse(Call<YouTubeVideoDataResponse> call, Response<YouTubeVideoDataResponse> response) {
                        // An HTTP error status and an empty body are treated alike: one toast, and
                        // the list stays as it was.
                        if (!response.isSuccessful() || response.body() == null) {
                            showLoadError();
                            return;
                        }
                        // Appends rather than replaces, so each video and its title land at the
                        // same index.
                        for (Youtube video : response.body().getYouTubeArrayList()) {
                            videos.add(video);
                            titles.add(video.getTitle());
                        }
                    }

                    @Override
                    public void onFailure(Call<YouTubeVideoDataResponse> call, Throwable t) {
                        showLoadError();
                    }
                });
    }

    /**
     * One long toast with the video_load_error text serves every failure path.
     */
    private void showLoadError() {
        Toast.makeText(this, R.string.video_load_error, Toast.LENGTH_LONG).show();
    }
}
