/*
 * Adapter for available rides: for each position it copies the ride's fields into the base class's
 * scratch fields and lets CorridasAdapter draw the row.
 */
package br.com.belrenex.taxi.drivermachine.taxista.corridasadapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import br.com.belrenex.taxi.drivermachine.obj.json.CorridasDisponiveisObj;
import br.com.belrenex.taxi.drivermachine.util.Util;

public class CorridasDisponiveisAdapter extends CorridasAdapter {
	private CorridasDisponiveisObj.CorridaJson[] corridasDisponiveis = null;

	public CorridasDisponiveisAdapter(Context ct, CorridasDisponiveisObj.CorridaJson[] corridasDisponiveis) {
		super(ct);
		this.corridasDisponiveis = corridasDisponiveis;
	}
	
	@Override
	public int getCount() {
		return corridasDisponiveis.length;
	}

	@Override
	public Object getItem(int position) {
		return corridasDisponiveis[position];
	}

	/**
	 * Ids arrive as strings; Long.parseLong throws NumberFormatException when one is not a plain
	 * decimal number.
	 */
	@Override
	public long getItemId(int position) {
		return Long.parseLong(corridasDisponiveis[position].getId());
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Clears the scratch values left by the previous row; each one reset here is then
		// overwritten from this ride.
		bairro = "";
		endereco = "";
		nota = "";
		obs = "";
		pagamento = "";
		alerta = false;

		CorridasDisponiveisObj.CorridaJson objJson = corridasDisponiveis[position];

		bairro = Util.getSafeString(objJson.getBairro_partida());
		cidade = Util.getSafeString(objJson.getNome_cidade_partida());
		endereco = Util.getSafeString(objJson.getEndereco_partida());
		apelido = Util.getSafeString(objJson.getApelido_endereco_partida());
		nota = Util.getSafeString(objJson.getAviso_taxista());
		obs = Util.getSafeString(objJson.getObservacao());
		pagamento = Util.formatTipoPagamento(objJson.getTipo_pagamento(), objJson.getNomeEmpresa(), objJson.getPerc_desconto(), parent.getContext());

		// The row is highlighted when the discount is above zero or the call carries a bandeira
		// name; a null discount counts as none.
		boolean temDesconto = objJson.getPerc_desconto() != null && objJson.getPerc_desconto().intValue() > 0;
		boolean temBandeira = !Util.ehVazio(objJson.getNome_bandeira_chamada());
		if(temDesconto == true || temBandeira)
			alerta = true;

		return super.getView(position, convertView, parent);
	}
	

}
