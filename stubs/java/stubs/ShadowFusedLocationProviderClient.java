// Stand-in for a device part: the Play services fused location client, whose service is missing here.
package stubs;

import android.location.Location;

import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Robolectric shadow of {@link FusedLocationProviderClient}, set up by a test with
 * {@code @Config(shadows = ...)}: the device's last known location is the one the test sets.
 */
@Implements(FusedLocationProviderClient.class)
public class ShadowFusedLocationProviderClient {

    /** The last known location; null when the device knows none. */
    public static Location lastLocation;

    @Implementation
    protected Task<Location> getLastLocation() {
        return Tasks.forResult(lastLocation);
    }
}
