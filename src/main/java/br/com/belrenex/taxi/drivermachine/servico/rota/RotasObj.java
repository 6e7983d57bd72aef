/*
 * Turns a JSON directions response into RotaObj entries and answers summary queries over them.
 * calcularRota checks the status, then for each route sums its legs' distance and duration values,
 * takes the first leg's start address and the last leg's end address, and decodes the overview
 * polyline with decodePoly. Any failure sets erro, and codErro names the check that failed,
 * staying 0 for parse errors.
 */
package br.com.belrenex.taxi.drivermachine.servico.rota;

import com.google.android.gms.maps.model.LatLng;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class RotasObj implements Serializable {
	private static final long serialVersionUID = -4384548174007168685L;
	
	private static final Object NOT_FOUND = "NOT_FOUND";
	
	/**
	 * codErro values: 1 for any status other than OK or NOT_FOUND, 2 for OK with an empty routes
	 * array, 3 for NOT_FOUND.
	 */
	private static final Integer ERR_STATUS_NOK = 1;
	private static final Integer ERR_NO_ROUTES = 2;
	private static final Integer ERR_NOT_FOUND = 3;

	private List<RotaObj> listaRotas;
	private boolean erro = false;
	private Integer codErro = 0;
	
	public boolean isErro() {
		return erro;
	}
	public void setErro(boolean erro) {
		this.erro = erro;
	}
	
	public Integer getCodErro() {
		return codErro;
	}
	
	public List<RotaObj> getRotas() {
		return listaRotas;
	}
	
	/**
	 * Truncating integer average, so distances 1000 and 1501 give 1250; with no routes the
	 * division by zero throws ArithmeticException, as it does in getMediaDuracao.
	 */
	public Integer getMediaDistancias() {
		Integer distancia = 0;
		int rotas = listaRotas.size();
		
		for ( RotaObj obj : listaRotas ) {
			distancia += obj.getDistancia();
		}
		
		return distancia / rotas;
	}

	/**
	 * With no routes this returns 0, while getDistanciaMinima returns Integer.MAX_VALUE.
	 */
	public Integer getDistanciaMaxima() {
		Integer distancia = 0;
		for ( RotaObj obj : listaRotas ) {
			if ( obj.getDistancia() > distancia ) 
				distancia = obj.getDistancia();
		}
		return distancia;
	}

	public Integer getDistanciaMinima() {
		Integer distancia = Integer.MAX_VALUE;
		for ( RotaObj obj : listaRotas ) {
			if ( obj.getDistancia() < distancia ) 
				distancia = obj.getDistancia();
		}
		return distancia;
	}

	public Integer getMediaDuracao() {
		Integer duracao = 0;
		int rotas = listaRotas.size();
		
		for ( RotaObj obj : listaRotas ) {
			duracao += obj.getDuracao();
		}
		
		return duracao / rotas;
	}

	public Integer getDuracaoMaxima() {
		Integer duracao = 0;
		for ( RotaObj obj : listaRotas ) {
			if ( obj.getDuracao() > duracao ) 
				duracao = obj.getDuracao();
		}
		return duracao;
	}

	public Integer getDuracaoMinima() {
		Integer duracao = Integer.MAX_VALUE;
		for ( RotaObj obj : listaRotas ) {
			if ( obj.getDuracao() < duracao ) 
				duracao = obj.getDuracao();
		}
		return duracao;
	}
	
	/**
	 * Returns the points of the route with the smallest distance; the strict < keeps the first of
	 * equal routes, and an empty list gives null.
	 */
	public List<LatLng> getRotaMinima() {
		Integer distancia = Integer.MAX_VALUE;
		List<LatLng> rota = null;
		for ( RotaObj obj : listaRotas ) {
			if ( obj.getDistancia() < distancia ) {
				distancia = obj.getDistancia();
				rota = obj.getRouteList();
			} 
		}
		return rota;
	}
	
	public RotasObj() {
		listaRotas = new ArrayList<RotaObj>();
	}
	
	/**
	 * Resets the error state but not listaRotas, so a second call appends to the routes already
	 * held, and routes added before an exception stay in the list.
	 */
	public void calcularRota(String json) {
		erro = false;
		codErro = 0;
		
        // Parse do JSON de rotas obtido
        try {
        	JSONObject jObject = new JSONObject(json);
        	
        	String status = jObject.getString("status");
        	if ( !"OK".equals(status) ) {
        		if ( NOT_FOUND.equals(status) ) {
        			codErro = ERR_NOT_FOUND;
        		} else {
        			codErro = ERR_STATUS_NOK;
        		}
        		// Only jumps to the catch block, which sets erro and keeps the codErro chosen
        		// here.
        		throw new Exception();
        	}

        	JSONArray routes = jObject.getJSONArray("routes");
        	
        	if ( routes.length() == 0 ) {
        		codErro = ERR_NO_ROUTES;
        		throw new Exception();
        	}

        	int total = routes.length();
        	for (int i = 0; i < total; i++) {
        		Integer distancia = 0;
        		Integer duracao = 0;
        		JSONArray legs = routes.getJSONObject(i).getJSONArray("legs");
        		
        		int totalLeg = legs.length();
        		// An empty legs array throws here, ending the parse with erro set and codErro 0.
        		String startAddress = legs.getJSONObject(0).getString("start_address");
        		String endAddress = legs.getJSONObject(totalLeg - 1).getString("end_address");
        		
        		for (int l = 0; l < totalLeg; l++) {
        			JSONObject leg = legs.getJSONObject(l);
        			distancia += leg.getJSONObject("distance").getInt("value");
        			duracao += leg.getJSONObject("duration").getInt("value");
        		}
        		
        		JSONObject route = routes.getJSONObject(i);
        		JSONObject overviewPolyLine = route.getJSONObject("overview_polyline");
        		String encodedString = overviewPolyLine.getString("points");

        		listaRotas.add(new RotaObj(distancia, duracao, startAddress, endAddress, decodePoly(encodedString)));
        	}
        }catch (Exception e){
        	erro = true;
        }
    }

    /**
     * Método para decodificar os pontos de uma polyline
     * */
    private List<LatLng> decodePoly(final String encoded) {
        	final List<LatLng> poly = new ArrayList<LatLng>();    
            // Each character minus 63 is a chunk whose low 5 bits carry data, least significant
            // first, with bit 0x20 meaning another chunk follows; values come as
            // latitude/longitude pairs, each a delta from the previous point.
            int index = 0, len = encoded.length();
            int lat = 0, lng = 0;
     
            while (index < len) {
                int b, shift = 0, result = 0;
                do {
                    b = encoded.charAt(index++) - 63;
                    result |= (b & 0x1f) << shift;
                    shift += 5;
                } while (b >= 0x20);
                // Undoes the sign folding: an odd value is negative, so 3 becomes ~1 = -2 and 4
                // becomes 2.
                int latD = ((result & 1) != 0 ? ~(result >> 1) : (result >> 1));
                lat += latD;
     
                shift = 0;
                result = 0;
                do {
                    b = encoded.charAt(index++) - 63;
                    result |= (b & 0x1f) << shift;
                    shift += 5;
                } while (b >= 0x20);
                int lngD = ((result & 1) != 0 ? ~(result >> 1) : (result >> 1));
                lng += lngD;
     
                // Totals are in units of 1e-5 degrees, so 1234567 becomes 12.34567. A string cut
                // off mid-value makes charAt throw, which the catch in calcularRota turns into
                // erro.
                final LatLng position = new LatLng(lat / 1E5, lng / 1E5);
                poly.add(position);
            }
            return poly;
    	}
}
