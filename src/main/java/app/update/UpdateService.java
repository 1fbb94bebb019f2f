/*
 * Declares the Retrofit GET request that fetches update information.
 */
package app.update;

import com.obbevel.mygold.update.UpdateModel;

import retrofit2.Call;
import retrofit2.http.GET;

public interface UpdateService {

  @GET("/configs/checkUpdate/public")
  Call<UpdateModel> fetchUpdateInfo();
}
