// Stand-in for GameSparks' GSEventConsumer: receives a request's response on the main looper.
package com.gamesparks.sdk;

public interface GSEventConsumer<T> {
    void onEvent(T response);
}
