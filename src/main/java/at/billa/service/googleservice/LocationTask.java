/*
 * Gets one low-power location fix from the Google Play services fused location API and turns it
 * into the whole-metre distance to the nearest store, using Bolts tasks. getLocation first waits
 * for the shared GoogleApiClient to connect (or goes on at once if it is already connected), then
 * requests a single update whose listener completes a second task. getDistanceToNextStore chains
 * calculateDistance onto that fix, and calculateDistance runs the store lookup on a background
 * thread. A failed connection ends the chain with a ConnectionError, so no request or distance
 * step runs.
 */
package at.billa.service.googleservice;

import android.annotation.SuppressLint;
import android.content.Context;
import android.location.Location;
import android.os.Bundle;

import at.billa.service.importer.store.StoreHelper;
import at.billa.service.importer.store.model.Store;
import at.billa.service.webservices.general.InputCallable;

import bolts.Continuation;
import bolts.Task;
import bolts.TaskCompletionSource;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;

/**
 * This class takes care of getting a Location and calculates
 * the distance to next store.
 */
@SuppressLint("MissingPermission")
public class LocationTask {

    /**
     * Asks for a single update at low-power priority; one instance is shared by every
     * LocationTask.
     */
    private static final LocationRequest locationRequest = new LocationRequest().setPriority(LocationRequest.PRIORITY_LOW_POWER).setNumUpdates(1);
    private Context context;
    private GoogleApiClient googleApiClient;

    public LocationTask(Context context) {
        // Keeps the application context, which outlives any activity, for the client builder and
        // the store helper.
        this.context = context.getApplicationContext();
    }

    public Task<Integer> getDistanceToNextStore() {
        // onSuccessTask runs the step only on success; errors and cancellation pass straight
        // through to the returned task.
        return getLocation().onSuccessTask(new Continuation<Location, Task<Integer>>() {
            @Override
            public Task<Integer> then(Task<Location> task) throws Exception {
                return calculateDistance(task.getResult());
            }
        });
    }

    private Task<Integer> calculateDistance(Location location) {
        return Task.callInBackground(new InputCallable<Integer, Location>(location) {
            @Override
            protected Integer call(Location location) throws Exception {
                Store store = StoreHelper.getInstance(context).getNearestStore(location);
                // distanceBetween writes the distance to element 0 and may also write bearings to
                // elements 1 and 2, so the array has three slots.
                float[] distance = new float[3];
                Location.distanceBetween(store.getLatitude(), store.getLongitude(), location.getLatitude(), location.getLongitude(), distance);
                // Metres truncated to a whole number; for example 1234.7 becomes 1234.
                return (int) distance[0];
            }
        });
    }

    public Task<Location> getLocation() {
        TaskCompletionSource<Location> taskCompletionSource = new TaskCompletionSource<>();

        initGoogleApiClient(taskCompletionSource);

        // The first task completes with null once the client is connected, and only then is the
        // location request made, because it needs a connected client.
        return taskCompletionSource
                .getTask().onSuccessTask(new Continuation<Location, Task<Location>>() {
                            @Override
                            public Task<Location> then(Task<Location> task) throws Exception {
                                TaskCompletionSource<Location> locationTaskCompletionSource = new TaskCompletionSource<>();
                                LocationServices.FusedLocationApi.requestLocationUpdates(googleApiClient, locationRequest,
                                        new LocationListener(locationTaskCompletionSource));

                                return locationTaskCompletionSource.getTask();
                            }
                        }
                );
    }

    private void initGoogleApiClient(TaskCompletionSource<Location> taskCompletionSource) {
        if (googleApiClient != null && googleApiClient.isConnected()) {
            // A client that is already connected is reused, and the chain goes on at once.
            taskCompletionSource.setResult(null);
        } else {
            GoogleConnectionCallback connectionCallback = new GoogleConnectionCallback(taskCompletionSource);
            // Otherwise a new client replaces the field, with one callback object handling both
            // success and failure for this call's completion source.
            googleApiClient = new GoogleApiClient.Builder(context)
                    .addConnectionCallbacks(connectionCallback)
                    .addOnConnectionFailedListener(connectionCallback)
                    .addApi(LocationServices.API).build();
            googleApiClient.connect();
        }
    }

    private static class LocationListener implements com.google.android.gms.location.LocationListener {

        private TaskCompletionSource<Location> taskCompletionSource;

        public LocationListener(TaskCompletionSource<Location> taskCompletionSource) {
            this.taskCompletionSource = taskCompletionSource;
        }

        @Override
        public void onLocationChanged(Location location) {
            // setNumUpdates(1) on the request limits this to one callback, so the task is set only
            // once.
            taskCompletionSource.setResult(location);
        }
    }

    private static class GoogleConnectionCallback implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {

        private TaskCompletionSource<Location> taskCompletionSource;

        public GoogleConnectionCallback(TaskCompletionSource<Location> taskCompletionSource) {
            this.taskCompletionSource = taskCompletionSource;
        }

        @Override
        public void onConnected(Bundle bundle) {
            // trySetResult does nothing instead of throwing if the source is already complete.
            taskCompletionSource.trySetResult(null);
        }

        @Override
        public void onConnectionSuspended(int cause) {
        }

        @Override
        public void onConnectionFailed(ConnectionResult connectionResult) {
            // Turns the failure into an error on the task, which makes the onSuccessTask steps
            // pass it on instead of running.
            taskCompletionSource.trySetError(new ConnectionError(connectionResult));
        }
    }

    private static class ConnectionError extends Exception {
        public ConnectionError(ConnectionResult connectionResult) {
            // The exception message is the ConnectionResult's string form.
            super(connectionResult.toString());
        }
    }
}
