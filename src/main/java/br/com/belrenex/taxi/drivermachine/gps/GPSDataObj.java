/*
 * Holds one location reading (coordinates, accuracy, timestamp, optional speed and some flags) and
 * converts it to other forms. serializeToString writes a bracketed comma list that the String
 * constructor parses back, toGPX writes a track-point line, and getLatLng builds a map coordinate.
 * Equality compares only coordinates truncated to micro-degrees, ignoring time, accuracy and
 * speed. The static zoomSpan fits a GoogleMap camera around a set of points and returns their
 * center.
 */
package br.com.belrenex.taxi.drivermachine.gps;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

/**
 * Representation of a GPS reading.
 * 
 */
public class GPSDataObj implements Serializable {
	
	private static final long serialVersionUID = -7312224246456876106L;
	
	public GPSDataObj(){}
    
    // Parses the format produced by serializeToString()
    public GPSDataObj(String string) {
    	if (string == null || string.length() == 0){
    		return; 
    	} else {
    		// This strips the first and last characters, the brackets. For example,
    		// "[-23.5,-46.6,5.0,1000,12.5]" gives five fields: latitude, longitude, accuracy,
    		// timestamp and speed.
    		string = string.substring(1, string.length() - 1);
    		String vals[] = string.split(",");
    		if (vals.length == 0){
    			return;
    		}
    		// With fewer than four fields an ArrayIndexOutOfBoundsException is thrown, and a
    		// non-numeric value throws NumberFormatException. Both reach the caller, because only
    		// the speed field is guarded.
    		this.latitude = Double.parseDouble(vals[0]);
    		this.longitude = Double.parseDouble(vals[1]);
    		this.acuracia = Float.parseFloat(vals[2]);
    		this.quando = Long.parseLong(vals[3]);
    		try{
    			// serializeToString writes "null" when there is no speed; parseFloat fails on it
    			// and the catch restores null. A missing fifth field ends the same way.
    			this.velocidade = Float.parseFloat(vals[4]);
			} catch (Throwable e){
				this.velocidade = null;
			}
    	}
    }
    
    /**
     * The comparison uses truncated micro-degrees, so for example latitudes -23.5000004 and
     * -23.5000001 both become -23500000 and count as equal.
     */
    public boolean equals(Object obj) {
		
    	if ((obj instanceof GPSDataObj)){
	    	GPSDataObj gpsObj= (GPSDataObj)obj;
	        return gpsObj.getLatitudeE6() == this.getLatitudeE6() && gpsObj.getLongitudeE6() == this.getLongitudeE6();
    	} else {
    		return false;
    	}
    }

    /**
     * Longitude comes first here, unlike the LatLng(latitude, longitude) order used in getLatLng.
     */
    public GPSDataObj(double longitude, double latitude) {
    	this.longitude = longitude;
    	this.latitude = latitude;
    }
    
	public LatLng getLatLng(){
		return new LatLng(latitude, longitude);
	}
    
	private double longitude;
    private double latitude;
    private float acuracia;
    private int leiturasEfetuadas;
    private long quando;    
    private Float velocidade;
    private boolean fromPrefs;    
    private boolean isMock;
    private String fluxo;
    private boolean kalmanFilter;
    
	public String getLongitudeString() {
		// This rounds to six decimals: 46.1234567 becomes 46123456.7, rounds to 46123457 and
		// prints 46.123457. getLongitudeE6 would truncate it to 46123456 instead.
		double val = (double)Math.round(longitude * 1E6);
		return String.valueOf(val / 1E6);
	}

	public double getLongitude() {
		return longitude;
	}
	
	/**
	 * The int cast truncates toward zero, so the result can differ by one from the rounded value
	 * in the String getter.
	 */
	public int getLongitudeE6() {
		return (int)(longitude * 1E6);
	}
	
	public void setLongitude(double longitude) {
		this.longitude = longitude;
	}
	
	public String getLatitudeString() {
		double val = (double)Math.round(latitude * 1E6);
		return String.valueOf(val / 1E6);
	}

	public int getLatitudeE6() {
		return (int)(latitude * 1E6);
	}
	
	public double getLatitude() {
		return latitude;
	}
	
	public void setLatitude(double latitude) {
		this.latitude = latitude;
	}
    
    public float getAcuracia() {
		return acuracia;
	}
	
	public void setAcuracia(float acuracia) {
		this.acuracia = acuracia;
	}
	
	public int getLeiturasEfetuadas() {
		return leiturasEfetuadas;
	}

	public void setLeiturasEfetuadas(int leiturasEfetuadas) {
		this.leiturasEfetuadas = leiturasEfetuadas;
	}
	
	public void addLeiturasEfetuadas() {
		this.leiturasEfetuadas++;
	}
	
	//Timestamp
	public long getQuando() {
		return quando;
	}
	
	public void setQuando(long quando) {
		this.quando = quando;
	}
	
	public static LatLng zoomSpan(LatLng[] latLngs, GoogleMap mapView) throws Exception{
		return zoomSpan(latLngs, mapView, true);
	}
	
	/**
	 * Every point is added to the bounds and the camera is fitted with 40 pixels of padding,
	 * animated or instant. A null or empty array returns null and leaves the camera untouched.
	 */
	public static LatLng zoomSpan(LatLng[] latLngs, GoogleMap mapView, boolean animar) throws Exception{
		LatLng latLng = null;
		
			if (latLngs == null || latLngs.length == 0){
				return null;
			} else {
				LatLngBounds.Builder b = new LatLngBounds.Builder();
		        for (LatLng geoPoint: latLngs){
		        	b.include(geoPoint);
		        }
		        LatLngBounds bounds = b.build();
		        if (animar){
		        	mapView.animateCamera(CameraUpdateFactory.newLatLngBounds(bounds, 40));
		        } else {
		        	mapView.moveCamera(CameraUpdateFactory.newLatLngBounds(bounds, 40));
		        }
		        latLng = b.build().getCenter();
			}
		return latLng;
	}
	
	/**
	 * This returns 0 when no speed was recorded; use hasVelocidade to tell a missing speed from a
	 * real zero.
	 */
	public float getVelocidade() {
		if (velocidade == null){
			return 0;
		} else {
			return velocidade;
		}
	}

	public void setVelocidade(Float velocidade) {
		this.velocidade = velocidade;
	}
	
	public boolean hasVelocidade() {
		return velocidade != null;
	}
	

	public String toString(){
    	return "Lat: " + latitude + " - Lng: " + longitude + " - Acuracia: " + acuracia + " - Vel.: " + velocidade;
    }
    public boolean isFromPrefs() {
		return fromPrefs;
	}
	public void setFromPrefs(boolean fromPrefs) {
		this.fromPrefs = fromPrefs;
	}
	
	/**
	 * This is the format the String constructor reads back. The reading count, flags and fluxo are
	 * not included, so they are lost in a round trip.
	 */
	public String serializeToString() {
		return "[" + latitude + "," + longitude + "," + acuracia + "," + quando + "," + velocidade + "]";
    }
		
	public String toGPX(){
		// UTC Timezone
		TimeZone tz = TimeZone.getTimeZone("UTC");
		// The timestamp is formatted in UTC. When there is no speed, the speed element holds the
		// literal text "null".
		SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'"); // Quoted "Z" to indicate UTC, no timezone offset
		df.setTimeZone(tz);
		String longAsISOString = df.format(new Date(getQuando()));
		
		return "\t\t\t<trkpt lat=\"" + getLatitude() + "\" lon=\"" + getLongitude() + "\">" +"<speed>" + (hasVelocidade() ? getVelocidade() : "null") + "</speed>" +"<time>" + longAsISOString + "</time>" + "<accuracy>" + getAcuracia() + "</accuracy>" + "</trkpt>";
	}

	public boolean isMock() {
		return isMock;
	}

	public void setMock(boolean isMock) {
		this.isMock = isMock;
	}

	/**
	 * The trace starts as an empty string on the first call, so getFluxo returns null until
	 * something has been added.
	 */
	public void addFluxo(String string) {
		if (fluxo == null){
			fluxo = "";
		}
		fluxo += string;
	}

	public String getFluxo() {
		return fluxo;
	}

	/**
	 * Only coordinates, accuracy, speed and timestamp are copied; the reading count, fromPrefs,
	 * mock, fluxo and Kalman flags go back to their defaults.
	 */
	public GPSDataObj copy() {
		GPSDataObj newObj = new GPSDataObj(longitude, latitude);
		newObj.setAcuracia(acuracia);
		if (hasVelocidade()){
			newObj.setVelocidade(velocidade);
		}
		newObj.setQuando(quando);
		return newObj;
	}

	public boolean isKalmanFilter() {
		return kalmanFilter;
	}

	public void setKalmanFilter(boolean kalmanFilter) {
		this.kalmanFilter = kalmanFilter;
	}
    
}
