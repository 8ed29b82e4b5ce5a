/*
 * Works out which store the device is near: store positions are parsed from the StoreData JSON
 * string resource, and fused location updates feed each new fix through a distance check whose
 * result goes to IGoogleApiClient.onGetStore. A constructor must run first to load the list and
 * build the request and callback. subscribeToLocationUpdates then starts delivery, and
 * unsubscribeToLocationUpdates stops it by removing the same callback object.
 */
package tw.com.bravimex.rjcafe2;

import android.content.Context;
import android.location.Location;
import android.util.Log;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;

import tw.com.bravimex.amwaysdk.Misc;
import tw.com.bravimex.rjcafe2.Misc.IGoogleApiClient;
import tw.com.bravimex.rjcafe2.Misc.Pos;

public class GmsLocationUtil {
	ArrayList<Pos> list;

	private FusedLocationProviderClient mFusedLocationClient;
	private LocationRequest locationRequest;
	private ArrayList distanceList = new ArrayList();
	private IGoogleApiClient iGoogleApiClient;
	private LocationCallback locationCallback;

	public GmsLocationUtil(Context cx, GoogleApiClient mGoogleApiClient, IGoogleApiClient iGoogleApiClient) {
		this.iGoogleApiClient = iGoogleApiClient;
		initGoogleApiClient(cx);
	}

	public GmsLocationUtil(Context context, IGoogleApiClient iGoogleApiClient) {
		this(context, null, iGoogleApiClient);
	}

	private  void initGoogleApiClient(Context cx) {
		Gson gson = new Gson();
		Type type = new TypeToken<ArrayList<Pos>>() {
		}.getType();

		// The resource must hold a JSON array that matches Pos, because its positions drive every
		// lookup done by cal.
		list = gson.fromJson(cx.getString(R.string.StoreData), type);
		mFusedLocationClient = LocationServices.getFusedLocationProviderClient(cx);

		locationRequest = LocationRequest.create();
		locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
		// Updates are requested every 5000 ms at high accuracy, and the fastest interval is also
		// 5000 ms, so fixes come no more than once every five seconds.
		locationRequest.setInterval(5000);
		locationRequest.setFastestInterval(5000);

		locationCallback = new LocationCallback() {
			@Override
			public void onLocationResult(LocationResult locationResult) {
				if (locationResult == null) {
					return;
				}
				for (Location location : locationResult.getLocations()) {
					if (location != null) {
						iGoogleApiClient.onGetStore(cal(location));
					}
				}
			}
		};
	}

	public void subscribeToLocationUpdates() {
		Log.d("miyaki","subscribeToLocationUpdates()");
		try {
			// With a null Looper the library delivers callbacks on the calling thread's looper, so
			// call this from a thread that has one, such as the main thread.
			mFusedLocationClient.requestLocationUpdates(locationRequest,
					locationCallback,
					null);
		} catch (SecurityException e) {
			Log.e("miyaki","Lost location permissions. Couldn't remove updates.");
		}
	}

	public void unsubscribeToLocationUpdates (){
		Log.d("miyaki","unsubscribeToLocationUpdates()");
		mFusedLocationClient.removeLocationUpdates(locationCallback);
	}


	/**
	 * Scans stores in list order and returns the first whose Misc.gps2km distance is below 5, not
	 * the nearest one. With stores at distances 7, 3 and 1, the second store wins. An empty list,
	 * or no store under 5, gives "default".
	 */
	private String cal(Location location) {
		for (int i = 0; i < list.size(); i++) {
			double distance = Misc.gps2km(
					location.getLatitude(), location.getLongitude(),
					list.get(i).getLat(), list.get(i).getLon());
			distanceList.add(distance);
			if (distance < 5) {
				return list.get(i).getStorename();
			}
		}
		return "default";
	}

}
