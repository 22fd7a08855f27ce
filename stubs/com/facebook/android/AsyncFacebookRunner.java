/*
 * Stand-in for the Facebook SDK's AsyncFacebookRunner (the Facebook upload service): nothing is uploaded.
 * request keeps the parameters and HTTP method it was last handed and answers the listener's
 * onComplete with an empty response.
 */
package com.facebook.android;

import android.os.Bundle;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.MalformedURLException;

public class AsyncFacebookRunner {

    public static Bundle lastParameters;
    public static String lastHttpMethod;

    public AsyncFacebookRunner(Facebook fb) {
    }

    public void request(String graphPath, Bundle parameters, String httpMethod, RequestListener listener,
            Object state) {
        lastParameters = parameters;
        lastHttpMethod = httpMethod;
        // Answers synchronously here; the SDK answers from a background thread.
        listener.onComplete("", state);
    }

    public interface RequestListener {
        void onComplete(String response, Object state);

        void onIOException(IOException e, Object state);

        void onFileNotFoundException(FileNotFoundException e, Object state);

        void onMalformedURLException(MalformedURLException e, Object state);

        void onFacebookError(FacebookError e, Object state);
    }
}
