/*
 * A lifecycle callback that, when executed, passes the stored Bundle and the callback's timestamp
 * to the client's service to set a conditional user property.
 */
package app.data;

import android.os.Bundle;

final class ConditionalPropertySetter extends MeasurementClient.LifecycleCallback {
    private final MeasurementClient client;
    private final Bundle bundle;

    ConditionalPropertySetter(MeasurementClient client, Bundle bundle) {
        client.super();
        this.client = client;
        this.bundle = bundle;
    }

    @Override
    final void execute() {
        client.service.setConditionalUserProperty(bundle, timestamp);
    }
}
