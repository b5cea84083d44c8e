package rux.app.bus;

import com.squareup.otto.Bus;

/**
 * The app's one event bus. Posts and registrations must happen on the main thread.
 */
public final class BusProvider {
    /**
     * Created once for the whole process; the private constructor keeps it the only bus.
     */
    private static final Bus BUS = new Bus();

    public static Bus getInstance() {
        return BUS;
    }

    private BusProvider() {
    }
}
