/*
 * Declares the Retrofit endpoints that ApiFacade.getApiService turns into a callable proxy; every
 * method sends a form-encoded POST whose @Field values become the body's keys, and returns a Call
 * that the caller executes or enqueues.
 */
package leo.daily.horoscopes.http;

import leo.daily.horoscopes.http.response.GetCommentsResponse;
import leo.daily.horoscopes.http.response.GetCompHoroDescResponce;
import leo.daily.horoscopes.http.response.GetDailyHoroDescResponse;
import leo.daily.horoscopes.http.response.StateResponse;
import leo.daily.horoscopes.http.response.YouTubeVideoDataResponse;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

public interface ApiService {
    /**
     * Takes the same three integer fields as the all_data.php calls below, but posts them to
     * all_comments.php.
     */
    @FormUrlEncoded
    @POST("all_comments.php")
    Call<GetCommentsResponse> getComments(@Field("horoscope") int horoscope,
                                          @Field("horo_type") int horoType,
                                          @Field("categ_type") int categType);

    @FormUrlEncoded
    @POST("comment_post.php")
    Call<StateResponse> postComment(@Field("comment_type") int postComType,
                                    @Field("key") String postKey,
                                    @Field("posted_name") String postPostedName,
                                    @Field("date") String date,
                                    @Field("root_id") int postRootId,
                                    @Field("comment_content") String postContent
    );


    /**
     * These three methods post identical fields to the same script and differ only in the response
     * class Gson converts the reply into.
     */
    @FormUrlEncoded
    @POST("all_data.php")
    Call<GetDailyHoroDescResponse> getDailyHoroDesc(@Field("horoscope") int horoscope,
                                                    @Field("horo_type") int horoType,
                                                    @Field("categ_type") int categType);

    @FormUrlEncoded
    @POST("all_data.php")
    Call<GetCompHoroDescResponce> getHoroDesc(@Field("horoscope") int horoscope,
                                              @Field("horo_type") int horoType,
                                              @Field("categ_type") int categType);

    @FormUrlEncoded
    @POST("all_data.php")
    Call<YouTubeVideoDataResponse> getVideoData(@Field("horoscope") int horoscope,
                                                @Field("horo_type") int horoType,
                                                @Field("categ_type") int categType);

    /**
     * Sends a single comment_id field and reads the reply as the same StateResponse type
     * postComment uses.
     */
    @FormUrlEncoded
    @POST("comment_like.php")
    Call<StateResponse> like(@Field("comment_id") int id);
}
