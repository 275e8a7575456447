/*
 * Holds the Service that takes conditional user properties; its inner LifecycleCallback stamps
 * wall-clock time when made, and subclasses put their work in execute().
 */
package app.data;

import android.os.Bundle;

final class MeasurementClient {
    final Service service;

    MeasurementClient(Service service) {
        this.service = service;
    }

    interface Service {
        void setConditionalUserProperty(Bundle property, long timestamp);
    }

    abstract class LifecycleCallback {
        // When the callback was made (wall clock).
        final long timestamp = System.currentTimeMillis();

        abstract void execute();
    }
}
