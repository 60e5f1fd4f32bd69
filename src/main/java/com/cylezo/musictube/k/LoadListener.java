package com.cylezo.musictube.k;

public interface LoadListener {

    void onStart();

    void onSuccess();

    void onFailure();
}
