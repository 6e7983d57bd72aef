package br.com.belrenex.taxi.drivermachine.util.location;

import br.com.belrenex.taxi.drivermachine.gps.GPSDataObj;

/**
 * Smooths lat/lng with a one-dimensional Kalman filter. Variance holds accuracy squared, and -1
 * marks the filter as not yet initialised.
 */
public class SimpleKalmanFilter {

    private long TimeStamp_milliseconds;

    private double lat;
    private double lng;

    private final float MinAccuracy = 1;
    private float speed = 0;

    private float variance = -1;

	public SimpleKalmanFilter() {
	}

	public long get_TimeStamp() {
		return TimeStamp_milliseconds;
}

	public double get_lat() {
		return lat;
	}

	public double get_lng() {
		return lng;
	}

	public float get_accuracy() {
		// Before the first process or setState call the variance is -1, so this returns NaN.
		return (float) Math.sqrt(variance);
}

    public void setState(double lat, double lng, float accuracy, long TimeStamp_milliseconds) {
		this.lat = lat;
		this.lng = lng;
		variance = accuracy * accuracy;
		this.TimeStamp_milliseconds = TimeStamp_milliseconds;
	}

    public GPSDataObj process(GPSDataObj gpsDataObj) {

    	float accuracy = gpsDataObj.getAcuracia();
    	double lat = gpsDataObj.getLatitude();
    	double lng = gpsDataObj.getLongitude();
    	long momento = gpsDataObj.getQuando();

		// Flooring accuracy at 1 keeps the measurement variance positive, so the gain's divisor is
		// never zero.
		if (accuracy < MinAccuracy) accuracy = MinAccuracy;
		if (variance < 0) {
			// if variance < 0, object is unitialised, so initialise with current values
			this.TimeStamp_milliseconds = momento;
			this.lat = lat;
			this.lng = lng;
			variance = accuracy * accuracy;
			this.speed = gpsDataObj.getVelocidade();
		} else {

			this.speed = gpsDataObj.getVelocidade();

			// else apply Kalman filter methodology
            if (speed > 0) {
                // Uncertainty grows by speed² times elapsed seconds. For example, speed 10 over
                // 2000 ms adds 200.
                long TimeInc_milliseconds = momento - this.TimeStamp_milliseconds;
                if (TimeInc_milliseconds > 0) {
                    // time has moved on, so the uncertainty in the current position increases
                    variance += speed * speed * TimeInc_milliseconds / 1000.0F;
                }
            }

			// The timestamp advances even when speed is 0, so the next increase covers only the
			// next interval.
			this.TimeStamp_milliseconds = momento;

			// Kalman gain matrix K = Covarariance * Inverse(Covariance + MeasurementVariance)
			// NB: because K is dimensionless, it doesn't matter that variance has different units to lat and lng
			float K  = variance / (variance + accuracy * accuracy);
			// apply K
			this.lat += K * (lat - this.lat);
			// Example: variance 100 and accuracy 10 give K = 0.5. The estimate moves halfway to
			// the fix and variance drops to 50.
			this.lng += K * (lng - this.lng);

			// new Covarariance  matrix is (IdentityMatrix - K) * Covarariance
			variance = (1 - K) * variance;
		}

		return this.getGPSDataObj();

	}

	/**
	 * Returns a new object on each call, flagged as filtered.
	 */
	public GPSDataObj getGPSDataObj() {
        GPSDataObj obj = new GPSDataObj(this.lng, this.lat);
        obj.setAcuracia(get_accuracy());
        obj.setVelocidade(this.speed);
        obj.setQuando(this.TimeStamp_milliseconds);
        obj.setKalmanFilter(true);
		return obj;
	}

}
