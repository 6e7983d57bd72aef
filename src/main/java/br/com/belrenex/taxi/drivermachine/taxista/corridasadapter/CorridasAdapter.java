/*
 * Base list adapter for ride rows. A subclass fills the protected fields for one position and then
 * calls getView here, which builds the address line, shows or hides the note, payment and
 * observation rows, and applies the yellow highlight when alerta is true. createAdapter chooses
 * the subclass from the runtime type of the deserialized array. The fields are scratch space for
 * the row being drawn, so each subclass must set them before calling this class's getView.
 */
package br.com.belrenex.taxi.drivermachine.taxista.corridasadapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import br.com.belrenex.taxi.drivermachine.R;
import br.com.belrenex.taxi.drivermachine.obj.json.CorridasDisponiveisObj;
import br.com.belrenex.taxi.drivermachine.obj.json.CorridasPendentesObj;
import br.com.belrenex.taxi.drivermachine.obj.json.CorridasProgramadasObj;
import br.com.belrenex.taxi.drivermachine.obj.shared.ConfiguracaoTaxistaSetupObj;
import br.com.belrenex.taxi.drivermachine.util.Util;

import java.io.Serializable;

public abstract class CorridasAdapter extends BaseAdapter {
	protected LayoutInflater mInflater = null;	
	/**
	 * Scratch values for the current row; they start empty and keep whatever the last subclass
	 * call stored.
	 */
	protected String bairro = "";
	protected String cidade = "";
	protected String endereco = "";
	protected String apelido = "";
	protected String nota = "";
	protected String pagamento = "";
	protected String obs = "";
	/**
	 * Loaded once from the driver configuration in the constructor; a city equal to it, ignoring
	 * case, is left out of the address.
	 */
	protected String nome_cidade_bandeira = "";
	protected boolean alerta = false;
	
	public static CorridasAdapter createAdapter(Context ct, Serializable jsonSerializado) {
		CorridasAdapter adapter = null;
		// Any value that is neither of the first two array types, null included, reaches the last
		// branch, where a non-matching array type throws ClassCastException.
		if (jsonSerializado instanceof CorridasDisponiveisObj.CorridaJson[]) {
			CorridasDisponiveisObj.CorridaJson[] corridas = (CorridasDisponiveisObj.CorridaJson[])jsonSerializado;
			adapter = new CorridasDisponiveisAdapter(ct, corridas);
		} else if (jsonSerializado instanceof CorridasPendentesObj.CorridaPendenteJson[]) {
			CorridasPendentesObj.CorridaPendenteJson[] corridas = (CorridasPendentesObj.CorridaPendenteJson[])jsonSerializado;
			adapter = new CorridasPendentesAdapter(ct, corridas);
		} else {
			CorridasProgramadasObj.CorridaProgramadaJson[] corridas = (CorridasProgramadasObj.CorridaProgramadaJson[])jsonSerializado;
			adapter = new CorridasProgramadasAdapter(ct, corridas);		
		}
		
		return adapter;
	}

	public CorridasAdapter(Context context) {
		mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
		ConfiguracaoTaxistaSetupObj configuracaoTaxistaSetupObj = ConfiguracaoTaxistaSetupObj.carregar(context);
		nome_cidade_bandeira = configuracaoTaxistaSetupObj.getNomeCidadeBandeira();
	}

	/**
	 * These defaults describe an empty list; each subclass overrides them with its own array.
	 */
	@Override
	public int getCount() {
		return 0;
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	/**
	 * Hook that lets a subclass swap the row layout; the replacement must contain every view id
	 * read in getView.
	 */
	protected View getRowView(ViewGroup parent){
		return mInflater.inflate(R.layout.corrida_taxista_row, parent, false);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Recycled rows keep their old state, so every visibility and background below is set
		// explicitly on each call.
		View rowView = convertView;
		if (rowView == null) {
			rowView = this.getRowView(parent);
		}


		TextView txtEndereco = (TextView) rowView.findViewById(R.id.txtEndereco);
		// Example: endereco "Rua A, 10", bairro "Centro", cidade "Campinas" that differs from
		// nome_cidade_bandeira, and apelido "Casa" give "Casa, Rua A, 10 - Centro, Campinas".
		String endereco_final = endereco;
		
		if (!Util.ehVazio(bairro) ) {
			endereco_final += " - " + bairro;
		}
		
		if (!Util.ehVazio(cidade) && !cidade.equalsIgnoreCase(nome_cidade_bandeira)){
			endereco_final += ", " + cidade;
		}
		if (!Util.ehVazio(apelido)) endereco_final = apelido + ", " + endereco_final; 
		txtEndereco.setText(endereco_final);

		TextView txtNota = (TextView) rowView.findViewById(R.id.txtNota);
		txtNota.setText(nota);
		int visibility;
		if (Util.ehVazio(nota)) {
			visibility = View.GONE;
		} else {
			visibility = View.VISIBLE;
		}
		txtNota.setVisibility(visibility);
		rowView.findViewById(R.id.imgNota).setVisibility(visibility);

		TextView txtPagamento = (TextView) rowView.findViewById(R.id.txtPagamento);
		// Text is only replaced when non-empty; an empty value hides the view, so any old text
		// stays but is not shown.
		if (!Util.ehVazio(pagamento))
			txtPagamento.setText(pagamento);
		visibility = Util.ehVazio(pagamento) ? View.GONE : View.VISIBLE;
		
		txtPagamento.setVisibility(visibility);
		rowView.findViewById(R.id.imgPagamento).setVisibility(visibility);

		TextView txtObs = (TextView) rowView.findViewById(R.id.txtObs);
		txtObs.setText(obs);
		if (Util.ehVazio(obs)) {
			visibility = View.GONE;
		} else {
			visibility = View.VISIBLE;
		}
		txtObs.setVisibility(visibility);
		rowView.findViewById(R.id.imgobs).setVisibility(visibility);

		if (alerta) {
			rowView.findViewById(R.id.layCorridaTaxistaRow).setBackgroundResource(R.drawable.racelistboxyellowxml);
		} else {
			// Resource 0 clears the background and removes the highlight that a recycled row may
			// still carry.
			rowView.findViewById(R.id.layCorridaTaxistaRow).setBackgroundResource(0);
		}

		return rowView;
	}
}
