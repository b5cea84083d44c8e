/*
 * Initialises the device shopper for a device id in the background once a connectivity probe
 * succeeds. The id is fixed through the static factory, and a probe failure reaches the listener's
 * onError.
 */
package rux.ws.task;

import rux.ws.WSHelper;

public class InitDeviceShopperTask extends AsyncConnectivityTask<Void, Void, Void, InitDeviceShopperTask.DeviceShopperInitListener> {

    String mDeviceId;

    private InitDeviceShopperTask(String deviceId) {
        this.mDeviceId = deviceId;
    }

    public static InitDeviceShopperTask initDeviceShopperForDevice(String deviceId) {
        return new InitDeviceShopperTask(deviceId);
    }

    @Override
    void applyConnectionSuccess() {
        execute();
    }

    @Override
    void applyOnConnectionFailure(String message) {
        mCallback.onError(message);
    }

    @Override
    protected Void doInBackground(Void... params) {
        WSHelper.initDeviceShopper(mDeviceId);
        // The listener is called from doInBackground, so onFinishInitDeviceShopper runs on the
        // worker thread, right after the init returns.
        mCallback.onFinishInitDeviceShopper();
        return null;
    }

    public static interface DeviceShopperInitListener extends WSTaskListener {
        public void onFinishInitDeviceShopper();
    }
}
