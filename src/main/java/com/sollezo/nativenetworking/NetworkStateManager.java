/*
 * Tracks whether the device is online, keeping both the latest and the previous connectivity state
 * in one lazily created shared instance. Callers pass a connectivity-change Intent and a Context
 * to updateNetworkState, which reads the active network, records the new state and broadcasts
 * NETWORK_STATE_CHANGED with both states only when the state has changed. isConnectedToNetwork
 * performs the same check on demand without touching the stored states.
 */
package com.sollezo.nativenetworking;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;

import com.sollezo.main.eventbus.BroadcastEvent;
import com.sollezo.utils.BroadcastUtils;

import lombok.Getter;

public class NetworkStateManager {
    @Getter
    public NetworkState currentNetworkState;
    @Getter
    public NetworkState previousNetworkState;

    public static NetworkStateManager instance;

    /**
     * Both states start as Unknown, so the first update that reaches a decision always differs
     * from Unknown and broadcasts.
     */
    public NetworkStateManager() {
        this.previousNetworkState = NetworkState.Unknown;
        this.currentNetworkState = NetworkState.Unknown;
    }

    /**
     * Lazily created on first call and reused afterwards.
     */
    public static NetworkStateManager getInstance() {
        if (instance == null) {
            instance = new NetworkStateManager();
        }

        return instance;
    }

    public enum NetworkState {
        Unknown,
        Online,
        Offline
    }

    /**
     * Returns false for a null context, a missing ConnectivityManager, no active network, or an
     * active network whose state is not CONNECTED.
     */
    public boolean isConnectedToNetwork(Context context) {
        boolean connected = false;
        if (context == null) {
            return connected;
        }

        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivityManager == null) {
            return connected;
        }

        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        if ((networkInfo != null) && (networkInfo.getState() == NetworkInfo.State.CONNECTED)) {
            connected = true;
        }

        return connected;
    }

    public void updateNetworkState(Intent intent, Context context) {
        // The previous state is copied first; if the method then returns early, both fields are
        // equal, so no change is reported.
        this.previousNetworkState = this.currentNetworkState;

        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivityManager == null) {
            return;
        }

        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();

        // Any outcome other than CONNECTED, including no active network at all, ends as Offline
        // whatever the intent extra holds.
        if ((networkInfo != null) && (networkInfo.getState() == NetworkInfo.State.CONNECTED)) {
            this.currentNetworkState = NetworkState.Online;
        } else {
            boolean noConnectivity = intent.getBooleanExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, false);
            if (noConnectivity) {
                this.currentNetworkState = NetworkState.Offline;
            } else {
                this.currentNetworkState = NetworkState.Offline;
            }
        }

        // Example: going from Unknown to Online broadcasts, but a later Online to Online update
        // does not.
        if (this.currentNetworkState != this.previousNetworkState) {
            Bundle bundle = new Bundle();
            bundle.putSerializable("BROADCAST_PARAM_PREVIOUS_NETWORK_STATE", this.previousNetworkState);
            bundle.putSerializable("BROADCAST_PARAM_CURRENT_NETWORK_STATE", this.currentNetworkState);
            BroadcastUtils.sendBroadcastWithBundle(BroadcastEvent.BroadcastEventAction.NETWORK_STATE_CHANGED, bundle);
        }
    }
}
