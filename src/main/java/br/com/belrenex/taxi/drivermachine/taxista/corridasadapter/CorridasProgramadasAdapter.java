/*
 * Adapter for scheduled rides. It uses its own row layout, fills the base scratch fields, lets
 * CorridasAdapter draw the shared parts, and then writes a schedule line with the date, time and
 * lead time. Unlike the other two adapters, only a discount above zero turns on the highlight.
 */
package br.com.belrenex.taxi.drivermachine.taxista.corridasadapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import br.com.belrenex.taxi.drivermachine.R;
import br.com.belrenex.taxi.drivermachine.obj.json.CorridasProgramadasObj;
import br.com.belrenex.taxi.drivermachine.util.Util;

public class CorridasProgramadasAdapter extends CorridasAdapter  {
	private CorridasProgramadasObj.CorridaProgramadaJson[] corridasProgramadas = null;

	public CorridasProgramadasAdapter(Context ct, CorridasProgramadasObj.CorridaProgramadaJson[] objs) {
		super(ct);
		this.corridasProgramadas = objs;
	}
	
	@Override
	public int getCount() {
		return corridasProgramadas.length;
	}

	@Override
	public Object getItem(int position) {
		return corridasProgramadas[position];
	}

	@Override
	public long getItemId(int position) {
		return Long.parseLong(corridasProgramadas[position].getId());
	}

	/**
	 * This layout must hold every id the base getView reads, plus txtAgenda and imgAgenda.
	 */
	@Override
	protected View getRowView(ViewGroup parent) {
		return mInflater.inflate(R.layout.corrida_programada_taxista_row, parent, false);	
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Clears the scratch values left by the previous row; each one is then overwritten from
		// this ride.
		bairro = "";
		endereco = "";
		nota = "";
		obs = "";
		pagamento = "";
		apelido = "";
		alerta = false;

		CorridasProgramadasObj.CorridaProgramadaJson objJson = corridasProgramadas[position];

		bairro = Util.getSafeString(objJson.getBairro_partida());
		cidade = Util.getSafeString(objJson.getNome_cidade_partida());
		apelido = Util.getSafeString(objJson.getApelido_endereco_partida());
		endereco = Util.getSafeString(objJson.getEndereco_partida());
		nota = Util.getSafeString(objJson.getAviso_taxista());
		obs = Util.getSafeString(objJson.getObservacao());

		String data = Util.getSafeString(objJson.getData());
		String hora = Util.getSafeString(objJson.getHora());
		String antecedencia = Util.getSafeString(objJson.getAntecedencia());
		pagamento = Util.formatTipoPagamento(objJson.getTipo_pagamento(), objJson.getNomeEmpresa(), objJson.getPerc_desconto(), parent.getContext());

		if(objJson.getPerc_desconto() != null && objJson.getPerc_desconto().intValue() > 0)
			alerta = true;

		View rowView = super.getView(position, convertView, parent);

		TextView txtAgenda = (TextView) rowView.findViewById(R.id.txtAgenda);
		// hora chega como "HH:mm"; se vier curta, mostra como veio
		String horaFormatada = hora.length() >= 5 ? hora.substring(0, 2) + "h" + hora.substring(3, 5) : hora;
		// Example: hora "08:30" and antecedencia "15" give "<formatted date> - 08h30
		// (<abvantecedencia text> 15 <min text>)". The text is set even when the line ends up
		// hidden.
		txtAgenda.setText(Util.getDataFormatada(data) + " - " + horaFormatada + "  (" + txtAgenda.getContext().getResources().getString(R.string.abvantecedencia) + " " + antecedencia + " " + txtAgenda.getContext().getResources().getString(R.string.min) + ")");
		
		int visibility = View.VISIBLE;
		// Tests the concatenation, so the line is hidden only when data and hora are both empty;
		// if just one is empty, the line still shows.
		if (Util.ehVazio(data + hora)) {
			visibility = View.GONE;
		}

		txtAgenda.setVisibility(visibility);
		rowView.findViewById(R.id.imgAgenda).setVisibility(visibility);

		return rowView;
	}
}
