/*
 * Creates a map view delegate on demand and runs lifecycle tasks against it. Callers pass tasks to
 * onCreateDelegate. If a delegate exists, the task runs at once. Otherwise the task is queued in
 * pendingTasks, any saved instance state is merged into savedState, and a remote map view is
 * requested from the creator loader, wrapped in a MapViewDelegate and handed to the listener. Map
 * callbacks collected while no delegate existed are then passed to the delegate. removeTasksAbove
 * trims queued tasks from the tail, and showErrorView builds a fallback message with an optional
 * action button inside a MapView.
 */
package maps;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.RemoteException;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.maps.GoogleMapOptions;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.model.RuntimeRemoteException;

import callbacks.LifecycleCallback;
import clicks.StartIntentClickListener;
import deferred.PendingTask;
import deferred.WrappedObject;
import errortext.ErrorStrings;
import mapsinternal.MapCreator;
import mapsinternal.RemoteMapViewDelegate;
import mapsloader.CreatorLoader;
import playservices.PlayServicesChecker;
import playservices.PlayServicesVersion;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;

public final class MapLifecycleDelegate {
    public MapViewDelegate mapDelegate;
    /**
     * Stays null until the first task is queued in onCreateDelegate. removeTasksAbove dereferences
     * it, so it must not be called before then.
     */
    public LinkedList pendingTasks;
    public LifecycleCallback mapListener;
    /**
     * Starts as a clone of the first saved bundle. Later bundles are merged in with putAll, so on
     * duplicate keys the later value wins.
     */
    public Bundle savedState;
    public final LifecycleCallback lifecycleListener;
    /**
     * Holds callbacks until a delegate exists. They are added to the delegate after creation and
     * the list is cleared, so none is added twice.
     */
    public final ArrayList mapCallbacks = new ArrayList<>();
    public final ViewGroup container;
    public final Context context;
    public final GoogleMapOptions options;

    public MapLifecycleDelegate(ViewGroup parentView, Context context, GoogleMapOptions options) {
        // Built once here with this delegate. onCreateDelegate copies it into mapListener before
        // requesting a remote view.
        this.lifecycleListener = new LifecycleCallback(this, 14);
        this.container = parentView;
        this.context = context;
        this.options = options;
    }

    public static void showErrorView(MapView mapView) {
        PlayServicesChecker googleApiAvailability = PlayServicesChecker.INSTANCE;
        Context mapViewContext = mapView.getContext();
        // A single availability code drives the message text, the button label and the resolution
        // intent.
        int errorCode = googleApiAvailability.checkAvailability(mapViewContext, PlayServicesVersion.VERSION_CODE);
        String errorMessage = ErrorStrings.getMessage(mapViewContext, errorCode);
        String actionString = ErrorStrings.getButtonText(mapViewContext, errorCode);
        LinearLayout container = new LinearLayout(mapView.getContext());
        // Vertical, so the button stacks below the message.
        container.setOrientation(LinearLayout.VERTICAL);
        container.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        mapView.addView(container);
        TextView textView = new TextView(mapView.getContext());
        textView.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        textView.setText(errorMessage);
        container.addView(textView);
        // The button is added only when a resolution intent exists. Otherwise the error view shows
        // just the message.
        Intent intent = googleApiAvailability.getResolutionIntent(errorCode, mapViewContext, null);
        if (intent != null) {
            Button button = new Button(mapViewContext);
            button.setId(android.R.id.button1);
            button.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            button.setText(actionString);
            container.addView(button);
            button.setOnClickListener(new StartIntentClickListener(mapViewContext, intent));
        }
    }

    /**
     * Pops from the tail while the last task's state is at least priority, and stops at the first
     * lower one. For example, states [1, 2, 5] with priority 2 leave [1], but [5, 1, 3] leave [5,
     * 1], because removal stops at 1.
     */
    public final void removeTasksAbove(int priority) {
        while (!this.pendingTasks.isEmpty() && ((PendingTask) this.pendingTasks.getLast()).getState() >= priority) {
            this.pendingTasks.removeLast();
        }
    }

    /**
     * Runs task at once if the delegate exists; otherwise it queues task and tries to create the
     * delegate.
     */
    public final void onCreateDelegate(Bundle savedInstanceState, PendingTask task) {
        if (this.mapDelegate != null) {
            task.run();
            return;
        }
        // Lazily creates the queue, so pendingTasks is non-null after any call in which no
        // delegate existed.
        if (this.pendingTasks == null) {
            this.pendingTasks = new LinkedList();
        }
        this.pendingTasks.add(task);
        // Cloning the first bundle keeps later putAll merges from writing into the caller's
        // bundle.
        if (savedInstanceState != null) {
            Bundle savedState = this.savedState;
            if (savedState == null) {
                this.savedState = (Bundle) savedInstanceState.clone();
            } else {
                savedState.putAll(savedInstanceState);
            }
        }
        LifecycleCallback listener = this.lifecycleListener;
        this.mapListener = listener;
        // The listener comes from a final field set in the constructor. The mapDelegate check
        // repeats the earlier one.
        if (listener != null && this.mapDelegate == null) {
            try {
                // Locking on the class serializes ensureInitialized across all instances that
                // share this process.
                synchronized (BaseComponent.class) {
                    BaseComponent.ensureInitialized(this.context);
                }
                MapCreator creator = CreatorLoader.getCreator(this.context);
                RemoteMapViewDelegate remoteView = creator.newMapView(new WrappedObject(this.context), this.options);
                // If no remote view is returned, the method exits with the task still queued and
                // no listener notified.
                if (remoteView == null) {
                    return;
                }
                // The loop below dereferences mapDelegate, so onDelegateCreated is expected to
                // have set it by this point.
                this.mapListener.onDelegateCreated(new MapViewDelegate(this.container, remoteView));
                Iterator it = this.mapCallbacks.iterator();
                while (it.hasNext()) {
                    MapCallback callback = (MapCallback) it.next();
                    this.mapDelegate.addCallback(callback);
                }
                this.mapCallbacks.clear();
            } catch (RemoteException e) {
                // A RemoteException is rethrown unchecked. If Play services are unavailable, the
                // catch below does nothing, so the task stays queued and no delegate is made.
                throw new RuntimeRemoteException(e);
            } catch (GooglePlayServicesNotAvailableException e2) {
            }
        }
    }
}
