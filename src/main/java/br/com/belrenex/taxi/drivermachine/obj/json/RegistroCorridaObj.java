/*
 * Plain holder of one ride-record code with a name in three languages. It extends nothing and does
 * not implement Serializable itself.
 */
package br.com.belrenex.taxi.drivermachine.obj.json;

public class RegistroCorridaObj {

	private String registro;
	private String nome;
	private String nome_en;
	private String nome_es;

	/**
	 * Copies all four fields into a new instance. The strings are shared, which is harmless
	 * because they are immutable.
	 */
	public RegistroCorridaObj copy() {
		RegistroCorridaObj obj = new RegistroCorridaObj();
		obj.registro = registro;
		obj.nome = nome;
		obj.nome_en = nome_en;
		obj.nome_es = nome_es;
		return obj;
	}

	public String getRegistro() {
		return registro;
	}

	public void setRegistro(String registro) {
		this.registro = registro;
	}

	public String getNome() {
		return nome;
	}

	public void setNome(String nome) {
		this.nome = nome;
	}

	public String getNome_en() {
		return nome_en;
	}

	public void setNome_en(String nome_en) {
		this.nome_en = nome_en;
	}

	public String getNome_es() {
		return nome_es;
	}

	public void setNome_es(String nome_es) {
		this.nome_es = nome_es;
	}
}
