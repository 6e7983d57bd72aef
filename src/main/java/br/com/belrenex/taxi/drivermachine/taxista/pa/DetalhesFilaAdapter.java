/*
 * Turns one of three kinds of queue array into rows showing a position and a name. Each public
 * constructor sets one array and leaves the other two null. getCount, getItem and getView all
 * check listaPA, then listaArea, then listaFila, so they all read the array that was set. Only
 * rows from a FilaFilaArea array change their background, based on getTravado.
 */
package br.com.belrenex.taxi.drivermachine.taxista.pa;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import br.com.belrenex.taxi.drivermachine.R;
import br.com.belrenex.taxi.drivermachine.obj.json.ListaFilaAreaObj;
import br.com.belrenex.taxi.drivermachine.obj.json.ListaFilaFilaAreaObj;
import br.com.belrenex.taxi.drivermachine.obj.json.ListaFilaPAObj;

public class DetalhesFilaAdapter extends BaseAdapter{
	private ListaFilaAreaObj.FilaArea[] listaArea = null;
	private ListaFilaPAObj.FilaPA[] listaPA = null; 
	private ListaFilaFilaAreaObj.FilaFilaArea[] listaFila = null;
	protected LayoutInflater mInflater;
	
	/**
	 * Shared by the public constructors; it only obtains the inflater.
	 */
	protected DetalhesFilaAdapter(Context context){
		mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
	
	public DetalhesFilaAdapter(Context context, ListaFilaAreaObj.FilaArea[] lista){
		this(context);
		listaArea = lista;		
	}
	
	public DetalhesFilaAdapter(Context context, ListaFilaPAObj.FilaPA[] lista){
		this(context);
		listaPA = lista;		
	}
	
	public DetalhesFilaAdapter(Context context, ListaFilaFilaAreaObj.FilaFilaArea[] lista){
		this(context);
		listaFila = lista;		
	}

	@Override
	public int getCount() {
		// For example, with listaPA null and listaArea holding 4 entries, the count is 4; with all
		// three null, it is 0.
		return (listaPA != null ? listaPA.length : (listaArea != null ? listaArea.length : (listaFila != null ? listaFila.length : 0)) );
	}

	@Override
	public Object getItem(int position) {
		if(listaPA != null){
			return listaPA[position];
		}
		if(listaArea != null){
			return listaArea[position];
		}
		if(listaFila != null){
			return listaFila[position];
		}
		return 0;
	}

	@Override
	public long getItemId(int position) {
		// The id is simply the position, since no id is taken from the entries.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		View view = convertView;
		// A recycled view is reused, but the child views are looked up on every bind.
		if(view == null){
			view = mInflater.inflate(R.layout.lista_detalhe_pa_row, parent, false);
		}
		
		TextView txtPosicaoFila = (TextView)view.findViewById(R.id.txtPosicaoFila);
		TextView txtNome = (TextView)view.findViewById(R.id.txtNome);
		View backGround = view.findViewById(R.id.layBackground);
		
		if(listaPA != null){
			ListaFilaPAObj.FilaPA obj = listaPA[position];
			// The position gets an ordinal sign, so pos 3 shows as "3º".
			txtPosicaoFila.setText(obj.pos+"º");
			txtNome.setText(obj.nome);
		}else if(listaArea != null){
			ListaFilaAreaObj.FilaArea obj = listaArea[position];
			txtPosicaoFila.setText(obj.pos+"º");
			txtNome.setText(obj.nome);
		}else if(listaFila != null){
			ListaFilaFilaAreaObj.FilaFilaArea obj = listaFila[position];
			txtPosicaoFila.setText(obj.pos+"º");
			txtNome.setText(obj.nome);
			// An entry that is not locked gets an opaque white background, and a locked one has
			// its background removed. Both branches set it because rows are recycled.
			if(!obj.getTravado()) {
				backGround.setBackgroundColor(0xFFFFFFFF);
			} else {
				backGround.setBackground(null);
			}
		}
		
		return view;
	}

}
