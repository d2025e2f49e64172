package com.telvinor.android.repositories.service.api;

import com.telvinor.android.repositories.cleanup.model.requestresult.AreasResult;
import com.telvinor.android.repositories.cleanup.model.requestresult.RequestResult;
import com.telvinor.android.repositories.featureurls.FeatureUrlsResult;
import com.telvinor.android.repositories.menu.model.Menu;
import com.telvinor.android.repositories.restaurant.model.Restaurant;

import kotlinx.coroutines.Deferred;

import retrofit2.Response;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;

import rx.Observable;

/**
 * Retrofit service declaring the menu and restaurant endpoints, with live and staging base URLs
 * kept as constants. Most calls return an RxJava Observable of a Response, which keeps the HTTP
 * status alongside the parsed body.
 */
public interface ApiRequestManager {

    String LIVE_MENU_ENDPOINT_URL = "https://menu-api.production.example/";
    String LIVE_RESTAURANT_ENDPOINT_URL = "https://restaurant-api.production.example";

    String STAGE_MENU_ENDPOINT_URL = "http://menu-api.staging.example/";
    String STAGE_RESTAURANT_ENDPOINT_URL = "http://restaurant-api.staging.example";

    /**
     * Posts to the base URL itself; getDeferred makes the same call but returns a Kotlin coroutine
     * Deferred.
     */
    @POST("?")
    Observable<Response<RequestResult>> getData();

    @POST("?")
    Deferred<Response<RequestResult>> getDeferred();

    /**
     * A leading slash resolves from the host root and drops any path in the base URL, while the
     * relative path of validateDeliveryArea keeps it.
     */
    @GET("/restaurant/{id}")
    Observable<Response<Restaurant>> getRestaurant(@Path("id") String id);

    @GET("/get_apis.php")
    Observable<Response<FeatureUrlsResult>> getFeatureUrls();

    @GET("api/areas/validate?")
    Observable<Response<AreasResult>> validateDeliveryArea(@Query("location") String location, @Query("latitude") double latitude, @Query("longitude") double longitude);

    @GET("/restaurant/{id}/menu/all?")
    Observable<Response<Menu>> getMenuAndTopSellers(@Path("id") String restaurantId);
}
