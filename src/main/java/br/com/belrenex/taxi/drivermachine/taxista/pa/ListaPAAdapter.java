/*
 * Adapter for the expandable list, in which the groups are the header titles in list order and the
 * children are the FilaJson entries stored in the map under each title. Both structures come from
 * ListaPAActivity.montarHeader and montarDados and are kept by reference. Each child row shows the
 * entry's name and its taxistas value.
 */
package br.com.belrenex.taxi.drivermachine.taxista.pa;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import br.com.belrenex.taxi.drivermachine.R;
import br.com.belrenex.taxi.drivermachine.obj.json.ListaFilasObj.FilaJson;

import java.util.HashMap;
import java.util.List;

public class ListaPAAdapter extends BaseExpandableListAdapter {

	private LayoutInflater mInflater;

	private List<String> listDataHeader; // header titles
	// child data keyed by header title
	private HashMap<String, List<FilaJson>> listDataChild;

	public ListaPAAdapter(Context context, List<String> listDataHeader,
			HashMap<String, List<FilaJson>> listChildData) {
		this.mInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.listDataHeader = listDataHeader;
		this.listDataChild = listChildData;
	}

	@Override
	public Object getChild(int groupPosition, int childPosititon) {
		// Each header must have a map entry; the activity adds a title only for a non-empty
		// category and always adds the matching list in that case.
		return this.listDataChild.get(this.listDataHeader.get(groupPosition))
				.get(childPosititon);
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		FilaJson fj = (FilaJson) getChild(groupPosition, childPosition);
		// The child id is derived from the entry's own id through Long.valueOf.
		return Long.valueOf(fj.getId());
	}

	@Override
	public View getChildView(int groupPosition, final int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {

		final ViewHolder holder;

		// Rows are recycled: the layout is inflated and its TextViews are cached in a ViewHolder
		// tag only when there is no row to reuse, and a reused row gets its holder back from the
		// tag.
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.lista_pa_row, parent,
					false);
			holder = new ViewHolder();
			holder.texto = (TextView) convertView.findViewById(R.id.txtPA);
			holder.carros = (TextView) convertView.findViewById(R.id.txtQtdCarros);
			
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		FilaJson json = (FilaJson) getChild(groupPosition, childPosition);

		holder.texto.setText(json.getNome());
		holder.carros.setText(json.getTaxistas());

		return convertView;
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		return this.listDataChild.get(this.listDataHeader.get(groupPosition))
				.size();
	}

	@Override
	public Object getGroup(int groupPosition) {
		return this.listDataHeader.get(groupPosition);
	}

	@Override
	public int getGroupCount() {
		return this.listDataHeader.size();
	}

	@Override
	public long getGroupId(int groupPosition) {
		// The group id is just the position; hasStableIds returns false, so ids are not treated as
		// stable when the data changes.
		return groupPosition;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {
		// A recycled group view is reused, and only its title text is rewritten.
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.lista_pa_group_row,
					parent, false);
		}

		TextView listHeaderTextView = (TextView) convertView
				.findViewById(R.id.lblListHeader);

		listHeaderTextView.setText(listDataHeader.get(groupPosition));

		return convertView;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public boolean isChildSelectable(int arg0, int arg1) {
		// Every child is selectable, which lets the activity's child click listener fire.
		return true;
	}

	/**
	 * Holds the two TextViews of a child row (txtPA and txtQtdCarros), so findViewById runs only
	 * when a row is inflated.
	 */
	private static class ViewHolder
	{
		TextView texto;
		TextView carros;
	}

}
