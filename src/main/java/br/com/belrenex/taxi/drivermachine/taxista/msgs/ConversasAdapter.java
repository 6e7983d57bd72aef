/*
 * Turns an array of Conversa into list rows that show the subject and the unread count. Each row
 * keeps a ViewHolder in its tag, so findViewById runs only when a row is first inflated and
 * recycled rows are just rebound.
 */
package br.com.belrenex.taxi.drivermachine.taxista.msgs;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import br.com.belrenex.taxi.drivermachine.R;
import br.com.belrenex.taxi.drivermachine.obj.json.Conversa;

public class ConversasAdapter extends BaseAdapter{
	private LayoutInflater mInflater;
    private Conversa[] lista;
    
    public ConversasAdapter(Context context, Conversa[] lista) {
        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Holds the array as given; the activity builds a new adapter for every reload instead of
        // changing this one.
        this.lista = lista;
    }

    @Override
    public int getCount() {
        return lista.length;
    }
    
    @Override
    public Object getItem(int position) {
        return lista[position];
    }

    @Override
    public long getItemId(int position) {
        // The row id is the Conversa id string parsed as a long; for example, "42" gives 42.
        return Long.parseLong(lista[position].id);
    }
    
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
    	ViewHolder holder;
        if (convertView == null) {
        	convertView = mInflater.inflate(R.layout.conversas_taxista_row, parent, false);
        	holder = new ViewHolder();
        	holder.txtConversa = (TextView)convertView.findViewById(R.id.txtConversa);
        	holder.txtNaoLidos = (TextView)convertView.findViewById(R.id.txtNaoLidos);
        	convertView.setTag(holder);
		}else{
			holder = (ViewHolder) convertView.getTag();
		}
        
        Conversa obj = (Conversa) getItem(position);
        holder.txtConversa.setText(obj.assunto);
        String numeroMsgsTxt = obj.nao_lidas;
        // An unread count of "0" hides the badge with INVISIBLE, so it still takes its space in
        // the row. The other branch must set VISIBLE again, because a recycled row may have been
        // hidden earlier.
        if("0".equals(numeroMsgsTxt)){
        	holder.txtNaoLidos.setVisibility(View.INVISIBLE);
        }else{
        	holder.txtNaoLidos.setText(numeroMsgsTxt);
            holder.txtNaoLidos.setVisibility(View.VISIBLE);
        }
        
        return convertView;
    }
    
     /**
      * Stored in each row's tag and holds the two text views that every bind fills.
      */
     private static class ViewHolder{
     	public TextView txtConversa;
     	public TextView txtNaoLidos;
     }
}
