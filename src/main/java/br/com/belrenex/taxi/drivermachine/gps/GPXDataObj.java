/*
 * Holds one GPX track point with its time as ISO text and converts it into a GPSDataObj or an
 * Android Location. The static time_equivalence is shared by all instances. The first conversion
 * in the process sets it to the current clock minus that point's time, and toGPSDataObj adds it so
 * that a replayed track starts now. toLocation sets the offset but keeps the original time.
 * getCurrentTimeEquivalence needs a conversion to have run first; otherwise unboxing null throws.
 */
package br.com.belrenex.taxi.drivermachine.gps;

import android.location.Location;

import java.io.Serializable;
import java.sql.Timestamp;

/**
 * Representation of a GPX track point.
 * 
 */
public class GPXDataObj implements Serializable {
	
	private static final long serialVersionUID = -7312224246456876106L;

	private double lon;
    private double lat;
    private float accuracy;
    private String time;
    private Float speed;
    
    // Offset between the first track time read and the current clock
    private static Long time_equivalence;
    
    public GPXDataObj(double lon, double lat, float accuracy, String time, Float speed) {
    	
    	this.lon = lon;
    	this.lat = lat;
    	this.accuracy = accuracy;
    	this.time = time;
    	this.speed = speed;
    	
    }
    
    public GPSDataObj toGPSDataObj(){
    	GPSDataObj obj = new GPSDataObj();
    	obj.setLatitude(lat);
    	obj.setLongitude(lon);
    	obj.setAcuracia(accuracy);
    	obj.setVelocidade(speed);
    	
    	// Removing "T" and "Z" turns the text into the yyyy-mm-dd hh:mm:ss form that
    	// Timestamp.valueOf accepts. It is then parsed in the device's default time zone.
    	long quando = Timestamp.valueOf(time.replace("T", " ").replace("Z", "")).getTime();
    	
    	if (time_equivalence == null){
    		time_equivalence = System.currentTimeMillis() - quando;
    	}
    	
    	// Example: if the first point is read when the clock shows N, a point five seconds later
    	// in the track maps to N + 5000 ms, so the spacing between points is kept.
    	quando += time_equivalence;
    	obj.setQuando(quando);
    	
    	return obj;
    }
    
    public Location toLocation(){
    	Location loc = new Location("GPX");
    	loc.setLatitude(lat);
    	loc.setLongitude(lon);
    	loc.setAccuracy(accuracy);
    	if (speed != null){
    		loc.setSpeed(speed);
    	}
    	long quando = Timestamp.valueOf(time.replace("T", " ").replace("Z", "")).getTime();
    	
    	if (time_equivalence == null){
    		time_equivalence = System.currentTimeMillis() - quando;
    	}
    	
    	loc.setTime(quando);
    	
    	return loc;
    }
    
    public long getCurrentTimeEquivalence(){
    	return Timestamp.valueOf(time.replace("T", " ").replace("Z", "")).getTime() + time_equivalence;
    }
    
}
