/*
 * Holder of a computed route whose fields are all set once in the constructor: distance, duration,
 * start and end addresses, and the list of LatLng points. Only distance, duration and the point
 * list have getters, so the two addresses are stored but not exposed.
 */
package br.com.belrenex.taxi.drivermachine.servico.rota;

import com.google.android.gms.maps.model.LatLng;

import java.io.Serializable;
import java.util.List;

public class RotaObj implements Serializable {
	private static final long serialVersionUID = -6034516839287427390L;

	private Integer distancia;
	private Integer duracao;
	private String enderecoInicial;
	private String enderecoFinal;
	private List<LatLng> routeList;

	public RotaObj(Integer distancia, Integer duracao, String enderecoInicial, String enderecoFinal, List<LatLng> routeList) {
		this.distancia = distancia;
		this.duracao = duracao;
		this.enderecoInicial = enderecoInicial;
		this.enderecoFinal = enderecoFinal;
		this.routeList = routeList;
	}

	public Integer getDistancia() {
		return distancia;
	}

	public Integer getDuracao() {
		return duracao;
	}

	/**
	 * Returns the list given to the constructor, not a copy.
	 */
	public List<LatLng> getRouteList() {
		return routeList;
	}
}
