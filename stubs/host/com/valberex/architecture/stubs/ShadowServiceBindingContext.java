/*
 * Stand-in for Android's service manager under Robolectric (which only records binds): a bind to a
 * service class of the app creates that service, binds it and hands its binder to the connection;
 * binding a connection that is bound already changes nothing; the unbind destroys it, as Android
 * does for a service that is only bound. Tests enable it with
 * @Config(shadows = ShadowServiceBindingContext.class).
 */
package com.valberex.architecture.stubs;

import android.app.Service;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowContextImpl;

import java.util.HashMap;
import java.util.Map;

@Implements(className = ShadowContextImpl.CLASS_NAME, isInAndroidSdk = false)
public class ShadowServiceBindingContext extends ShadowContextImpl {
    private final Map<ServiceConnection, ServiceController<? extends Service>> bound = new HashMap<>();

    @Implementation
    @SuppressWarnings("unchecked")
    protected boolean bindService(Intent intent, ServiceConnection connection, int flags) {
        Class<? extends Service> serviceClass;
        try {
            serviceClass = (Class<? extends Service>) Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            return false;
        }
        ServiceController<? extends Service> already = bound.get(connection);
        if (already != null && serviceClass.isInstance(already.get())) {
            return true; // a connection already bound to the service gets nothing new, as on Android
        }
        ServiceController<? extends Service> controller = Robolectric.buildService(serviceClass, intent).create();
        IBinder binder = controller.get().onBind(intent);
        bound.put(connection, controller);
        new Handler(Looper.getMainLooper()).post(() -> connection.onServiceConnected(intent.getComponent(), binder));
        return true;
    }

    /** Whether a service of this class is bound through this context now. */
    public boolean isBound(Class<? extends Service> serviceClass) {
        return bound.values().stream().anyMatch(controller -> serviceClass.isInstance(controller.get()));
    }

    @Implementation
    protected void unbindService(ServiceConnection connection) {
        ServiceController<? extends Service> controller = bound.remove(connection);
        if (controller == null) {
            throw new IllegalArgumentException("Service not registered: " + connection);
        }
        controller.destroy();
    }
}
