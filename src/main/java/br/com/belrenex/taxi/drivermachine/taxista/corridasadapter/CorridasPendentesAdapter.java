/*
 * Adapter for pending rides. It fills the base scratch fields the same way as the available-rides
 * adapter and lets CorridasAdapter draw the row. It then rewrites the address line and applies the
 * note, observation and payment settings again to the returned view. The rewritten address has no
 * city, so on this list the city never shows.
 */
package br.com.belrenex.taxi.drivermachine.taxista.corridasadapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import br.com.belrenex.taxi.drivermachine.R;
import br.com.belrenex.taxi.drivermachine.obj.json.CorridasPendentesObj;
import br.com.belrenex.taxi.drivermachine.util.Util;

public class CorridasPendentesAdapter extends CorridasAdapter {
	private CorridasPendentesObj.CorridaPendenteJson[] corridasPendentes = null;

	public CorridasPendentesAdapter(Context ct, CorridasPendentesObj.CorridaPendenteJson[] corridasPendentes) {
		super(ct);
		this.corridasPendentes = corridasPendentes;
	}
	
	@Override
	public int getCount() {
		return corridasPendentes.length;
	}

	@Override
	public Object getItem(int position) {
		return corridasPendentes[position];
	}

	/**
	 * Ids are parsed from strings with Long.parseLong, which throws for non-numeric text.
	 */
	@Override
	public long getItemId(int position) {
		return Long.parseLong(corridasPendentes[position].getId());
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {		
		// There is no reset step here: every scratch field, alerta included, is assigned from this
		// ride before the base call.
		CorridasPendentesObj.CorridaPendenteJson objJson = corridasPendentes[position];

		bairro = Util.getSafeString(objJson.getBairro_partida());
		cidade = Util.getSafeString(objJson.getNome_cidade_partida());
		endereco = Util.getSafeString(objJson.getEndereco_partida());
		apelido = Util.getSafeString(objJson.getApelido_endereco_partida());
		nota = Util.getSafeString(objJson.getAviso_taxista());
		obs = Util.getSafeString(objJson.getObservacao());
		pagamento = Util.formatTipoPagamento(objJson.getTipo_pagamento(), objJson.getNomeEmpresa(), objJson.getPerc_desconto(), parent.getContext());
		alerta = false;

		boolean temDesconto = objJson.getPerc_desconto() != null && objJson.getPerc_desconto().intValue() > 0;
		boolean temBandeira = !Util.ehVazio(objJson.getNome_bandeira_chamada());
		if(temDesconto == true || temBandeira)
			alerta = true;
		
		View rowView = super.getView(position, convertView, parent);

		TextView txtEndereco = (TextView) rowView.findViewById(R.id.txtEndereco);
		// Replaces the address text set by the base class, and the separator is always added:
		// endereco "Rua B", an empty bairro and apelido "Trabalho" give "Trabalho, Rua B - ".
		String endereco_final = endereco + " - " + bairro;
		if (!Util.ehVazio(apelido)) endereco_final = apelido + ", " + endereco_final; 
		txtEndereco.setText(endereco_final);

		TextView txtNota = (TextView) rowView.findViewById(R.id.txtNota);
		txtNota.setText(nota);
		int visibility;
		// These are the same note, observation and payment visibility rules the base class has
		// just applied to this view, run again with the same values.
		if (Util.ehVazio(nota)) {
			visibility = View.GONE;
		} else {
			visibility = View.VISIBLE;
		}
		txtNota.setVisibility(visibility);
		rowView.findViewById(R.id.imgNota).setVisibility(visibility);

		TextView txtObs = (TextView) rowView.findViewById(R.id.txtObs);
		txtObs.setText(obs);
		if (Util.ehVazio(obs)) {
			visibility = View.GONE;
		} else {
			visibility = View.VISIBLE;
		}
		txtObs.setVisibility(visibility);
		rowView.findViewById(R.id.imgobs).setVisibility(visibility);

		TextView txtPagamento = (TextView) rowView.findViewById(R.id.txtPagamento);
		if (!Util.ehVazio(pagamento)){
			txtPagamento.setText(pagamento);			
		}

		visibility = Util.ehVazio(pagamento) ? View.GONE : View.VISIBLE;

		txtPagamento.setVisibility(visibility);
		rowView.findViewById(R.id.imgPagamento).setVisibility(visibility);

		return rowView;
	}
}
