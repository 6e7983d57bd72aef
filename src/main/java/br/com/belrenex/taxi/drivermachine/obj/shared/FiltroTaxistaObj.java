/*
 * Holds one filter entry: an id, a display label and an int checked value. All three are set by
 * the constructor, can be changed through setters, and are only stored, with no other logic.
 */
package br.com.belrenex.taxi.drivermachine.obj.shared;

public class FiltroTaxistaObj {
	private String filtro_id;
	private String label;
	private int checked;
	
	public FiltroTaxistaObj(String filtro_id, String label, int checked) {
		this.filtro_id = filtro_id;
		this.label = label;
		this.checked = checked;
	}
	
	public String getLabel() {
		return label;
	}
	public void setLabel(String label) {
		this.label = label;
	}
	public String getFiltro_id() {
		return filtro_id;
	}
	public void setFiltro_id(String filtro_id) {
		this.filtro_id = filtro_id;
	}
	public int getChecked() {
		return checked;
	}
	public void setChecked(int checked) {
		this.checked = checked;
	}	
}
