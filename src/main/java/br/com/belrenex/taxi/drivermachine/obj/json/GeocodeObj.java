/*
 * Parses a geocoding-style JSON reply into flat address fields plus one coordinate pair.
 * getAddress reads status, then walks at most maxResultados entries of results. The first entry
 * supplies geometry and formatted_address, and each address component fills a field the first time
 * its type is seen. Fields are never reset, so a second call only fills what is still null. Any
 * parse error is swallowed, and everything set before it stays.
 */
package br.com.belrenex.taxi.drivermachine.obj.json;

import org.json.JSONArray;
import org.json.JSONObject;

public class GeocodeObj {

	private String status;
	private String formatted_address;
	private String street_number;
	private String route;
	private String establishment;
	private String neighborhood;
	private String sublocality;
	private String sublocality_level_5;
	private String locality;
	private String administrative_area_level_1_ShortName;
	private String administrative_area_level_1_LongName;
	private String administrative_area_level_2;
	private String administrative_area_level_3;
	private String postal_code;
	private Geometry geometry;

	public static class Geometry {
		private Location location;

		public Location getLocation() {
			return location;
		}
	}

	public static class Location {
		private Double lat;
		private Double lng;

		public Double getLat() {
			return lat;
		}

		public Double getLng() {
			return lng;
		}
	}

	/**
	 * Walks results in order, so for any field the earliest result wins: if result 0 has route "A"
	 * and result 1 has route "B", route ends as "A". With maxResultados of 0 or less, only status
	 * is read.
	 */
	public void getAddress(JSONObject json, int maxResultados) {
		try {
			status = json.getString("status");
			JSONArray results = json.getJSONArray("results");
			for (int i = 0; i < results.length() && i < maxResultados; i++) {
				JSONObject result = results.getJSONObject(i);
				// Taken from the first result only. If that result lacks geometry or location,
				// getJSONObject throws and the catch below ends the whole parse.
				if (geometry == null) {
					JSONObject loc = result.getJSONObject("geometry").getJSONObject("location");
					geometry = new Geometry();
					geometry.location = new Location();
					geometry.location.lat = loc.getDouble("lat");
					geometry.location.lng = loc.getDouble("lng");
					// optString with a null default gives null when the key is absent.
					formatted_address = result.optString("formatted_address", null);
				}
				JSONArray components = result.getJSONArray("address_components");
				for (int c = 0; c < components.length(); c++) {
					JSONObject comp = components.getJSONObject(c);
					// A component can list several types, and each one is tested, so a component
					// listing both neighborhood and sublocality fills both fields.
					JSONArray types = comp.getJSONArray("types");
					String longName = comp.optString("long_name", null);
					for (int t = 0; t < types.length(); t++) {
						String type = types.getString(t);
						// Each branch checks that its field is still null, so the first long_name
						// seen for a type is kept and later ones are ignored.
						if ("street_number".equals(type) && street_number == null) street_number = longName;
						else if ("route".equals(type) && route == null) route = longName;
						else if ("establishment".equals(type) && establishment == null) establishment = longName;
						else if ("neighborhood".equals(type) && neighborhood == null) neighborhood = longName;
						else if ("sublocality".equals(type) && sublocality == null) sublocality = longName;
						else if ("sublocality_level_5".equals(type) && sublocality_level_5 == null) sublocality_level_5 = longName;
						else if ("locality".equals(type) && locality == null) locality = longName;
						else if ("administrative_area_level_1".equals(type) && administrative_area_level_1_LongName == null) {
							// The long and short names come from the same component, so the pair
							// stays consistent.
							administrative_area_level_1_LongName = longName;
							administrative_area_level_1_ShortName = comp.optString("short_name", null);
						}
						else if ("administrative_area_level_2".equals(type) && administrative_area_level_2 == null) administrative_area_level_2 = longName;
						else if ("administrative_area_level_3".equals(type) && administrative_area_level_3 == null) administrative_area_level_3 = longName;
						else if ("postal_code".equals(type) && postal_code == null) postal_code = longName;
					}
				}
			}
		} catch (Exception e) {
		}
	}

	public String getStatus() {
		return status;
	}

	public String getFormatted_address() {
		return formatted_address;
	}

	public String getStreet_number() {
		return street_number;
	}

	public String getRoute() {
		return route;
	}

	public String getEstablishment() {
		return establishment;
	}

	public String getNeighborhood() {
		return neighborhood;
	}

	public String getSublocality() {
		return sublocality;
	}

	public String getSublocality_level_5() {
		return sublocality_level_5;
	}

	public String getLocality() {
		return locality;
	}

	public String getAdministrative_area_level_1_ShortName() {
		return administrative_area_level_1_ShortName;
	}

	public String getAdministrative_area_level_1_LongName() {
		return administrative_area_level_1_LongName;
	}

	public String getAdministrative_area_level_2() {
		return administrative_area_level_2;
	}

	public String getAdministrative_area_level_3() {
		return administrative_area_level_3;
	}

	public String getPostal_code() {
		return postal_code;
	}

	public Geometry getGeometry() {
		return geometry;
	}
}
