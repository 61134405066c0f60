/*
 * Keeps one process-wide socket.io client for the chat server. getInstance replaces the stored
 * context on every call, and establishNewConnection builds and connects a new socket whose
 * listeners use that context. On connect the listener sends the stored token in an authenticate
 * event, and each data event is rebroadcast locally as a string extra. The socket is replaced or
 * cleared only by establishNewConnection and disconnectAndDeleteConnection.
 */
package com.ixrovex.android.singletons;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.ixrovex.android.utils.AppPreferences;

import io.socket.client.IO;
import io.socket.client.Socket;
import io.socket.emitter.Emitter;

import java.net.URISyntaxException;
import java.security.SecureRandom;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;

import okhttp3.OkHttpClient;

import org.json.JSONException;
import org.json.JSONObject;

public class SocketSingleton {
    private Context context;
    private Socket socket;
    private static SocketSingleton instance = null;

    private SocketSingleton(Context context) {
        this.context = context;
    }

    public static SocketSingleton getInstance(Context context) {
        if (instance == null) {
            // The unsynchronized null check is a fast path; getSync repeats it under the class
            // lock, so concurrent first calls that reach getSync share one object.
            instance = SocketSingleton.getSync(context);
        }
        // Listeners read this field when events fire, so the context from the latest getInstance
        // call is the one used for preferences and broadcasts.
        instance.context = context;
        return instance;
    }

    public static synchronized SocketSingleton getSync(Context context) {
        if (instance == null) {
            instance = new SocketSingleton(context);
        }
        return instance;
    }

    public Socket getSocket() {
        return socket;
    }

    public void establishNewConnection() {
        // The field becomes null when the URI cannot be parsed, so callers of getSocket must check
        // for null.
        socket = getChatServerSocket();
    }

    /**
     * Disconnects the socket, also one still connecting, which would otherwise authenticate later
     * with whatever token is stored then. It then clears the static reference, so the next
     * getInstance builds a new object that has no socket.
     */
    public void disconnectAndDeleteConnection() {
        if (socket != null) {
            socket.disconnect();
        }
        instance = null;
        socket = null;
    }

    private Socket getChatServerSocket() {
        try {
            IO.Options options = new IO.Options();
            // forceNew makes IO.socket build its own manager instead of reusing one cached for the
            // same URL; after a drop, reconnection attempts start after one second.
            options.forceNew = true;
            options.reconnection = true;
            options.reconnectionDelay = 1000;

            SSLContext mySSLContext = getSSLContextForSecuredSocket();

            // default certificate and hostname verification
            OkHttpClient okHttpClient = new OkHttpClient.Builder().build();

            // default settings for all sockets
            IO.setDefaultOkHttpWebSocketFactory(okHttpClient);
            IO.setDefaultOkHttpCallFactory(okHttpClient);

            // set as an option
            options.callFactory = okHttpClient;
            options.webSocketFactory = okHttpClient;

            if (null != mySSLContext) {
                options.secure = false;
            }
            final Socket mSocket = IO.socket("https://www.chat-server.example/", options);
            mSocket.on(Socket.EVENT_CONNECT, new Emitter.Listener() {

                @Override
                public void call(Object... args) {

                    try {
                        Log.e("Socket", "Connected" + args.length);
                        JSONObject jsonObjectToken = new JSONObject();
                        // The token is read from preferences each time the connect event fires,
                        // including after a reconnect, so a token stored after startup is used on
                        // the next connection.
                        jsonObjectToken.put("token", AppPreferences.getString("prefs_token", "", context));

                        mSocket.emit("authenticate", jsonObjectToken);

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

            }).on("authenticated", new Emitter.Listener() {

                @Override
                public void call(Object... args) {
                    Log.e("Socket", "Authenticated" + args.length);


                }

            }).on("data", new Emitter.Listener() {

                @Override
                public void call(Object... args) {
                    if (args.length > 0) {
                        Intent intent = new Intent("broadcast_socket_data");
                        // Concatenating with an empty string turns the first argument into its
                        // string form through toString, and a null argument becomes the text null.
                        intent.putExtra("key_socket_data", args[0] + "");
                        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
                        Log.e("Socket", "data" + args[0]);
                    }


                }

            }).on(Socket.EVENT_MESSAGE, new Emitter.Listener() {

                @Override
                public void call(Object... args) {
                    Log.d("Socket", "call() called with: args = [" + args + "]");

                }

            }).on(Socket.EVENT_DISCONNECT, new Emitter.Listener() {

                @Override
                public void call(Object... args) {
                    Log.e("Socket", "Disconnected..");
                }

            });
            // Listeners are registered before connect, so the first connect event is not missed.
            mSocket.connect();
            return mSocket;
        } catch (URISyntaxException e) {
            e.printStackTrace();

        }
        return null;
    }

    private SSLContext getSSLContextForSecuredSocket() {
        SSLContext ctx = null;
        try {
            ctx = SSLContext.getInstance("TLS");
            // null trust managers select the platform's default certificate checks
            ctx.init(null, null, new SecureRandom());
        } catch (Exception ex) {
            ex.printStackTrace();
            // Any failure, such as TLS being unavailable, yields null.
            return null;
        }
        return ctx;
    }

    public static class RelaxedHostNameVerifier implements HostnameVerifier {
        @Override
        public boolean verify(String hostname, SSLSession session) {
            return true;
        }
    }
}
